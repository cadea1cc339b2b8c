/*
 * Lays out a string for drawing at a given font and wrap width. The text is first split at
 * hyphenation points with zero-width spaces, then handed with a Prism font to a LineLayout, and
 * draw writes the lines one by one through a PaintAdapter. The style is kept by reference and
 * passed to every drawString, so changes made to it after construction affect drawing. Width and
 * height come from the layout's visual bounds.
 */
package fentaro;

import com.sun.javafx.font.PGFont;
import com.sun.javafx.font.PrismFontFactory;
import com.sun.javafx.geom.RectBounds;
import com.sun.javafx.scene.text.TextLine;

import java.net.URL;
import java.util.StringTokenizer;

public final class WrappedText {
    private static String ZERO_WIDTH_SPACE = "\u200b";
    private String text;
    private RenderState style;
    private int alignment;
    private float wrapWidth;
    private LineLayout layout;
    /**
     * Shared by all instances and loaded once, by the first hyphenate call, from the classpath
     * resource pattern.txt.
     */
    private static Hyphenator hyphenator;

    public WrappedText(String text, DefaultKey style, int wrapWidth, int align) {
        this.text = WrappedText.hyphenate(text);
        this.style = style;
        this.wrapWidth = wrapWidth;
        this.layout = new LineLayout();
        String family = style.cap.family;
        float fontSize = style.opacity;
        boolean bold = false;
        boolean italic = false;
        // Style 1 is bold, 2 italic, 3 both; any other value gives a plain font.
        if (style.cap.style == 1) {
            bold = true;
        } else if (style.cap.style == 3) {
            bold = true;
            italic = true;
        } else if (style.cap.style == 2) {
            italic = true;
        }
        PGFont font = PrismFontFactory.getFontFactory().createFont(family, bold, italic, fontSize);
        this.layout.setContent(this.text, font);
        // Only CENTER and LEFT call setAlignment; any other align leaves the alignment field at 0.
        if (align == Align.CENTER) {
            this.layout.setAlignment(524288);
            this.alignment = 524288;
        } else if (align == Align.LEFT) {
            this.layout.setAlignment(262144);
            this.alignment = 262144;
        }
        this.layout.setWrapWidth((float)wrapWidth);
    }

    // Marks hyphenation points with zero-width spaces so lines can break inside words.
    private static String hyphenate(String text) {
        if (hyphenator == null) {
            URL resource = TextBox2.class.getClassLoader().getResource("pattern.txt");
            if (Hyphenator.instance == null) {
                Hyphenator.instance = new Hyphenator(resource);
            }
            hyphenator = Hyphenator.instance;
        }
        StringBuilder value = new StringBuilder();
        // Delimiters come back as tokens, so spaces and punctuation are kept. One-character tokens
        // are copied unchanged, and longer ones are rejoined from the hyphenator's parts with
        // zero-width spaces, so parts wrap and ping become wrap, a zero-width space, ping.
        StringTokenizer i = new StringTokenizer(text, " ,.;\t\n\r\f", true);
        while (i.hasMoreTokens()) {
            String word = i.nextToken();
            if (word.length() > 1) {
                StringBuilder sub = new StringBuilder();
                for (String part : hyphenator.hyphenate(word)) {
                    if (sub.length() > 0) {
                        sub.append(ZERO_WIDTH_SPACE);
                    }
                    sub.append(part);
                }
                value.append(sub);
                continue;
            }
            value.append(word);
        }
        return value.toString();
    }

    // Draws the lines from the last one upwards; a line broken at a hyphenation point gets a hyphen.
    public final void draw(PaintAdapter renderer) {
        // Starts at the total height and walks the lines from last to first, lowering y by each
        // line's height, so each line gets its own y.
        float y = this.layout.getVisualBounds(this.alignment).getHeight();
        TextLine[] lines = this.layout.getLines();
        int index = lines.length - 1;
        while (index >= 0) {
            TextLine line = lines[index];
            RectBounds bounds = line.getBounds();
            // Line starts and lengths index the hyphenated text, which is why this.text keeps the
            // zero-width spaces.
            String substring = this.text.substring(line.getStart(), line.getStart() + line.getLength());
            // A line that ends at a hyphenation point gets a visible hyphen; all zero-width spaces
            // are removed before drawing.
            if (substring.endsWith(ZERO_WIDTH_SPACE)) {
                substring = substring + "-";
            }
            float x = this.alignment == 524288 ? (this.wrapWidth - bounds.getWidth()) / 2.0f : 0.0f;
            renderer.drawString(substring.replaceAll(ZERO_WIDTH_SPACE, ""), x, y, this.style);
            y -= bounds.getHeight();
            --index;
        }
    }

    public final float getHeight() {
        return this.layout.getVisualBounds(this.alignment).getHeight();
    }

    public final float getWidth() {
        return this.layout.getVisualBounds(this.alignment).getWidth();
    }
}
