/*
 * Builds one page's content stream as text: every drawing call appends an operator line to a
 * buffer after flipping y, colour calls keep a cache of the current alpha, and links are collected
 * apart. The page registers with its PdfDocument on construction; the document assigns
 * objectNumber and calls writeTo from finish, so all drawing must happen before finish. Every
 * alpha used is recorded in the document's alphaStates, which become shared ExtGState resources.
 */
package fentaro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * A page of a PdfDocument and its content stream. Callers use coordinates from the top-left
 * corner with y growing downward; they are flipped to PDF space as they are written. Colours
 * given as int are 0xAARRGGBB for the fill and stroke colours, 0xRRGGBB for brush and pen.
 */
public final class PdfContent {
	private PdfDocument document;
	private float width, height;
	private StringBuilder content = new StringBuilder();
	private List<String> links = new ArrayList<String>();
	/**
	 * The alpha last set in the stream for fill and stroke; fill and stroke write a gs operator
	 * only when the new alpha differs, starting from fully opaque.
	 */
	private int fillAlpha = 255, strokeAlpha = 255;
	/**
	 * One entry per q, so Q can restore the cached alphas along with the graphics state the viewer
	 * restores.
	 */
	private Stack<int[]> alphaStack = new Stack<int[]>();
	private int textRenderingMode = 0;
	/**
	 * Set by PdfDocument.finish before writeTo; the page object takes this number and its content
	 * stream the next.
	 */
	int objectNumber;

	/**
	 * size is width then height in points; joining the document's page list fixes the page's place
	 * in the file.
	 */
	public PdfContent(PdfDocument document, float[] size) {
		this.document = document;
		this.width = size[0];
		this.height = size[1];
		document.pages.add(this);
	}

	public float getWidth() {
		return this.width;
	}

	public float getHeight() {
		return this.height;
	}

	private PdfContent op(String s) {
		this.content.append(s).append('\n');
		return this;
	}

	/**
	 * Converts a top-down point to PDF space, e.g. on a page 800 high (10, 20) becomes "10 780".
	 */
	private String xy(float x, float y) {
		return PdfDocument.num(x) + " " + PdfDocument.num(this.height - y);
	}

	// **********************
	// ** STATE
	// * *********************

	public void saveState() throws IOException {
		push();
	}

	public void restoreState() throws IOException {
		pop();
	}

	/**
	 * The alphas are saved before q so pop can put back what the stream's state holds after Q.
	 */
	void push() {
		this.alphaStack.push(new int[] {this.fillAlpha, this.strokeAlpha});
		op("q");
	}

	void pop() {
		op("Q");
		// An unmatched pop still writes Q but leaves the cached alphas as they are.
		if (!this.alphaStack.isEmpty()) {
			int[] a = this.alphaStack.pop();
			this.fillAlpha = a[0];
			this.strokeAlpha = a[1];
		}
	}

	public void setFillColor(int argb) throws IOException {
		fill(argb);
	}

	public void setStrokeColor(int argb) throws IOException {
		stroke(argb);
	}

	public void setBrushColor(int rgb) {
		fill(0xff000000 | rgb);
	}

	public void setPenColor(int rgb) {
		stroke(0xff000000 | rgb);
	}

	void fill(int argb) {
		// The colour operator is written on every call while the alpha state is shared: e.g.
		// 0x80FF0000 writes "1 0 0 rg", then, if the fill alpha was not 128, registers Fa128 as
		// "/ca 0.502" and writes "/Fa128 gs".
		op(rgb(argb) + " rg");
		int a = argb >>> 24;
		if (a != this.fillAlpha) {
			this.fillAlpha = a;
			this.document.alphaStates.put("Fa" + a, "/ca " + PdfDocument.num(a / 255.0));
			op("/Fa" + a + " gs");
		}
	}

	void stroke(int argb) {
		// Works like fill, with the RG operator, the CA key and names Sa plus the alpha.
		op(rgb(argb) + " RG");
		int a = argb >>> 24;
		if (a != this.strokeAlpha) {
			this.strokeAlpha = a;
			this.document.alphaStates.put("Sa" + a, "/CA " + PdfDocument.num(a / 255.0));
			op("/Sa" + a + " gs");
		}
	}

	/**
	 * Each channel becomes a fraction of 255 with three decimals, e.g. 0xFF3366 gives "1 0.2 0.4";
	 * the alpha byte is ignored.
	 */
	private static String rgb(int c) {
		return PdfDocument.num(((c >> 16) & 0xff) / 255.0) + " " + PdfDocument.num(((c >> 8) & 0xff) / 255.0)
			+ " " + PdfDocument.num((c & 0xff) / 255.0);
	}

	public void setLineWidth(float width) {
		op(PdfDocument.num(width) + " w");
	}

	public void setPenWidth(float width) {
		setLineWidth(width);
	}

	/** 0 butt, 1 round, 2 square. */
	public void setCapStyle(int cap) throws IOException {
		op(cap + " J");
	}

	/** 0 miter, 1 round, 2 bevel. */
	public void setJoinStyle(int join) throws IOException {
		op(join + " j");
	}

	/** A PDF dash array and phase, e.g. "[3 2] 0"; "[] 0" is a solid line. */
	public void setDashPattern(String pattern) {
		op(pattern + " d");
	}

	public void setRenderingMode(int mode) {
		this.textRenderingMode = mode;
	}

	// **********************
	// ** PATHS
	// * *********************

	public void moveTo(float x, float y) {
		op(xy(x, y) + " m");
	}

	public void lineTo(float x, float y) {
		op(xy(x, y) + " l");
	}

	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
		op(xy(x1, y1) + " " + xy(x2, y2) + " " + xy(x3, y3) + " c");
	}

	public void closePath() {
		op("h");
	}

	public void strokePath() {
		op("S");
	}

	public void stroke() {
		op("S");
	}

	public void fillPath() {
		op("f");
	}

	public void fillAndStrokePath() {
		op("B");
	}

	/**
	 * Strokes the line from (x1, y1) to (x2, y2), as the renderers' drawRect draws it.
	 */
	public void addRect(float x1, float y1, float x2, float y2) throws IOException {
		op(xy(x1, y1) + " m " + xy(x2, y2) + " l S");
	}

	public void drawRect(float x, float y, float w, float h) {
		// PDF's re takes the lower-left corner, so the bottom edge y + h is flipped: on a page 800
		// high, (10, 20, 30, 40) gives "10 740 30 40 re S".
		op(xy(x, y + h) + " " + PdfDocument.num(w) + " " + PdfDocument.num(h) + " re S");
	}

	public void fillRect(float x, float y, float w, float h) {
		op(xy(x, y + h) + " " + PdfDocument.num(w) + " " + PdfDocument.num(h) + " re f");
	}

	// **********************
	// ** TEXT AND IMAGES
	// * *********************

	public void drawString(PdfFont font, String text, float x, float y) {
		drawText(font, null, text, x, y, 0, null);
	}

	public void drawStringWithFallback(PdfFont font, PdfFont fallback, String text, float x, float y) {
		drawText(font, fallback, text, x, y, 0, null);
	}

	/**
	 * The glyphs are placed one by one from the font's cmap; OpenType features such as ligatures
	 * are not applied.
	 */
	public void drawStringWithFeatures(PdfFont font, String text, float x, float y, Map<String, Integer> features) {
		drawText(font, null, text, x, y, 0, null);
	}

	/**
	 * Draws text with its baseline at y, turned counter-clockwise by rotation degrees about (x, y).
	 * Runs of characters the font lacks are shown in the fallback font. An actual text, if given,
	 * replaces the glyphs when the text is extracted.
	 */
	void drawText(PdfFont font, PdfFont fallback, String text, float x, float y, int rotation, String actualText) {
		// The text matrix is cos, sin, -sin, cos and the flipped origin, so in PDF's upward y the
		// baseline turns counter-clockwise, e.g. 90 degrees gives "0 1 -1 0" and text running up
		// the page.
		double r = Math.toRadians(rotation);
		double cos = Math.cos(r), sin = Math.sin(r);
		if (actualText != null) {
			op("/Span << /ActualText " + PdfDocument.hexText(actualText) + " >> BDC");
		}
		StringBuilder b = new StringBuilder("BT ").append(this.textRenderingMode).append(" Tr ")
			.append(PdfDocument.num(cos)).append(' ').append(PdfDocument.num(sin)).append(' ')
			.append(PdfDocument.num(-sin)).append(' ').append(PdfDocument.num(cos)).append(' ')
			.append(xy(x, y)).append(" Tm");
		PdfFont current = null;
		// Iterating by code point looks a surrogate pair up as one character.
		for (int i = 0; i < text.length(); ) {
			int c = text.codePointAt(i);
			i += Character.charCount(c);
			PdfFont f = font.fontFor(fallback, c);
			// A font change closes the open hex string and starts a new one with Tf, e.g. "AxB"
			// with x only in the fallback gives three Tj runs; an empty text writes BT and ET with
			// no Tj.
			if (f != current) {
				if (current != null) {
					b.append("> Tj");
				}
				b.append(" /").append(f.name).append(' ').append(PdfDocument.num(f.size)).append(" Tf <");
				current = f;
			}
			// Each glyph is four hex digits, the two-byte code Identity-H expects.
			b.append(f.code(c));
		}
		if (current != null) {
			b.append("> Tj");
		}
		op(b.append(" ET").toString());
		if (actualText != null) {
			op("EMC");
		}
	}

	void drawImage(PdfImage image, float x, float y) {
		// The matrix scales the unit square to width by height points with its lower-left at the
		// image's flipped bottom edge; q and Q keep that matrix from touching later drawing.
		op("q " + image.width + " 0 0 " + image.height + " " + xy(x, y + image.height) + " cm /" + image.name + " Do Q");
	}

	/**
	 * Makes the rectangle from (x1, y1) to (x2, y2) a link to the uri.
	 */
	void addLink(String uri, float x1, float y1, float x2, float y2) {
		// In PDF space (x1, y2) is the lower-left and (x2, y1) the upper-right corner when y1 is
		// above y2 on the page; the URI is written as UTF-8 bytes in hex.
		this.links.add("<< /Type /Annot /Subtype /Link /Border [0 0 0] /Rect [" + xy(x1, y2) + " " + xy(x2, y1)
			+ "] /A << /S /URI /URI "
			+ PdfDocument.hex(uri.getBytes(StandardCharsets.UTF_8)) + " >> >>");
	}

	void writeTo(PdfDocument pdf) throws IOException {
		StringBuilder annots = new StringBuilder();
		if (!this.links.isEmpty()) {
			annots.append(" /Annots [");
			for (String link : this.links) {
				annots.append(link).append(' ');
			}
			annots.append(']');
		}
		// Parent 2 and Resources 3 are the fixed page tree and resource objects from
		// PdfDocument.finish; all pages share the one resource dictionary.
		pdf.beginObject(this.objectNumber, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PdfDocument.num(this.width)
			+ " " + PdfDocument.num(this.height) + "] /Resources 3 0 R /Contents " + (this.objectNumber + 1) + " 0 R"
			+ annots + " >>");
		// ISO-8859-1 gives one byte per char; the operators are ASCII since text goes out as hex.
		pdf.writeStream(this.objectNumber + 1, "", this.content.toString().getBytes(StandardCharsets.ISO_8859_1));
	}
}
