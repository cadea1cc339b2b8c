/*
 * A 6 by 6 path from two three-point groups: (-w/2, h/2), (0, 0), (w/2, h/2), then the same points
 * moved by h/2 in y, ending at (w/2, h), so by default y runs from 0 to 6; the anchor is (0, h).
 */
package fentaro;

public final class TriangleUpMarker
extends Marker {
    public TriangleUpMarker() {
        this.width = 6.0f;
        this.height = 6.0f;
    }

    @Override
    public final VectorPath createPath() {
        VectorPath p = new VectorPath();
        p.setSize(-this.width / 2.0f, this.height / 2.0f);
        p.setOffset(0.0f, 0.0f);
        p.setOffset(this.width / 2.0f, this.height / 2.0f);
        p.setSize(-this.width / 2.0f, this.height);
        p.setOffset(0.0f, this.height / 2.0f);
        p.setOffset(this.width / 2.0f, this.height);
        return p;
    }

    @Override
    public final MutablePoint getAnchorPoint() {
        return new MutablePoint(0.0f, this.height);
    }
}
