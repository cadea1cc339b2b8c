/*
 * A 5 by 10 path through (0, h), (-w/2, h), (0, 0), (w/2, h) and back to (0, h), then reset; the
 * defaults put the apex at (0, 0) and the base at y = 10, where the anchor (0, h) lies.
 */
package fentaro;

public final class TriangleDownMarker
extends Marker {
    public TriangleDownMarker() {
        this.width = 5.0f;
        this.height = 10.0f;
    }

    @Override
    public final VectorPath createPath() {
        VectorPath p = new VectorPath();
        p.setSize(0.0f, this.height);
        p.setOffset(-this.width / 2.0f, this.height);
        p.setOffset(0.0f, 0.0f);
        p.setOffset(this.width / 2.0f, this.height);
        p.setOffset(0.0f, this.height);
        p.reset();
        return p;
    }

    @Override
    public final MutablePoint getAnchorPoint() {
        return new MutablePoint(0.0f, this.height);
    }
}
