/*
 * Works out where the center of a box of a given size may go. splitAround shrinks region by the
 * box size into freeSpace and grows each obstacle by the box size into blocked, both expressed in
 * whole grid cells. isPointFree then rejects points inside any blocked rectangle and, while
 * enabled, accepts only points inside freeSpace. isCovered reports that a region exists but the
 * box fits nowhere in it.
 */
package fentaro;

final class FreeRegion {

    private boolean getEnabled() {
        return enabled;
    }

    private void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The box size is taken in each direction separately: a dimension that does not fit collapses
     * freeSpace to the region's midline in that direction, and freeSpace becomes null only when
     * neither dimension fits.
     */
    final void splitAround(final Bounds3 box, final double grid) {

        final double halfWidth = box.width / 2.0;
        final double halfHeight = box.height / 2.0;

        if (region != null) {
            // Moving the origin by half the box keeps the center half a box away from each edge.
            // For example, region (0,0) 100x60 and box 20x10 give centers from (10,5) spanning
            // 80x50, before grid rounding.
            if (box.width <= region.width && box.height <= region.height) {

                this.freeSpace = inflate(new Bounds3(region.originX + halfWidth,
                                region.originY + halfHeight,
                                region.width - box.width,
                                region.height - box.height), grid, false);

            } else if (box.width <= region.width) {

                // The box is too tall, so the only center line is the region's horizontal middle,
                // with height 0.
                this.freeSpace = inflate(new Bounds3(region.originX + halfWidth,
                                region.originY + region.height / 2.0,
                                region.width - box.width,
                                0.0), grid, false);

            } else if (box.height <= region.height) {

                // The box is too wide, so the only center line is the region's vertical middle,
                // with width 0.
                this.freeSpace = inflate(new Bounds3(region.originX + region.width / 2.0,
                                region.originY + halfHeight,
                                0.0,
                                region.height - box.height), grid, false);
            } else {
                // Neither dimension fits, so isCovered now returns true.
                this.freeSpace = null;
            }
        }

        if (obstacles != null) {
            for (ListCursor cursor = obstacles.cursor(); cursor.hasCurrent();) {
                Bounds3 bounds5 = (Bounds3) cursor.current();
                // The obstacle is grown by half the box on every side, so any center inside the
                // grown rectangle would make the box overlap the obstacle. Each call appends these
                // rectangles to blocked.
                bounds5 = new Bounds3(bounds5.originX - halfWidth, bounds5.originY - halfHeight, bounds5.width + box.width, bounds5.height + box.height);
                this.blocked.add(inflate(bounds5, grid, true));
                cursor.advance();
            }

        }

    }

    /**
     * Converts to grid cells. enlarge rounds outward (floor origin, ceil size plus one), and
     * otherwise rounds inward (ceil origin, floor size minus one, at least 1). With grid 10 and
     * box (5,5,20,20), enlarge gives (0,0,3,3) and shrink gives (1,1,1,1).
     */
    private static Bounds3 inflate(final Bounds3 box, final double grid, final boolean enlarge) {

        if (enlarge) {
            return new Bounds3((int) Math.floor(box.originX / grid),
                            (int) Math.floor(box.originY / grid),
                            (int) Math.ceil(box.width / grid) + 1,
                            (int) Math.ceil(box.height / grid) + 1);

        } else {
            return new Bounds3((int) Math.ceil(box.originX / grid),
                            (int) Math.ceil(box.originY / grid),
                            Math.max(1, (int) Math.floor(box.width / grid) - 1),
                            Math.max(1, (int) Math.floor(box.height / grid) - 1));
        }
    }

    final boolean isCovered() {
        return region != null && freeSpace == null;
    }

    /**
     * Returns the freeSpace diagonal rounded up, for example 5 for a 3x4 space. It returns
     * Integer.MAX_VALUE when there is no freeSpace.
     */
    private int diagonalLength() {
        if (freeSpace != null) {
            return (int) Math.ceil(Math.sqrt(freeSpace.width * freeSpace.width + freeSpace.height * freeSpace.height));
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Blocked rectangles are checked first and always take effect. freeSpace limits the answer
     * only while enabled is true and freeSpace is not null.
     */
    private boolean isPointFree(final Point pos) {
        if (blocked != null) {
            final ListCursor blockedCursor = blocked.cursor();
            while (blockedCursor.hasCurrent()) {
                if (containsPoint((Bounds3) blockedCursor.current(), pos)) {
                    return false;
                }
                blockedCursor.advance();
            }
        }

        if (enabled && freeSpace != null) {
            return containsPoint(freeSpace, pos);
        } else {
            return true;
        }
    }

    /**
     * The test is inclusive on all four sides. Bounds (1,1,1,1) contain (1,1) and (2,2) but not
     * (3,2).
     */
    static boolean containsPoint(final Bounds3 bounds, final Point point) {

        return point.x >= bounds.originX && point.x - bounds.originX <= bounds.width
                && point.y >= bounds.originY && point.y - bounds.originY <= bounds.height;

    }

    /**
     * While region is null, splitAround leaves freeSpace untouched and isCovered returns false.
     */
    public Bounds3 region = null;
    /**
     * Each entry is cast to Bounds3 in splitAround, so the list may hold only Bounds3 values.
     */
    public LinkedNodeList obstacles = new LinkedNodeList();
    public boolean complete = false;

    LinkedNodeList blocked = new LinkedNodeList();
    Bounds3 freeSpace = null;

    /**
     * When false, isPointFree ignores freeSpace and checks only blocked.
     */
    boolean enabled = true;

}
