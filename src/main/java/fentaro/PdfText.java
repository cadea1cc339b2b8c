/*
 * Holds one text run's font, string, position and style, and draw paints it on a page: the text
 * first, then underline and strikeout lines set at right angles to the rotated baseline, then a
 * link annotation. Colour and line width are set between push and pop, so none of it carries over
 * to later drawing.
 */
package fentaro;

/**
 * A line of text placed with its baseline at a point. Characters the font lacks are drawn in the
 * fallback font. The colour is 0xAARRGGBB, or 0xRRGGBB drawn opaque when its top byte is 0 (the
 * footer's 0 is black); the rotation is counter-clockwise in degrees.
 */
public final class PdfText {
	public int color = 0xff000000;
	public int rotation;
	public int level;
	public float verticalOffset;
	public boolean underline;
	public boolean strikeout;
	public String uri;
	public String altDescription;
	public String actualText;

	private PdfFont font;
	private PdfFont fallbackFont;
	private String text;
	private float x, y;

	public PdfText(PdfFont font, String text) {
		this.font = font;
		this.text = text;
	}

	public PdfFont getFont() {
		return this.font;
	}

	public PdfFont getFallbackFont() {
		return this.fallbackFont;
	}

	public PdfText setFallbackFont(PdfFont fallbackFont) {
		this.fallbackFont = fallbackFont;
		return this;
	}

	public String getText() {
		return this.text;
	}

	public boolean hasTrailingSpace() {
		// An empty string has no trailing space.
		return this.text.length() > 0 && Character.isWhitespace(this.text.charAt(this.text.length() - 1));
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public PdfText setLocation(float x, float y) {
		setPosition(x, y);
		return this;
	}

	/**
	 * Draws the text, then its underline and strikeout in the same colour. A uri makes the text a
	 * link.
	 */
	public void draw(PdfContent page) {
		page.push();
		// E.g. 0x336699 becomes 0xFF336699, while 0x80336699 stays half transparent.
		int color = (this.color >>> 24) == 0 ? 0xff000000 | this.color : this.color;
		page.fill(color);
		page.drawText(this.font, this.fallbackFont, this.text, this.x, this.y, this.rotation, this.actualText);
		float w = this.font.stringWidthWithFallback(this.fallbackFont, this.text);
		if (this.underline || this.strikeout) {
			page.stroke(color);
			// Lines are a twentieth of the font size thick, e.g. 0.6 at size 12.
			page.setLineWidth(this.font.size / 20f);
			double r = Math.toRadians(this.rotation);
			// (dx, dy) is the baseline direction in top-down coordinates, so a positive rotation
			// turns it upward: 90 degrees gives (0, -1).
			float dx = (float) Math.cos(r), dy = (float) -Math.sin(r);
			// NaN marks a line that is off; the strikeout sits a quarter of the size above the
			// baseline.
			float[] offsets = {this.underline ? this.font.underlinePosition : Float.NaN, this.strikeout ? -this.font.size / 4f : Float.NaN};
			for (float h : offsets) {
				if (!Float.isNaN(h)) {
					// The offset is at right angles to the baseline, downward for positive h.
					float sx = this.x - dy * h, sy = this.y + dx * h;
					page.moveTo(sx, sy);
					page.lineTo(sx + dx * w, sy + dy * w);
					page.strokePath();
				}
			}
		}
		page.pop();
		if (this.uri != null) {
			// The link box is added after pop and ignores rotation: it spans the measured width,
			// from the ascent above the baseline to the descent below.
			page.addLink(this.uri, this.x, this.y - this.font.getAscent(), this.x + w, this.y + this.font.getDescent());
		}
	}
}
