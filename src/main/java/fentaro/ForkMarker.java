/*
 * Returns a 7 by 10 path through (-w/2, 0), (0, h) and (w/2, 0), which is (-3.5, 0), (0, 10),
 * (3.5, 0) by default; the anchor (0, h) is the middle point.
 */
package fentaro;

public final class ForkMarker
extends Marker {
    public ForkMarker() {
        this.width = 7.0f;
        this.height = 10.0f;
    }

    @Override
    public final VectorPath createPath() {
        VectorPath p = new VectorPath();
        VectorPath p2 = new VectorPath();
        p2.setSize(-this.width / 2.0f, 0.0f);
        p2.setOffset(0.0f, this.height);
        p2.setOffset(this.width / 2.0f, 0.0f);
        return p2;
    }

    @Override
    public final MutablePoint getAnchorPoint() {
        return new MutablePoint(0.0f, this.height);
    }
}
