/*
 * Pairs a FontStyle with an int index; the constructor and all four accessors are private, so only
 * code inside this class can create, read or change an instance.
 */
package fentaro;

public final class FontSlot {
    private FontStyle font;
    private int index;


    private FontSlot(final FontStyle font, final int index) {

        this.index = index;
        this.font = font;
    }

    private FontStyle getFont() {
        return font;
    }

    private void setFont(FontStyle font) {
        this.font = font;
    }

    private int getIndex() {
        return index;
    }

    private void setIndex(int index) {
        this.index = index;
    }
}
