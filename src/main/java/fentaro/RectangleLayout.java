/*
 * Holds a mutable axis-aligned rectangle, given by its minimum corner x, y and its width and
 * height, all zero by default. GraphAdapter and CachedGraph use it both for copied node bounds and
 * for the empty defaults their getters create.
 */
package fentaro;

public final class RectangleLayout implements Bounds4 {
    protected double x;
    protected double y;
    protected double width;
    protected double height;

    public RectangleLayout() {
        super();
    }

    public RectangleLayout(final Bounds4 bounds4) {
        // Copies the four values once, so later changes to either rectangle do not affect the
        // other.
        this(bounds4.getX(), bounds4.getY(), bounds4.getWidth(), bounds4.getHeight());
    }

    public RectangleLayout(final double x, final double y, final double width, final double height) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    private RectangleLayout(final Point point, final Size size) {
        this(point.x, point.y, size.width, size.height);
    }

    @Override
    public final void setLocation(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Keeps the current size and moves the corner, so set the size first. For example, width 10
     * and height 4 centred on (5, 5) give x = 0 and y = 3.
     */
    public final void setCenter(final double centerX, final double centerY) {
        this.x = centerX - this.width / 2.0;
        this.y = centerY - this.height / 2.0;
    }

    @Override
    public final void setSize(final double width, final double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final double getHeight() {
        return this.height;
    }

    @Override
    public final double getWidth() {
        return this.width;
    }

    @Override
    public final double getX() {
        return this.x;
    }

    @Override
    public final double getY() {
        return this.y;
    }

}
