package fentaro;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Draws a formatted string, limiting the text to the bounding box.
 *
 */
public final class TextBox implements Drawable {
	protected PdfFont font;
	protected String text;
	protected float x, y, width = 300f, height = 200f;
	protected float lineSpacing = 3f, padding = 1f;
	private float strokeWidth = 0f;
	/**
	 * Colors are packed as 0xRRGGBB; 0xFFFFFF is the default fill, and draw skips the background
	 * for it.
	 */
	private int fillColor = 16777215;
	private int borderColor = 0, textColor = 0;
	private int verticalAlignment = 0;
	private PdfFont fontOverride;
	private Map<String, Integer> fontFeatures = null;
	/**
	 * Default 0x0F0001 sets all four border bits (0x10000 top, 0x20000 bottom, 0x40000 left,
	 * 0x80000 right) plus bit 0x000001. Alignment, underline and strikethrough bits start clear.
	 */
	private int styleFlags = 983041;

	private TextBox(PdfFont font) {
		this.font = font;
	}

	private TextBox(PdfFont font, String text, double width, double height) {
		this(font, text, (float) width, (float) height);
	}

	private TextBox(PdfFont font, String text, float width, float height) {
		this.font = font;
		this.text = text;
		this.width = width;
		this.height = height;
	}

	/**
	 * Sets the font used to compose the text box.
	 *
	 * @param font the font used to compose the text box
	 */
	private void setFont(PdfFont font) {
		this.font = font;
	}

	/**
	 * Returns the font used to compose the text box.
	 *
	 * @return the font used to compose the text box
	 */
	private PdfFont getFont() {
		return this.font;
	}

	/**
	 * Sets the text lines that make up the text box.
	 *
	 * @param text the text lines separated by the new line
	 *             character
	 */
	private void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the text lines of the text box.
	 *
	 * @return the text lines of the text box
	 */
	private String getText() {
		return this.text;
	}

	/**
	 * Sets the position of the text box.
	 *
	 * @param x top-left horizontal coordinate
	 * @param y top-left vertical coordinate
	 */
	private void setPosition(double x, double y) {
		setPosition((float) x, (float) y);
	}

	/**
	 * Sets the position of the text box.
	 *
	 * @param x top-left horizontal coordinate
	 * @param y top-left vertical coordinate
	 */
	private void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the location of the text box.
	 *
	 * @param x top-left horizontal coordinate
	 * @param y top-left vertical coordinate
	 */
	private void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns the horizontal position of the text box.
	 *
	 * @return the horizontal position of the text box
	 */
	private float getX() {
		return this.x;
	}

	/**
	 * Returns the vertical position of the text box.
	 *
	 * @return the vertical position of the text box
	 */
	private float getY() {
		return this.y;
	}

	/**
	 * Sets the width of the text box.
	 *
	 * @param width the text box width
	 */
	private void setWidth(double width) {
		this.width = (float) width;
	}

	/**
	 * Sets the width of the text box.
	 *
	 * @param width the text box width
	 */
	private void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Returns the width of the text box.
	 *
	 * @return the text box width
	 */
	private float getWidth() {
		return this.width;
	}

	/**
	 * Sets the height of the text box.
	 *
	 * @param height the text box height
	 */
	private void setHeight(double height) {
		this.height = (float) height;
	}

	/**
	 * Sets the height of the text box.
	 *
	 * @param height the text box height
	 */
	private void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Returns the height of the text box.
	 *
	 * @return the text box height
	 */
	private float getHeight() {
		return this.height;
	}

	/**
	 * Sets the padding between the text box borders and
	 * the text lines.
	 *
	 * @param padding the padding spacing between the borders
	 *                of the text box and the text lines
	 */
	private void setPadding(double padding) {
		this.padding = (float) padding;
	}

	/**
	 * Sets the padding between the text box borders and
	 * the text lines. May have no effect on some alignment
	 * modes.
	 *
	 * @param padding the padding spacing between the borders
	 *                of the text box and the text lines
	 */
	private void setPadding(float padding) {
		this.padding = padding;
	}

	/**
	 * Returns the padding between the text box borders and
	 * the text lines.
	 *
	 * @return the padding between the text box borders and
	 * the text lines
	 */
	private float getPadding() {
		return this.padding;
	}

	/**
	 * Sets the stroke width of the text box border.
	 *
	 * @param width the stroke width of the text box border
	 */
	private void setStrokeWidth(double width) {
		this.strokeWidth = (float) width;
	}

	/**
	 * Sets the stroke width of the text box border.
	 *
	 * @param width the stroke width of the text box border
	 */
	private void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}

	/**
	 * Returns the stroke width of the text box border.
	 *
	 * @return the stroke width of the text box border
	 */
	private float getStrokeWidth() {
		return this.strokeWidth;
	}

	/**
	 * Sets the spacing among text lines.
	 *
	 * @param spacing the spacing among text lines
	 */
	private void setLineSpacing(double spacing) {
		this.lineSpacing = (float) spacing;
	}

	/**
	 * Sets the spacing among text lines.
	 *
	 * @param spacing the spacing among text lines
	 */
	private void setLineSpacing(float spacing) {
		this.lineSpacing = spacing;
	}

	/**
	 * Returns the spacing among text lines.
	 *
	 * @return the spacing among text lines.
	 */
	private float getLineSpacing() {
		return this.lineSpacing;
	}

	/**
	 * Sets the filling color of the text box.
	 *
	 * @param color the filling color of the text box
	 */
	private void setFillColor(int color) {
		this.fillColor = color;
	}

	/**
	 * Sets the filling color of the text box from a component
	 * array.
	 *
	 * @param components the filling color of the text box
	 */
	private void setFillColor(int[] components) {
		// Components are shifted but not masked, so values outside 0..255 spill into neighbouring
		// channels; {255, 128, 0} gives 0xFF8000.
		this.fillColor = (components[0] << 16)
			| (components[1] << 8)
			| components[2];
	}

	/**
	 * Sets the filling color of the text box from a component
	 * array.
	 *
	 * @param components the filling color of the text box
	 */
	private void setFillColor(double[] components) {
		// The cast truncates toward zero, so 127.9 becomes 127.
		this.setFillColor(new int[]{(int) components[0],
			(int) components[1], (int) components[2]});
	}

	/**
	 * Returns the filling color of the text box.
	 *
	 * @return the filling color of the text box
	 */
	private int getFillColor() {
		return this.fillColor;
	}

	/**
	 * Sets the border and text color of the text box.
	 *
	 * @param color the border and text color of the text
	 *              box
	 */
	private void setBorderAndTextColor(int color) {
		this.borderColor = color;
		this.textColor = color;
	}

	/**
	 * Sets the border and text color of the text box
	 * from a component array.
	 *
	 * @param components the border and text color of the
	 *                   text box
	 */
	private void setBorderAndTextColor(int[] components) {
		this.borderColor = (components[0] << 16)
			| (components[1] << 8)
			| components[2];
		this.textColor = this.borderColor;
	}

	/**
	 * Sets the border and text color of the text box
	 * from a component array.
	 *
	 * @param components the border and text color of the
	 *                   text box
	 */
	private void setBorderAndTextColor(double[] components) {
		// Packs through setBorderColor, then copies the result to the text color.
		this.setBorderColor(new int[]{(int) components[0],
			(int) components[1], (int) components[2]});
		this.textColor = this.borderColor;
	}

	/**
	 * Sets the border color of the text box.
	 *
	 * @param color the border color of the text box
	 */
	private void setBorderColor(int color) {
		this.borderColor = color;
	}

	/**
	 * Sets the border color of the text box from a component
	 * array.
	 *
	 * @param components the border color of the text box
	 */
	private void setBorderColor(int[] components) {
		this.borderColor = (components[0] << 16)
			| (components[1] << 8)
			| components[2];
	}

	/**
	 * Sets the border color of the text box from a component
	 * array.
	 *
	 * @param components the border color of the text box
	 */
	private void setBorderColor(double[] components) {
		this.setBorderColor(new int[]{(int) components[0],
			(int) components[1], (int) components[2]});
	}

	/**
	 * Returns the border color of the text box.
	 *
	 * @return the border color of the text box
	 */
	private int getBorderColor() {
		return this.borderColor;
	}

	/**
	 * Sets the text color of the text box.
	 *
	 * @param color the text color of the text box
	 */
	private void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * Sets the text color of the text box from a component
	 * array.
	 *
	 * @param components the text color of the text box
	 */
	private void setTextColor(int[] components) {
		this.textColor = (components[0] << 16)
			| (components[1] << 8)
			| components[2];
	}

	/**
	 * Sets the text color of the text box from a component
	 * array.
	 *
	 * @param components the text color of the text box
	 */
	private void setTextColor(double[] components) {
		this.setTextColor(new int[]{(int) components[0],
			(int) components[1], (int) components[2]});
	}

	/**
	 * Returns the text color of the text box.
	 *
	 * @return the text color of the text box
	 */
	private int getTextColor() {
		return this.textColor;
	}

	/**
	 * Sets the presence of the style flag.
	 *
	 * @param flag the style flag
	 * @param set  the presence of the style flag
	 */
	private void setFlag(int flag, boolean set) {
		if (set) {
			this.styleFlags |= flag;
		} else {
			// Clearing masks the result to 24 bits, so any flag above 0xFFFFFF is dropped as well.
			this.styleFlags &= (~flag & 0xffffff);
		}
	}

	/**
	 * Returns true if the specified style flag is set.
	 *
	 * @param flag the style flag
	 * @return true if the style flag is set
	 */
	private boolean hasFlag(int flag) {
		return (this.styleFlags & flag) != 0;
	}

	/**
	 * Clears the border flags of the box.
	 */
	private void clearStyleBits() {
		// Clears 0x0F0000, the four border side bits; alignment, underline, strikethrough and the
		// low bits stay.
		this.styleFlags &= 0xf0ffff;
	}

	/**
	 * Sets the horizontal alignment of the text.
	 *
	 * @param alignment the horizontal alignment of the text
	 */
	private void setHorizontalAlignment(int alignment) {
		// Alignment lives in bits 0x300000 and the argument is masked, not shifted, so it must be
		// 0x100000 or 0x200000. Small values such as 1 or 2 mask to zero and select left
		// alignment. The 0xcfffff mask also drops any bits above 24.
		this.styleFlags &= 0xcfffff;
		this.styleFlags |= (alignment & 0x300000);
	}

	/**
	 * Returns the horizontal alignment of the text.
	 *
	 * @return the horizontal alignment of the text
	 */
	private int getHorizontalAlignment() {
		return this.styleFlags & 0x300000;
	}

	/**
	 * Sets the underlined style of the text of the box.
	 *
	 * @param underlined the underlined style of the text of
	 *                   the box
	 */
	private void setUnderlined(boolean underlined) {
		if (underlined) {
			this.styleFlags |= 0x400000;
		} else {
			this.styleFlags &= 0xBFFFFF;
		}
	}

	/**
	 * Returns true if the text of the box is underlined.
	 *
	 * @return true if the text of the box is underlined
	 */
	private boolean isUnderlined() {
		return (this.styleFlags & 0x400000) != 0;
	}

	/**
	 * Sets the strikethrough style of the text of the box.
	 *
	 * @param strikethrough the strikethrough style of the
	 *                      text of the box
	 */
	private void setStrikethrough(boolean strikethrough) {
		if (strikethrough) {
			this.styleFlags |= 0x800000;
		} else {
			this.styleFlags &= 0x7FFFFF;
		}
	}

	/**
	 * Returns true if the text of the box has strikethrough style.
	 *
	 * @return true if the text of the box has strikethrough style
	 */
	private boolean isStrikethrough() {
		return (this.styleFlags & 0x800000) != 0;
	}

	private void setFontOverride(PdfFont fontOverride) {
		this.fontOverride = fontOverride;
	}

	/**
	 * Sets the vertical alignment of the text.
	 *
	 * @param alignment the vertical alignment of the text
	 */
	private void setVerticalAlignment(int alignment) {
		this.verticalAlignment = alignment;
	}

	/**
	 * Returns the vertical alignment of the text.
	 *
	 * @return the vertical alignment of the text
	 */
	private int getVerticalAlignment() {
		return this.verticalAlignment;
	}

	private void setFontFeatures(Map<String, Integer> fontFeatures) {
		this.fontFeatures = fontFeatures;
	}

	/**
	 * Draws the text box. If no width or height have been
	 * set, the default size is 300x200.
	 *
	 * @param target the document where the text box will
	 *               be drawn
	 */
	public final void draw(PdfContent target) {
		// draw the background
		if (this.fillColor != 0xffffff) {
			// 0xFFFFFF counts as no background and nothing is filled; drawBackground fills
			// unconditionally.
			target.setBrushColor(this.fillColor);
			target.fillRect(this.x, this.y, this.width, this.height);
		}

		// draw border (0x10000 top, 0x20000 bottom, 0x40000 left, 0x80000 right)
		target.setPenColor(this.borderColor);
		target.setPenWidth(this.strokeWidth);
		// With all four side bits set, one rectangle is drawn; otherwise each selected side is
		// stroked as its own path.
		if (this.hasFlag(0x10000)
			&& this.hasFlag(0x20000)
			&& this.hasFlag(0x40000)
			&& this.hasFlag(0x80000)) {
			target.drawRect(this.x, this.y, this.width, this.height);
		} else {
			if (this.hasFlag(0x10000)) {
				target.moveTo(this.x, this.y);
				target.lineTo(this.x + this.width, this.y);
				target.strokePath();
			}
			if (this.hasFlag(0x20000)) {
				target.moveTo(this.x, this.y + this.height);
				target.lineTo(this.x + this.width, this.y + this.height);
				target.strokePath();
			}
			if (this.hasFlag(0x40000)) {
				target.moveTo(this.x, this.y);
				target.lineTo(this.x, this.y + this.height);
				target.strokePath();
			}
			if (this.hasFlag(0x80000)) {
				target.moveTo(this.x + this.width, this.y);
				target.lineTo(this.x + this.width, this.y + this.height);
				target.strokePath();
			}
		}

		// draw the text
		target.setPenColor(this.borderColor);
		target.setBrushColor(this.textColor);
		target.setRenderingMode(this.font.renderingMode);

		// Usable line width: the default 300 wide box with padding 1 gives 298.
		float toLive = this.width - (2 * this.padding);

		// compose the text
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		// A null text throws here. split drops trailing empty strings, so trailing blank lines are
		// lost, and empty text yields one empty line. Lines narrower than toLive are kept as
		// written, leading spaces included.
		for (String l : this.text.split("\n")) {
			if (this.font.stringWidth(l) < toLive) {
				lines.add(l);
			} else {
				line.setLength(0);
				for (String word : l.split("\\s+")) {
					// The test includes a leading space even for the first word; trim removes it
					// when the line is stored. A word too wide for an empty line still gets a line
					// of its own, and when it is the first word an empty line is stored before it.
					if (this.font.stringWidth(line.toString() + " " + word) < toLive) {
						line.append(" " + word);
					} else {
						lines.add(line.toString().trim());
						line.setLength(0);
						line.append(word);
					}
				}
				if (!line.toString().trim().equals("")) {
					lines.add(line.toString().trim());
				}
			}
		}

		// draw the input text
		String[] textLines = lines.toArray(new String[0]);
		// Vertical step per line, e.g. a line height of 12 plus the default spacing of 3 gives 15.
		float segmentedTextHeight = this.font.getLineHeight() + this.lineSpacing;
		// ty is the first baseline: top edge plus the font's first-line offset plus padding, with
		// y growing downward.
		float ty = this.y + this.font.firstLineOffset + this.padding;

		// check for vertical options
		if (this.verticalAlignment == 1) {
			ty = ty + this.height - textLines.length * segmentedTextHeight;
		} else if (this.verticalAlignment == 2) {
			ty = ty + (this.height - textLines.length * segmentedTextHeight) / 2f;
		}

		float tx;
		for (int i = 0; i < textLines.length; i++) {
			// 0x200000 aligns right inside the padding, 0x100000 centers on the full width
			// ignoring padding, and anything else, 0x300000 included, aligns left at the padding.
			if ((this.styleFlags & 0x300000) == 0x200000) {
				// check for horizontal options
				tx = this.x + this.width - (this.font.stringWidth(textLines[i]) + this.padding);
			} else if ((this.styleFlags & 0x300000) == 0x100000) {
				tx = this.x + (this.width - this.font.stringWidth(textLines[i])) / 2f;
			} else {
				tx = this.x + this.padding;
			}

			// When the next line would reach the bottom edge, the current line, never the last
			// one, has its last word replaced by " ..."; a line without a space gets " ..."
			// appended.
			if (ty + this.font.getLineHeight() + this.lineSpacing + this.font.getDescent() >= this.y + this.height
				&& i < textLines.length - 1) {
				int k = textLines[i].lastIndexOf(' ');
				if (k != -1) {
					textLines[i] = textLines[i].substring(0, k) + " ...";
				} else {
					textLines[i] = textLines[i] + " ...";
				}
			}

			// Lines whose descent would cross the bottom edge are not drawn. ty only advances
			// after a drawn line, so once one line is skipped every later line is skipped too.
			if (ty + this.font.getDescent() < this.y + this.height) {
				// A fallback font takes precedence, and font features are then ignored.
				if (this.fontOverride == null) {
					if (this.fontFeatures == null) {
						target.drawString(this.font, textLines[i], tx, ty);
					} else {
						target.drawStringWithFeatures(this.font, textLines[i], tx, ty, this.fontFeatures);
					}
				} else {
					target.drawStringWithFallback(this.font, this.fontOverride, textLines[i], tx, ty);
				}
				// Underline and strikethrough length is measured with the primary font, even when
				// a fallback font drew the text.
				float w = this.font.stringWidth(textLines[i]);
				// check for underline and strikethrough
				if ((this.styleFlags & 0x400000) != 0) {
					float h = this.font.underlinePosition;
					target.moveTo(tx, ty + h);
					target.lineTo(tx + w, ty + h);
					target.strokePath();
				}
				if ((this.styleFlags & 0x800000) != 0) {
					// Strikethrough sits a quarter of the font size above the baseline, e.g. 3
					// units at size 12.
					float h = this.font.size / 4f;
					target.moveTo(tx, ty - h);
					target.lineTo(tx + w, ty - h);
					target.strokePath();
				}
				// move to the next line
				ty += this.font.getLineHeight() + this.lineSpacing;
			}
		}
	}

	/**
	 * Unlike draw, this fills even when the color is 0xFFFFFF.
	 */
	private void drawBackground(PdfContent target) {
		target.setBrushColor(this.fillColor);
		target.fillRect(this.x, this.y, this.width, this.height);
	}

	/**
	 * Same border logic as draw, returning early after the full rectangle.
	 */
	private void drawBorder(PdfContent target) {
		target.setPenColor(this.borderColor);
		target.setPenWidth(this.strokeWidth);
		if (this.hasFlag(0x10000)
			&& this.hasFlag(0x20000)
			&& this.hasFlag(0x40000)
			&& this.hasFlag(0x80000)) {
			target.drawRect(this.x, this.y, this.width, this.height);
			return;
		}
		if (this.hasFlag(0x10000)) {
			target.moveTo(this.x, this.y);
			target.lineTo(this.x + this.width, this.y);
			target.strokePath();
		}
		if (this.hasFlag(0x20000)) {
			target.moveTo(this.x, this.y + this.height);
			target.lineTo(this.x + this.width, this.y + this.height);
			target.strokePath();
		}
		if (this.hasFlag(0x40000)) {
			target.moveTo(this.x, this.y);
			target.lineTo(this.x, this.y + this.height);
			target.strokePath();
		}
		if (this.hasFlag(0x80000)) {
			target.moveTo(this.x + this.width, this.y);
			target.lineTo(this.x + this.width, this.y + this.height);
			target.strokePath();
		}
	}

	/**
	 * Repeats the text steps of draw; a change to one must be made in the other.
	 */
	private void drawText(PdfContent target) {
		target.setPenColor(this.borderColor);
		target.setBrushColor(this.textColor);
		target.setRenderingMode(this.font.renderingMode);

		float toLive = this.width - (2 * this.padding);

		// compose the text
		List<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (String l : this.text.split("\n")) {
			if (this.font.stringWidth(l) < toLive) {
				lines.add(l);
			} else {
				line.setLength(0);
				for (String word : l.split("\\s+")) {
					if (this.font.stringWidth(line.toString() + " " + word) < toLive) {
						line.append(" " + word);
					} else {
						lines.add(line.toString().trim());
						line.setLength(0);
						line.append(word);
					}
				}
				if (!line.toString().trim().equals("")) {
					lines.add(line.toString().trim());
				}
			}
		}

		// draw the input text
		String[] textLines = lines.toArray(new String[0]);
		float segmentedTextHeight = this.font.getLineHeight() + this.lineSpacing;
		float ty = this.y + this.font.firstLineOffset + this.padding;

		// check for vertical options
		if (this.verticalAlignment == 1) {
			ty = ty + this.height - textLines.length * segmentedTextHeight;
		} else if (this.verticalAlignment == 2) {
			ty = ty + (this.height - textLines.length * segmentedTextHeight) / 2f;
		}

		float tx;
		for (int i = 0; i < textLines.length; i++) {
			if ((this.styleFlags & 0x300000) == 0x200000) {
				// check for horizontal options
				tx = this.x + this.width - (this.font.stringWidth(textLines[i]) + this.padding);
			} else if ((this.styleFlags & 0x300000) == 0x100000) {
				tx = this.x + (this.width - this.font.stringWidth(textLines[i])) / 2f;
			} else {
				tx = this.x + this.padding;
			}

			if (ty + this.font.getLineHeight() + this.lineSpacing + this.font.getDescent() >= this.y + this.height
				&& i < textLines.length - 1) {
				int k = textLines[i].lastIndexOf(' ');
				if (k != -1) {
					textLines[i] = textLines[i].substring(0, k) + " ...";
				} else {
					textLines[i] = textLines[i] + " ...";
				}
			}

			if (ty + this.font.getDescent() < this.y + this.height) {
				if (this.fontOverride == null) {
					if (this.fontFeatures == null) {
						target.drawString(this.font, textLines[i], tx, ty);
					} else {
						target.drawStringWithFeatures(this.font, textLines[i], tx, ty, this.fontFeatures);
					}
				} else {
					target.drawStringWithFallback(this.font, this.fontOverride, textLines[i], tx, ty);
				}
				float w = this.font.stringWidth(textLines[i]);
				// check for underline and strikethrough
				if ((this.styleFlags & 0x400000) != 0) {
					float h = this.font.underlinePosition;
					target.moveTo(tx, ty + h);
					target.lineTo(tx + w, ty + h);
					target.strokePath();
				}
				if ((this.styleFlags & 0x800000) != 0) {
					float h = this.font.size / 4f;
					target.moveTo(tx, ty - h);
					target.lineTo(tx + w, ty - h);
					target.strokePath();
				}
				// move to the next line
				ty += this.font.getLineHeight() + this.lineSpacing;
			}
		}
	}
}
