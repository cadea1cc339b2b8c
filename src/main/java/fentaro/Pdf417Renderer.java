package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a fixed grid of 50 rows by 18 data columns as stroked bars. Each row is framed by
 * row-indicator codewords, and guard patterns run the full height on both sides.
 */
public final class Pdf417Renderer implements Drawable {

	private void setOriginDouble(double x, double y) {
		float y_f = (float) y;
		float x_f = (float) x;        
		setOrigin(x_f, y_f);
	}
	
	private void setOrigin(float x, float y) {
		cursorX = x;
		cursorY = y;
	}

	@SuppressWarnings("unused")
	private void setCursor(float x, float y) {
		cursorX = x;
		cursorY = y;
	}
	
	public final void draw(PdfContent content) {
		// Widths are counted in modules. Even indices are bars and odd indices are spaces. This
		// left guard spans 17 modules.
		float hq = cursorX, vq = cursorY;
		// Left guard
		int parts[] = {8, 1, 1, 1, 1, 1, 1, 3};
		for (int i = 0; i < parts.length; ++i) {
			float width = (float) parts[i];
			if (i % 2 == 0)
				drawBar(content, hq, vq, width * moduleWidth, rowCount * rowHeight);
			hq += width * moduleWidth;
		}
		// rowStart now marks the start of the codeword area, and every later row starts again from
		// it.
		float rowStart = hq;
		
		int cols = 1;
		for(int i = 0; i < codewords.length; ++i) {
			int cw = codewords[i];
			// Draw a codeword
			String digits = Integer.toString(CodewordPatterns.patterns[cw][cols]);
			for(int s = 0; s < 8; ++s) {
				float width = (float) (digits.charAt(s) - '0');
				if (s % 2 == 0)
					drawBar(content, hq, vq, width * moduleWidth, rowHeight);
				hq += width * moduleWidth;
			}
			// Stopping before the row-wrap check keeps hq at the end of the last row, where the
			// right guard starts.
			if (i == codewords.length - 1)
				break;
			// End of a row
			if ((i + 1) % (columnCount + 2) == 0) {
				hq = rowStart; // move "cursor" to start of next row
				vq += rowHeight;
				++cols;
				if (cols == 4)
					cols = 1;				
			}
		}
		
		// The right guard starts back at the top and spans every row, like the left guard.
		vq = cursorY;
		// Right guard
		parts = new int[] {7, 1, 1, 3, 1, 1, 1, 2, 1};
		for (int i = 0; i < parts.length; ++i) {
			float width = (float) parts[i];
			if (i % 2 == 0)
				drawBar(content, hq, vq, width * moduleWidth, rowCount * rowHeight);
			hq += width * moduleWidth;
		}
	}
	
	/**
	 * Performs the same steps as draw on the given content.
	 */
	private void drawAll(PdfContent cb) {
		float hq = cursorX, vq = cursorY;
		// Left guard
		int parts[] = {8, 1, 1, 1, 1, 1, 1, 3};
		for (int i = 0; i < parts.length; ++i) {
			float width = (float) parts[i];
			if (i % 2 == 0)
				drawBar(cb, hq, vq, width * moduleWidth, rowCount * rowHeight);
			hq += width * moduleWidth;
		}
		cursorX = hq;
		
		// Draw columns
		int cols = 1;
		for (int i = 0; i < codewords.length; ++i) {
			int cw = codewords[i];
			// Draw a codeword
			String digits = Integer.toString(CodewordPatterns.patterns[cw][cols]);
			for (int s = 0; s < 8; ++s) {
				float width = (float) (digits.charAt(s) - '0');
				if (s % 2 == 0)
					drawBar(cb, hq, vq, width * moduleWidth, rowHeight);
				hq += width * moduleWidth;
			}
			if (i == codewords.length - 1)
				break;
			// End of a row
			if ((i + 1) % (columnCount + 2) == 0) {
				hq = cursorX; // move "cursor" to start of next row
				vq += rowHeight;
				++cols;
				if (cols == 4)
					cols = 1;				
			}
		}
		
		vq = cursorY;
		// Right guard
		parts = new int[] {7, 1, 1, 3, 1, 1, 1, 2, 1};
		for (int i = 0; i < parts.length; ++i) {
			float width = (float) parts[i];
			if(i % 2 == 0)
				drawBar(cb, hq, vq, width * moduleWidth, rowCount * rowHeight);
			hq += width * moduleWidth;
		}
	}

	/* =======================================================================
	 * Private
	 * =======================================================================
	 */

	/**
	 * @param text the text to encode
	 */
	private Pdf417Renderer(String text) {
		super();
		this.text = text;
		// With a module width of 0.75, each row is 2.25 high.
		rowHeight = 3 * moduleWidth;
		// 20 codewords per row times 50 rows gives 1000 entries.
		codewords = new int[(columnCount+2) * rowCount]; 

		// Calculate row indicators
		int cluster = 1;
		int leftIndicators[] = new int[rowCount];
		int rightIndicators[] = new int[rowCount];
		for(int row = 0; row < rowCount; ++row) {
			int[] left = {0};
			int[] right = {0};
			// Each group of three rows shares a base: rows 0 to 2 use 0, rows 3 to 5 use 30.
			int base = 30 * (row / 3);
			if (cluster == 1) {
				// With 50 rows and 18 columns: (50 - 1) / 3 = 16, 18 - 1 = 17, and 15 + 49 % 3 =
				// 16.
				left[0] = base + (int) ((rowCount - 1) / 3);
				right[0] = base + (columnCount - 1);
			} else if (cluster == 2) {
				left[0] = base + 15 + (rowCount - 1) % 3;
				right[0] = base + (int) ((rowCount - 1) / 3);
			} else if (cluster == 3) {
				left[0] = base + (columnCount - 1);
				right[0] = base + 15 + (rowCount - 1) % 3;
			}
			leftIndicators[row] = left[0];
			rightIndicators[row] = right[0];
			++cluster;
			if (cluster == 4)
				cluster = 1;
		}

		// Fill with padding and size
		int[] patched = new int[rowCount * columnCount];
		// Data slots are the 900 grid cells minus the error-correction words. Slots after
		// num_words stay 0 until error correction fills them.
		int num_words = rowCount * columnCount - EccCoefficients.values.length; 
		for(int i = 0; i < num_words; ++i)
			patched[i] = 900;
		// The first codeword holds the number of data words, counting itself.
		patched[0] = num_words;
		// Fill codewords
		fillCodewordPairs(patched, num_words);
		// Add error correction words
		addErrorCorrection(patched);
		// Add row indicators on each row
		for(int row = 0; row < rowCount; ++row) {
			// Each output row is the left indicator, then columnCount data words, then the right
			// indicator.
			int start = (columnCount + 2) * row;
			codewords[start] = leftIndicators[row];
			for(int col = 0; col < columnCount; ++col)
				codewords[start + col + 1] = patched[row * columnCount + col];
			codewords[start + columnCount + 1] = rightIndicators[row];
		}
	}

	/**
	 * Fill codewords by placing two characters per codeword.
	 * 
	 * @param patched the array that will hold the codewords
	 * @param start the position at which filling stops
	 */
	private void fillCodewordPairs(final int patched[], final int start) {
		// cw is incremented before each write, so the first pair lands at index 2. Text that does
		// not fit before index start is dropped.
		List<Integer> chars = encodeText();
		int cw = 1;
		for(int i = 0; i < chars.size(); i += 2) {
			int c1 = chars.get(i);
			int c2;
			// An odd last character is paired with a punctuation latch
			if(i + 1 == chars.size())
				c2 = LATCH_PUNCT;
			else
				c2 = chars.get(i + 1);
			// Buffer full ?
			if(++cw == start)
				break;
			// Add a pair
			int cwpair = 30 * c1 + c2;
			patched[cw] = cwpair;
		}
	}

	/**
	 * Computes the Reed-Solomon error correction codewords modulo 929 and
	 * writes them to the end of the array.
	 */
	private static void addErrorCorrection(final int [] patched) {
		// Shift-register division modulo 929. Subtracting from 929 keeps every intermediate value
		// non-negative.
		final int GF_ADD = 929;
		int[] ecc = new int[EccCoefficients.values.length];

		int total = patched.length - ecc.length;
		for(int i = 0; i < total; ++i) {
			int prime = (patched[i] + ecc[ecc.length - 1]) % 929;
			for(int ii = ecc.length - 1; ii > 0; --ii)
				ecc[ii] = (ecc[ii - 1] + (GF_ADD - (prime * EccCoefficients.values[ii] % 929))) % 929;
			ecc[0] = (GF_ADD - (prime * EccCoefficients.values[0] % 929)) % 929;
		}

		// The words are stored in reverse at the end of the array. A zero remainder leaves its
		// slot at 0, and a non-zero one becomes 929 - ecc, in 1..928.
		for(int i = 0; i < ecc.length; ++i) {
			if(ecc[i] != 0)
				patched[patched.length - 1 - i] = GF_ADD - ecc[i];
		}
	}	

	/**
	 * Converts the text into character values, adding latch and shift
	 * values where the mode of a character differs from the current one.
	 */
	private List<Integer> encodeText() {
		// Encoding starts in upper mode. Each character indexes TextCharTable.entries by its char
		// value, so it must lie within the table. Branches that do not assign current_mode leave
		// the mode unchanged for the next character.
		List<Integer> codegen = new ArrayList<Integer>();
		int current_mode = MODE_UPPER;
		int next_mode, number;
		for(int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// A space is added as is, without any mode handling
			if( c == ' ' ) {
				// A space emits 26 whatever the current mode is.
				codegen.add(26);
				continue;
			}
			number = TextCharTable.entries[c][1];
			next_mode = TextCharTable.entries[c][2];
			if(next_mode == current_mode)
				codegen.add(number);
			else if(next_mode == MODE_UPPER && current_mode == MODE_LOWER) {
				codegen.add(LATCH_LOWER);
				codegen.add(number);
			}
			else if(next_mode == MODE_UPPER && current_mode == MODE_MIXED) {
				codegen.add(LATCH_MIXED);
				codegen.add(number);
				current_mode = next_mode;
			}
			else if(next_mode == MODE_LOWER && current_mode == MODE_UPPER) {
				codegen.add(LATCH_LOWER);
				codegen.add(number);
				current_mode = next_mode;
			}
			else if(next_mode == MODE_LOWER && current_mode == MODE_MIXED) {
				codegen.add(SHIFT_LOWER);
				codegen.add(number);
				current_mode = next_mode;
			}
			else if(next_mode == MODE_MIXED && current_mode == MODE_UPPER) {
				codegen.add(LATCH_MIXED);
				codegen.add(number);
				current_mode = next_mode;				
			}
			else if(next_mode == MODE_MIXED && current_mode == MODE_LOWER) {
				codegen.add(LATCH_MIXED);
				codegen.add(number);
				current_mode = next_mode;				
			}
			else if(next_mode == MODE_PUNCT && current_mode == MODE_UPPER) {
				codegen.add(LATCH_PUNCT);
				codegen.add(number);
			}
			else if(next_mode == MODE_PUNCT && current_mode == MODE_LOWER) {
				codegen.add(LATCH_PUNCT);
				codegen.add(number);
			}
			else if(next_mode == MODE_PUNCT && current_mode == MODE_MIXED) {
				codegen.add(LATCH_PUNCT);
				codegen.add(number);
			}			
		}
		return codegen;
	}

	/**
	 * A line of this width is stroked along the bar's centre line, x + width / 2, so the ink
	 * covers x to x + width.
	 */
	private static void drawBar(PdfContent cb, float x, float y, float width, float height) {
		cb.setLineWidth(width);
		cb.moveTo(x + width / 2, y);
		cb.lineTo(x + width / 2, y + height);
		cb.stroke();
	}

	private float cursorX = 0;
	private float cursorY = 0;
	private float moduleWidth = 0.75f;
	private float rowHeight = 0f;
	private int rowCount = 50;
	private int columnCount = 18;
	private int codewords[];
	private String text;
	
	private static final int MODE_UPPER = 8;
	private static final int MODE_LOWER = 4;
	private static final int MODE_MIXED = 2;
	private static final int MODE_PUNCT = 1;
	private static final int LATCH_LOWER = 27;
	private static final int SHIFT_LOWER = 27;
	private static final int LATCH_MIXED = 28;
	private static final int SHIFT_MIXED = 28;
	private static final int LATCH_PUNCT = 29;
	
}
