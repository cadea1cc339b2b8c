/*
 * A 6 by 6 marker: addCircle gets (0, height/2), the value width/2 and clockwise direction, so the
 * defaults pass (0, 3) and 3; the anchor is (0, height).
 */
package fentaro;

public final class DotMarker
extends Marker {
    public DotMarker() {
        this.width = 6.0f;
        this.height = 6.0f;
    }

    @Override
    public final VectorPath createPath() {
        VectorPath p = new VectorPath();
        p.addCircle(0.0f, this.height / 2.0f, this.width / 2.0f, RotationDirection.CW);
        return p;
    }

    @Override
    public final MutablePoint getAnchorPoint() {
        return new MutablePoint(0.0f, this.height);
    }
}
