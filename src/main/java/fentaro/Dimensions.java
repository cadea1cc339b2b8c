/*
 * Holds an immutable integer width and height; the private getters just return the public fields.
 */
package fentaro;

public final class Dimensions extends PairBase {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
    private int getHeight() { return height; }

    private int getWidth() {
        return width;
    }
}
