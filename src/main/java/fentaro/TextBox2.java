/*
 * Holds a padded text label inside a rectangle: it keeps text, bounds, style and alignment, wraps
 * the text into a cached WrappedText, and draws it, optionally after an outline pass. The setters
 * size the box from the text in different ways, and each drops the cached layout when something
 * the layout depends on changes; getCachedLayout rebuilds it on the next draw or size query. The
 * style object is shared with the layouts built from it, so color or paint changes show without a
 * rebuild while font or alignment changes need one. Padding of 4 on each side appears as the 8
 * added to text sizes.
 */
package fentaro;

public class TextBox2 {
    public static final int PADDING_X = 4;
    public static final int PADDING_Y = 4;
    private static final float MIN_PADDING = 6.0f;
    /**
     * Never reassigned: getBounds hands out a copy, and setBounds and the sizing methods write
     * into this one instance.
     */
    private FloatRect bounds = new FloatRect(0.0f, 0.0f, 0.0f, 0.0f);
    private int horizontalAlignment = HorizontalAlignment.LEFT;
    private int verticalPlacement = VerticalPlacement.CENTER;
    private String text = "";
    public int outlineColor;
    public DefaultKey style = new DefaultKey();
    /**
     * Cached layout, where null means stale; it was built for the wrapWidth and maxWidth below,
     * and any change to text, font, alignment or bounds sets it to null.
     */
    public WrappedText layout;
    /**
     * Outline width; draw divides it by 8 to get the style scale, so the default 16 gives 2.
     */
    public float strokeWidth = 16.0f;
    /**
     * Width the cached layout was wrapped at; draw reuses it while the box's text width stays
     * within 10 of it.
     */
    private int wrapWidth = 0;
    /**
     * Takes part only in the cache check of getCachedLayout; the layout itself wraps at wrapWidth.
     */
    private int maxWidth = 0;

    /**
     * WrappedText reads opacity as the font size and cap.style as 1 bold, 2 italic, 3 both, so
     * this starts with plain sans-serif at size 12.
     */
    public TextBox2() {
        this.style.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 0);
        this.style.setLayer(-16777216);
        this.style.opacity = 12.0f;
    }

    public final void draw(PaintAdapter r, boolean draw_outline) {
        // Null text and boxes narrower or shorter than 1 draw nothing.
        if (this.text == null || this.bounds == null || this.bounds.getWidth() < 1.0f || this.bounds.getHeight() < 1.0f) {
            return;
        }
        try {
            // Room left for text after 4 of padding on each side.
            float wrapWidth = this.bounds.getWidth() - 8.0f;
            r.getAlpha();
            float fontSize = this.style.opacity;
            // A stored wrap width within 10 of the new one is kept, so small resizes don't
            // re-wrap: stored 100 keeps 100 for a new 105, but a new 112 uses 112. An unset
            // maxWidth falls back to Integer.MAX_VALUE.
            WrappedText layout = this.getCachedLayout(this.text, this.wrapWidth > 0 && Math.abs((float)this.wrapWidth - wrapWidth) < 10.0f ? this.wrapWidth : (int)wrapWidth, this.maxWidth > 0 ? this.maxWidth : Integer.MAX_VALUE);
            // CENTER hands moveTo the left edge at the vertical center, then y minus half the text
            // height; ABOVE uses the bottom-left corner, then y minus the text height and 4; any
            // other value uses the top-left plus 4 and 4. Each branch then passes 4 and -3 in x.
            if (this.verticalPlacement == VerticalPlacement.CENTER) {
                r.moveTo(this.bounds.left, this.bounds.centerY());
                r.moveTo(0.0f, -0.5f * layout.getHeight());
                r.moveTo(4.0f, 0.0f);
                r.moveTo(-3.0f, 0.0f);
            } else if (this.verticalPlacement == VerticalPlacement.ABOVE) {
                r.moveTo(this.bounds.left, this.bounds.bottom);
                r.moveTo(0.0f, (float)(-4) - layout.getHeight());
                r.moveTo(4.0f, 0.0f);
                r.moveTo(-3.0f, 0.0f);
            } else {
                r.moveTo(this.bounds.left, this.bounds.top);
                r.moveTo(4.0f, 4.0f);
                r.moveTo(-3.0f, 0.0f);
            }
            // The outline pass draws the same layout with the shared style set to stroke, outline
            // color and strokeWidth/8, then restores all three so the fill pass below uses the
            // normal style.
            if (this.outlineColor != 0 && draw_outline) {
                int oldColor = this.style.layer;
                FillMode oldPaint = this.style.paint;
                float oldScale = this.style.scale;
                this.style.scale = this.strokeWidth / 8.0f;
                this.style.setPaint(FillMode.STROKE);
                this.style.setLayer(this.outlineColor);
                layout.draw(r);
                this.style.setLayer(oldColor);
                this.style.setPaint(oldPaint);
                this.style.scale = oldScale;
            }
            layout.draw(r);
            this.style.opacity = fontSize;
            r.startPath();
        }
        catch (Throwable ex) {
            Log.reportError("error drawing text", ex);
        }
    }

    private void clearLayout() {
        this.layout = null;
    }

    /**
     * Records width and maxWidth like getCachedLayout, but does not store the layout it returns.
     */
    private WrappedText createLayout(String text, int width, int maxWidth) {
        int align = Align.CENTER;
        if (this.horizontalAlignment == HorizontalAlignment.RIGHT) {
            align = Align.RIGHT;
        }
        this.wrapWidth = width;
        this.maxWidth = maxWidth;
        text.length();
        int defaultValue = DefaultConstants.DEFAULT_VALUE;
        return new WrappedText(text, this.style, width, align);
    }

    /**
     * The cache key is only width and maxWidth, so callers that change the text clear layout
     * first; LEFT maps to Align.CENTER and only RIGHT maps to Align.RIGHT.
     */
    private WrappedText getCachedLayout(String text, int width, int maxWidth) {
        if (width != this.wrapWidth || maxWidth != this.maxWidth) {
            this.layout = null;
        }
        if (this.layout == null) {
            int align = Align.CENTER;
            if (this.horizontalAlignment == HorizontalAlignment.RIGHT) {
                align = Align.RIGHT;
            }
            this.wrapWidth = width;
            this.maxWidth = maxWidth;
            text.length();
            int defaultValue = DefaultConstants.DEFAULT_VALUE;
            this.layout = new WrappedText(text, this.style, width, align);
        }
        return this.layout;
    }

    /**
     * Returns a copy, so callers cannot change the box without going through setBounds and leave a
     * stale layout.
     */
    public final FloatRect getBounds() {
        return new FloatRect(this.bounds);
    }

    /**
     * Equal bounds keep the cached layout; otherwise the values are copied into the existing
     * rectangle and the layout is dropped.
     */
    public final void setBounds(FloatRect newBounds) {
        if (this.bounds.equals(newBounds)) {
            return;
        }
        this.bounds.copyFrom(newBounds);
        this.layout = null;
    }

    /**
     * Wraps at the current box width and returns at least the box size and at least the text plus
     * 8: a 50 by 20 box with 70 by 30 text gives 78 by 38. Empty text returns the box size.
     */
    public final Size2 getPreferredSize() {
        if (this.text == null || this.text.length() == 0) {
            return new Size2(this.bounds.getWidth(), this.bounds.getHeight());
        }
        WrappedText layout = this.getCachedLayout(this.text, (int)this.bounds.getWidth(), (int)this.bounds.getWidth());
        float width = Math.max(this.bounds.getWidth(), layout.getWidth() + 8.0f);
        float height = Math.max(this.bounds.getHeight(), layout.getHeight() + 8.0f);
        return new Size2(width, height);
    }

    /**
     * Where the label sits along its connector; -1 leaves it to the layout.
     */
    public int position;

    /**
     * The methods below are aliases that forward to the main setters and getters; only their
     * argument shapes differ.
     */
    public final Size2 getSize() {
        return getPreferredSize();
    }

    public final Size2 getDefaultSize() {
        return getPreferredSize();
    }

    public final void setDefaultSize(String text, Size2 dim) {
        setTextWithSize(text, dim);
    }

    public final void setDefaultSize(String text, float width) {
        setTextWithinWidth(text, width);
    }

    public final void setColor(int textColor) {
        setTextColor(textColor);
    }

    public final void setCaption(String text) {
        setText(text);
    }

    public final void setCaption(String text, float width) {
        setTextWithinWidth(text, width);
    }

    public final void setText(String text, Size2 dim) {
        setTextWithSize(text, dim);
    }

    /**
     * setText drops the layout before setBounds, so the new text gets a new layout even when the
     * bounds are equal.
     */
    public final void setText(String text, FloatRect bounds) {
        setText(text);
        setBounds(bounds);
    }

    public void paint(PaintAdapter r, boolean drawOutline) {
        draw(r, drawOutline);
    }

    /**
     * Wraps the text within the minimum width and grows the box to hold it, never below min.
     */
    public final void fitText(String text, Size2 min) {
        setTextWithinWidth(text, min.width);
        growTo(min);
    }

    /**
     * Wraps the text at a width that gives the box about ratio times as much height as width,
     * never below min.
     */
    public final void fitTextProportionally(String text, float ratio, Size2 min) {
        // Empty text only sizes the box to min.
        if (text == null || text.length() == 0) {
            setTextWithSize(text, min);
            return;
        }
        WrappedText line = new WrappedText(text, this.style, Integer.MAX_VALUE, Align.LEFT);
        // Keeps the unwrapped text's area fixed: a 160 by 10 line with ratio 1 gives sqrt(1600) =
        // 40, plus 8 of padding = 48, unless min.width is larger.
        float width = (float) Math.sqrt(line.getWidth() * line.getHeight() / ratio) + 8.0f;
        setTextWithinWidth(text, Math.max(min.width, width));
        growTo(min);
    }

    /**
     * Keeps the top-left corner and only grows width and height to min; it never shrinks the box
     * and leaves the layout alone.
     */
    private void growTo(Size2 min) {
        this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left + Math.max(this.bounds.getWidth(), min.width), this.bounds.top + Math.max(this.bounds.getHeight(), min.height));
    }

    /**
     * Moves only the right edge and keeps the layout; getCachedLayout rebuilds once the width it
     * is given differs from the stored one, which for draw means a change of 10 or more.
     */
    public final void setWidth(float width) {
        this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left + width, this.bounds.bottom);
    }

    public final boolean hasText() {
        if (this.text != null && this.text.length() > 0) {
            return true;
        }
        return false;
    }

    public final void setText(String text) {
        this.text = text;
        this.layout = null;
    }

    private String getText() {
        return this.text;
    }

    /**
     * Estimates a wrap width as text length divided by fontSize, rounded to the nearest int (60
     * characters at 12 gives 5), raised to dim.width minus 8; the box then takes the laid-out
     * width plus 8 but dim.height plus 8, not the text height.
     */
    public final void setWrappedText(String text, float fontSize, Size2 dim) {
        // Empty or null text only sizes the box to dim.
        if (text == null || text.length() == 0) {
            this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left + dim.width, this.bounds.top + dim.height);
            this.text = text;
            this.layout = null;
            return;
        }
        float width = (float)((int)((float)text.length() / fontSize + 0.5f));
        width = Math.max(width, dim.width - 8.0f);
        // Cleared first because the cache key ignores the text, and this.text is only set after
        // the layout is built from the argument.
        this.layout = null;
        WrappedText layout = this.getCachedLayout(text, (int)width, (int)width);
        this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left + (layout.getWidth() + 8.0f), this.bounds.top + dim.height + 8.0f);
        this.text = text;
    }

    /**
     * Sizes the box to dim from its current top-left without measuring the text.
     */
    public final void setTextWithSize(String text, Size2 dim) {
        this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left + dim.width, this.bounds.top + dim.height);
        this.text = text;
        this.layout = null;
    }

    public final void setTextWithinWidth(String text, float width) {
        // Empty or null text collapses the box to zero size at its top-left.
        if (text == null || text.length() == 0) {
            this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left, this.bounds.top);
            this.text = text;
            this.layout = null;
            return;
        }
        text.length();
        int defaultValue = DefaultConstants.DEFAULT_VALUE;
        WrappedText layout = new WrappedText(text, this.style, Integer.MAX_VALUE, Align.LEFT);
        // Wraps at the natural width plus 6 unless that exceeds width minus 8: natural 50 in width
        // 100 gives min(56, 92) = 56 and one line, while natural 150 gives 92 and wraps.
        int fittedWidth = Math.min((int)(layout.getWidth() + 6.0f), (int)(width - 8.0f));
        // Cleared for the same reason as in setWrappedText: the new text would not otherwise
        // change the cache key.
        this.layout = null;
        layout = this.getCachedLayout(text, fittedWidth, fittedWidth);
        // The box becomes the laid-out text plus 4 of padding on each side.
        this.bounds.setBounds(this.bounds.left, this.bounds.top, this.bounds.left + (layout.getWidth() + 8.0f), this.bounds.top + (layout.getHeight() + 8.0f));
        this.text = text;
    }

    /**
     * An equal size keeps the layout; opacity is the field WrappedText reads as font size.
     */
    public final void setFontSize(int fontSize) {
        if (this.style.opacity == (float)fontSize) {
            return;
        }
        this.style.opacity = fontSize;
        this.layout = null;
    }

    /**
     * Switches to bold, style 1, at the given size; it is skipped only when the style is already
     * bold, not italic, and at that size.
     */
    public final void setBold(int fontSize) {
        if (this.style.cap.isBold() && !this.style.cap.isItalic() && this.style.opacity == (float)fontSize) {
            return;
        }
        this.style.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 1);
        this.style.opacity = fontSize;
        this.layout = null;
    }

    /**
     * Italic, style 2, always at size 9; it is skipped only when the style is already italic, not
     * bold, and at size 9.
     */
    public final void setItalic() {
        if (!this.style.cap.isBold()) {
            if (this.style.cap.isItalic()) {
                if (this.style.opacity == 9.0f) {
                    return;
                }
            }
        }
        this.style.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 2);
        this.style.opacity = 9.0f;
        this.layout = null;
    }

    /**
     * Bold and italic, style 3, always at size 9; it is skipped when all three already match.
     */
    private void setBoldItalic() {
        if (this.style.cap.isBold() && this.style.cap.isItalic() && this.style.opacity == 9.0f) {
            return;
        }
        this.style.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 3);
        this.style.opacity = 9.0f;
        this.layout = null;
    }

    /**
     * Only an actual change drops the layout.
     */
    public final void setHorizontalAlignment(int placement) {
        if (this.horizontalAlignment == placement) {
            return;
        }
        this.horizontalAlignment = placement;
        this.layout = null;
    }

    public final void setVerticalPlacement(int placement) {
        if (this.verticalPlacement == placement) {
            return;
        }
        this.verticalPlacement = placement;
        this.layout = null;
    }

    /**
     * No layout reset: the outline color is used only during draw.
     */
    public final void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    /**
     * The layout shares this style, so the new color shows on the next draw without a rebuild.
     */
    public final void setTextColor(int textColor) {
        this.style.setLayer(textColor);
    }

    private float getStrokeWidth() {
        return this.strokeWidth;
    }

    private void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }
}
