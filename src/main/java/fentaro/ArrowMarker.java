/*
 * Defines a 10 by 20 marker whose path is two groups of points separated by reset; the first stays
 * near x = 0 and reaches out to plus or minus width/4, the second spans x from -width/2 to
 * width/2; the anchor is (0, height).
 */
package fentaro;

public final class ArrowMarker
extends Marker {
    public ArrowMarker() {
        this.width = 10.0f;
        this.height = 20.0f;
    }

    @Override
    public final VectorPath createPath() {
        VectorPath p = super.createPath();
        // With the default 10 by 20 size, the first group starts at (0, 10.1) and reaches (±2.5,
        // 20); after reset, the second runs from (0, 10) through (±5, 10) and (±5, 0).
        p.setSize(0.0f, 0.1f + this.height / 2.0f);
        p.setOffset(0.0f, this.height / 2.0f);
        p.setOffset(-0.1f, this.height / 2.0f);
        p.setOffset(-this.width / 4.0f, this.height);
        p.setOffset(-0.1f, this.height / 2.0f);
        p.setOffset(0.0f, this.height / 2.0f);
        p.setOffset(0.1f, this.height / 2.0f);
        p.setOffset(this.width / 4.0f, this.height);
        p.setOffset(0.1f, this.height / 2.0f);
        p.setOffset(0.0f, this.height / 2.0f);
        p.reset();
        p.setSize(0.0f, this.height / 2.0f);
        p.setOffset(-this.width / 2.0f, this.height / 2.0f);
        p.setOffset(-this.width / 2.0f, 0.0f);
        p.setOffset(this.width / 2.0f, 0.0f);
        p.setOffset(this.width / 2.0f, this.height / 2.0f);
        p.setOffset(0.0f, this.height / 2.0f);
        return p;
    }

    @Override
    public final MutablePoint getAnchorPoint() {
        return new MutablePoint(0.0f, this.height);
    }
}
