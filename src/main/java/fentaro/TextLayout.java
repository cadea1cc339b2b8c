package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the text pieces of a list of paragraphs, wrapping the
 * lines at the maximum width and placing each piece on the content.
 */
public final class TextLayout {
	private List<Paragraph> lines;
	private PdfFont font;
	private PdfFont measureFont;
	private float originX, originY;
	private float maxWidth;
	private float cursorX, cursorY;
	private float lineHeight;
	private float lineGap;
	private List<float[]> lineStarts;
	private List<float[]> lineEnds;
	private float spaceWidth;

	private TextLayout(List<Paragraph> paragraphs) {
		this.lines = paragraphs;
		// An empty paragraph list or an empty first paragraph makes these lookups throw. The first
		// piece's font sets the line height and space width for the whole layout.
		this.font = paragraphs.get(0).texts.get(0).getFont();
		this.measureFont = paragraphs.get(0).texts.get(0).getFallbackFont();
		this.lineHeight = this.font.getLineHeight();
		// Paragraphs are separated by twice the line height unless setLineGap is called, e.g. a
		// line height of 12 gives a gap of 24.
		this.lineGap = this.lineHeight * 2;
		this.lineStarts = new ArrayList<float[]>();
		this.lineEnds = new ArrayList<float[]>();
		this.spaceWidth = this.font.stringWidthWithFallback(this.measureFont, " ");
	}

	/**
	 * Sets the position where the layout will begin.
	 *
	 * @param x the x-coordinate of the starting position
	 * @param y the y-coordinate of the starting position
	 */
	private TextLayout setOrigin(float x, float y) {
		this.originX = x;
		this.originY = y;
		return this;
	}

	/**
	 * Sets the maximum width a line of text can span before the text
	 * engine will start a new line. Note that the line height of the
	 * first font applies to the entire layout, which therefore assumes
	 * that all fonts have the same line height.
	 *
	 * @param width the maximum width for a line
	 */
	private TextLayout setMaxWidth(float width) {
		this.maxWidth = width;
		return this;
	}

	/**
	 * Sets the line height of the layout.
	 *
	 * @param height the line height
	 */
	private TextLayout setLineHeight(float height) {
		this.lineHeight = height;
		return this;
	}

	/**
	 * Sets the white space between paragraphs.
	 *
	 * @param gap the white space between paragraphs
	 */
	private TextLayout setLineGap(float gap) {
		this.lineGap = gap;
		return this;
	}

	/**
	 * Returns the coordinates of the starting points of the lines
	 * that make up the laid-out text.
	 *
	 * @return a list of coordinate pairs
	 */
	private List<float[]> getLineStarts() {
		return this.lineStarts;
	}

	/**
	 * Returns the coordinates of the ending points of the lines
	 * that make up the laid-out text.
	 *
	 * @return a list of coordinate pairs
	 */
	private List<float[]> getLineEnds() {
		return this.lineEnds;
	}

	/**
	 * Sets the size of a whitespace in the font used to layout
	 * the text.
	 *
	 * @param width the white space size
	 */
	private TextLayout setSpaceWidth(float width) {
		this.spaceWidth = width;
		return this;
	}

	/**
	 * Lays out the paragraphs on the specified content.
	 *
	 * @param target the content where the laid out text is
	 *               displayed
	 * @return the coordinates of the ending point of the text
	 */
	private float[] layout(PdfContent target) {
		this.cursorX = this.originX;
		this.cursorY = this.originY + this.font.getAscent();
		for (Paragraph fs : this.lines) {
			int count = fs.texts.size();
			StringBuilder lineBuf = new StringBuilder();
			for (int j = 0; j < count; j++) {
				lineBuf.append(fs.texts.get(j).getText());
			}

			for (int j = 0; j < count; j++) {
				PdfText f = fs.texts.get(j);
				if (j == 0) {
					// One start and one end are recorded per paragraph, not per wrapped line. The
					// lists are never cleared, so each call appends again.
					this.lineStarts.add(new float[]{this.cursorX, this.cursorY});
				}
				// Only the first piece carries the whole paragraph text, joined without
				// separators; later pieces get a single space.
				f.altDescription = (j == 0) ? lineBuf.toString() : " ";
				f.actualText = (j == 0) ? lineBuf.toString() : " ";
				float[] endPoint = layoutSegment(target, this.cursorX, this.cursorY, f);
				if (j == count - 1) {
					this.lineEnds.add(new float[]{endPoint[0], endPoint[1]});
				}
				this.cursorX = endPoint[0];
				// Splitting on whitespace drops trailing blanks, so the gap to the next piece is
				// added back with the layout-wide space width.
				if (f.hasTrailingSpace()) {
					this.cursorX += this.spaceWidth;
				}
				this.cursorY = endPoint[1];
			}
			this.cursorX = this.originX;
			this.cursorY += lineGap;
		}
		// The cursor was reset after the last paragraph, so the returned x is always originX; y
		// adds the descent below the last baseline.
		return new float[]{this.cursorX, this.cursorY + this.font.getDescent()};
	}

	/**
	 * Lays out the paragraphs on the specified content.
	 *
	 * @param target the content where the laid out text is
	 *               placed
	 * @return the coordinates of the ending point of the text
	 */
	private float[] layoutParagraphs(PdfContent target) {
		this.cursorX = this.originX;
		this.cursorY = this.originY + this.font.getAscent();
		for (Paragraph fs : this.lines) {
			int count = fs.texts.size();
			StringBuilder ps = new StringBuilder();
			for (int j = 0; j < count; j++) {
				ps.append(fs.texts.get(j).getText());
			}

			for (int j = 0; j < count; j++) {
				PdfText f = fs.texts.get(j);
				if (j == 0) {
					this.lineStarts.add(new float[]{this.cursorX, this.cursorY});
				}
				f.altDescription = (j == 0) ? ps.toString() : " ";
				f.actualText = (j == 0) ? ps.toString() : " ";
				float[] endPoint = layoutSegment(target, this.cursorX, this.cursorY, f);
				if (j == count - 1) {
					this.lineEnds.add(new float[]{endPoint[0], endPoint[1]});
				}
				this.cursorX = endPoint[0];
				if (f.hasTrailingSpace()) {
					this.cursorX += this.spaceWidth;
				}
				this.cursorY = endPoint[1];
			}
			this.cursorX = this.originX;
			this.cursorY += lineGap;
		}
		return new float[]{this.cursorX, this.cursorY + this.font.getDescent()};
	}

	// Splits a text piece into words and draws it, starting a new line
	// whenever the next word would exceed the maximum width.
	private float[] layoutSegment(PdfContent target, float x, float y, PdfText piece) {
		PdfFont font = piece.getFont();
		PdfFont measureFont = piece.getFallbackFont();
		int level = piece.level;
		boolean startWord = true;
		StringBuilder line = new StringBuilder();
		String[] xxx = piece.getText().split("\\s+");
		for (int g = 0; g < xxx.length; g++) {
			String ck = (g == 0) ? xxx[g] : (" " + xxx[g]);
			float w = font.stringWidthWithFallback(measureFont, ck);
			// A word wraps when its width, leading space included, is at least the space left on
			// the line. With maxWidth 200 and x at originX + 150, only 50 remain, so a word 50
			// wide moves down. If it is the first word, the piece flushed before it is empty.
			if (w >= (this.maxWidth - (x - this.originX))) {
				PdfText fp = new PdfText(font, line.toString())
					.setFallbackFont(measureFont)
					.setLocation(x - font.stringWidthWithFallback(measureFont, line.toString()), y + piece.verticalOffset);
				fp.level = level;
				fp.underline = piece.underline;
				fp.strikeout = piece.strikeout;
				fp.uri = piece.uri;
				fp.altDescription = startWord ? piece.altDescription : " ";
				fp.actualText = startWord ? piece.actualText : " ";
				fp.draw(target);
				startWord = false;
				// Continuation lines restart at originX, not at the piece's own start, and the
				// word is measured without its leading space.
				x = this.originX + font.stringWidthWithFallback(measureFont, xxx[g]);
				y += this.lineHeight;
				line.setLength(0);
				line.append(xxx[g]);
			} else {
				line.append(ck);
				x += font.stringWidthWithFallback(measureFont, ck);
			}
		}

		PdfText fp = new PdfText(font, line.toString())
			.setFallbackFont(measureFont)
			.setLocation(x - font.stringWidthWithFallback(measureFont, line.toString()), y + piece.verticalOffset);
		fp.level = level;
		fp.underline = piece.underline;
		fp.strikeout = piece.strikeout;
		fp.uri = piece.uri;
		fp.altDescription = startWord ? piece.altDescription : " ";
		fp.actualText = startWord ? piece.actualText : " ";
		fp.draw(target);
		// The returned y is the last baseline without verticalOffset, so offsets do not accumulate
		// from piece to piece.
		return new float[]{x, y};
	}
}
