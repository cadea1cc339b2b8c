/*
 * A 5 by 10 path from (-width/2, height/2) to (width/2, height); the constructor sets fill color
 * 0, and the class keeps Marker's anchor (0, 0).
 */
package fentaro;

public final class SlashMarker
extends Marker {
    public SlashMarker() {
        this.width = 5.0f;
        this.height = 10.0f;
        this.setFillColor(0);
    }

    @Override
    public final VectorPath createPath() {
        VectorPath p = new VectorPath();
        p.setSize(-this.width / 2.0f, this.height / 2.0f);
        p.setOffset(this.width / 2.0f, this.height);
        return p;
    }

    private static MutablePoint getOriginPoint() {
        return new MutablePoint(0.0f, 0.0f);
    }
}
