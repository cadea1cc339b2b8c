/*
 * Keeps four edge values as a path segment that adds nothing to a PathSink and never starts a
 * subpath. transform and scale change the values in place, and copy returns a separate instance
 * with the same values.
 */
package fentaro;

public final class Insets3 extends PathSegment {
    private float left;
    private float top;
    private float right;
    private float bottom;

    private Insets3(final float left, final float top, final float right, final float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
    @Override
    public final void transform(Matrix matrix) {
        if (matrix == null) {
            return;
        }
        // (left, top) and (right, bottom) go through the matrix as two points, so a translation
        // shifts them as coordinates rather than as distances.
        final float[] scratch = {this.left, this.top, this.right, this.bottom};
        matrix.transformPoints(scratch);
        this.left = scratch[0];
        this.top = scratch[1];
        this.right = scratch[2];
        this.bottom = scratch[3];
    }

    @Override
    public final void scale(float factor) {
        this.left *= factor;
        this.right *= factor;
        this.top *= factor;
        this.bottom *= factor;
    }

    private Insets3 duplicate() { return new Insets3(this.left, this.top, this.right, this.bottom); }
    @Override
    public final void addTo(PathSink builder) {
    }

    @Override
    public final boolean startsNewSubpath() {
        return false;
    }

    @Override
    public final PathSegment copy() {
        return new Insets3(this.left, this.top, this.right, this.bottom);
    }
}
