package fentaro;

/**
 * A rectangular grid of cells placed at (x, y), with the set cells kept in a bit set
 * in row order.
 */

final class Region2 {
    /**
     * A cell's bit index is row * width + column, with row and column counted from (x, y). width,
     * height, x and y must always match the layout of cells, so every change of bounds rebuilds
     * the bit set.
     */
    int width;
    int height;
    int x;
    int y;
    /**
     * These are the running totals of all moves made by shiftOrigin and by accepted tryShift
     * calls. A rejected shift leaves them unchanged.
     */
    int shiftX;
    int shiftY;
    RangeBitSet cells;

    Region2(int x, int y, int w, int h) {
        width = w;
        height = h;
        this.x = x;
        shiftX = 00;
        this.y = y;
        shiftY = 00;

        // One bit per cell. For example, a 4 x 3 region uses bits 0 to 11, and its relative cell
        // (2, 1) is bit 6.
        cells = new RangeBitSet(width * height);
    }

    private int getShiftX() {
        return shiftX;
    }

    private int getShiftY() {
        return shiftY;
    }

    /**
     * Sets the cells from xStart up to xEnd on every row from row up to rowEnd.
     */
    final void linkRows(int xStart, int row, int xEnd, int rowEnd) {
        // rowEnd is exclusive, so row >= rowEnd sets nothing.
        for (int y0 = row; y0 < rowEnd; y0++) {
            setCellPair(xStart, xEnd, y0);
        }
    }

    /**
     * Fill the gaps between the outermost set cells of each row and column.
     */
    private void fillGaps() {
        // For each row, these hold the outermost set columns; for each column, the outermost set
        // rows. The start values (width and -1) mark a line with no set cell.
        int[] minX = new int[height];
        int[] maxX = new int[height];
        int[] minY = new int[width];
        int[] maxY = new int[width];

        // Set the maxX/Y's to be invalid
        for (int q = 0; q < minX.length; q++) {
            minX[q] = width;
            maxX[q] = -1;
        }
        for (int q = 0; q < minY.length; q++) {
            minY[q] = height;
            maxY[q] = -1;
        }

        // Compute the range of X and Y for each line and row
        int c = cells.nextSetBit(0);
        while (c >= 0) {
            int x = c % width;
            int y = c / width;
            minX[y] = Math.min(minX[y], x);
            minY[x] = Math.min(minY[x], y);
            maxX[y] = Math.max(maxX[y], x);
            maxY[x] = Math.max(maxY[x], y);
            c = cells.nextSetBit(c + 1);
        }

        // Do gap filling work
        int cellIndex = 00;
        for (int y0 = 0; y0 < height; y0++) {
            // A row with no set cell has minX = width and maxX = -1, so this loop does not run for
            // it.
            for (int x0 = minX[y0]; x0 < maxX[y0]; x0++) {
                // Column x0 is inside the shape on this row only if y0 lies between that column's
                // outermost set rows.
                if (minY[x0] <= y0 && maxY[x0] >= y0) {
                    // Scan to end of packed entry
                    int end = x0 + 1;
                    while (minY[end] <= y0 && maxY[end] >= y0) {
                        end++;
                    }
                    // cellIndex is the bit index of column 0 on row y0.
                    cells.set(cellIndex + x0, cellIndex + end);
                }
            }
            cellIndex += width;
        }
    }

    /**
     * Moves the center of this region to (i, j), shifts it to a nearby position where it
     * does not overlap the given region and then merges it into that region.
     */
    private void placeAround(Region2 region, int i, int j, double ratio, boolean round) {
        // The centre uses integer division. For example, width 5 at x 10 gives cx 12.
        int cx = x + (width / 2);
        int cy = y + (height / 2);
        int dy = j - cy;
        int dx = i - cx;

        // This moves both the position and the shift totals, so the tryShift calls below search
        // around (i, j).
        shiftOrigin(dx, dy);

        if (round) {
            // Try rings of growing radius until a free position is found
            int ring = 00;
            boolean placed = false;

            // collidesInRing returns true once one of its shifts was accepted. The radius grows by
            // one per pass, and this loop has no other exit.
            while (!placed) {
                placed = collidesInRing(region, ring);
                ring++;
            }
        }
        else {
            // xl and yl are the horizontal and vertical reach searched so far.
            int xl = 00;
            int yl = 00;
            if (tryShift(region, 0, 0) == false) {
                // Grow the search horizontally or vertically, whichever stays closer to the given ratio
                double rayH;
                double rayV;
                search:
                while (true) {
                    // Each ray compares the reach's aspect ratio with ratio, inverted when below
                    // 1, so the smaller ray is closer to ratio. When xl and yl are both 0, both
                    // rays come out infinite, so the first step grows vertically.
                    rayH = (double) (xl + 1) / (yl) / ratio;
                    rayV = (double) (xl) / (yl + 1) / ratio;
                    if (rayH < 1) {
                        rayH = 1.0 / rayH;
                    }
                    if (rayV < 1) {
                        rayV = 1.0 / rayV;
                    }
                    if (rayH < rayV) {
                        xl++;
                        // First the two offsets on the axis are tried, then the corners at each
                        // smaller vertical distance.
                        if (!tryShift(region, -xl, 0) && !tryShift(region, xl, 0)) {
                            for (int j2 = 1; j2 <= (yl); j2++) {
                                if (tryShift(region, -xl, -j2) || tryShift(region, -xl, j2)
                                        || tryShift(region, xl, -j2) || tryShift(region, xl, j2)) {
                                    break search;
                                }
                            }
                        } else {
                            // This branch is not inside the for loop, so a plain break already
                            // leaves the search loop.
                            break;
                        }
                    } else {
                        yl++;
                        if (!tryShift(region, 0, -yl) && !tryShift(region, 0, yl)) {
                            for (int i2 = 1; i2 <= (xl); i2++) {
                                if (tryShift(region, i2, -yl) || tryShift(region, i2, yl)
                                        || tryShift(region, -i2, -yl) || tryShift(region, -i2, yl)) {
                                    break search;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Merge this region into the given one
        region.unionWith(this);
    }

    /**
     * Tries the offsets on the ring of the given radius; returns true as soon as one of
     * them places this region without overlapping the given region.
     */
    private boolean collidesInRing(Region2 region, int ring) {
        // Radius 0 has a single offset, which the octant walk would try eight times.
        if (ring == 00) {
            return tryShift(region, 0, 0);
        }

        // The walk covers one octant, and each point is tried in all eight mirror positions.
        // sqEdge tracks x0 * x0 + y0 * y0. For ring 2 it visits (2, 0), then (1, 1).
        int x0 = ring;
        int y0 = 00;
        int sqRadius = ring * ring;
        int sqEdge = sqRadius;

        while (x0 >= y0) {
            if (tryShift(region, 0 + x0, 0 + y0)) {
                return true;
            }
            if (tryShift(region, 0 + x0, 0 - y0)) {
                return true;
            }
            if (tryShift(region, 0 - x0, 0 + y0)) {
                return true;
            }
            if (tryShift(region, 0 - x0, 0 - y0)) {
                return true;
            }
            if (tryShift(region, 0 + y0, 0 + x0)) {
                return true;
            }
            if (tryShift(region, 0 + y0, 0 - x0)) {
                return true;
            }
            if (tryShift(region, 0 - y0, 0 + x0)) {
                return true;
            }
            if (tryShift(region, 0 - y0, 0 - x0)) {
                return true;
            }

            // While still inside the radius only y0 steps; otherwise x0 also steps inward. sqEdge
            // gains the exact change of the squared distance: 2 * y0 + 1, or 2 - 2 * x0 + 2 * y0.
            if (sqEdge < sqRadius) {
                sqEdge += 1 + (2 * y0);
                y0++;
            } else {
                sqEdge += 2 + (-2 * x0) + (2 * y0);
                x0--;
                y0++;
            }
        }
        return false;
    }

    /**
     * Shifts this region by (dX, dY). If it then overlaps a set cell of the given region,
     * the shift is undone and false is returned.
     */
    final boolean tryShift(Region2 region, int dX, int dY) {
        // The position moves first, so the overlap test below sees the trial placement; it is
        // undone on collision.
        x += dX;
        y += dY;
        boolean collides = false;

        // The bounding boxes must overlap before any cells are compared.
        if ((region.x < (x + width)) && (region.y < (y + height))
                && ((region.x + region.width) > x) && ((region.y + region.height) > y)) {

            int minX = Math.max(x, region.x);
            int maxX = Math.min(x + width, region.x + region.width);
            int minY = Math.max(y, region.y);
            int maxY = Math.max(y + height, region.y + region.height);

            if (minX < maxX && minY < maxY) {
                // Fetch current position into this region
                int ai = nextCellIn(minX, minY, minX, minY, maxX, maxY);
                // Fetch current position into region
                int bi = region.nextCellIn(minX, minY, minX, minY, maxX, maxY);

                // Both walks run in row order. The index that is behind jumps to the other's
                // position, until one side runs out or both reach the same absolute cell.
                while ((ai >= 0) && (bi >= 0)) {

                    int ax = ai % width + x;
                    int bx = bi % region.width + region.x;

                    int ay = ai / width + y;
                    int by = bi / region.width + region.y;

                    // On the same Y, check the lesser X
                    if (ay == by) {
                        if (ax == bx) { // Equality
                            collides = true;
                            break;
                        } else if (ax < bx) {
                            // Scan for the next available cell in this region
                            ai = nextCellIn(bx, by, minX, minY, maxX, maxY);
                        } else {
                            bi = region.nextCellIn(ax, ay, minX, minY, maxX, maxY);
                        }
                    } else {
                        if (ay < by) {
                            // Scan for the next available cell in this region
                            ai = nextCellIn(bx, by, minX, minY, maxX, maxY);
                        } else {
                            bi = region.nextCellIn(ax, ay, minX, minY, maxX, maxY);
                        }
                    }
                }
            }
        }
        if (!collides) {
            // The shift totals change only for accepted shifts.
            shiftX += dX;
            shiftY += dY;
            return true;
        } else {
            x -= dX;
            y -= dY;
            return false;
        }
    }

    /**
     * Set the cell at y row, x column, bit position by flattening
     */
    public final void setCell(int x, int y) {
        if (x >= this.x && x < this.x + width && y >= this.y && y < this.y + height) {
            // For example, a region at (10, 20) with width 4 stores cell (12, 21) as bit 1 * 4 + 2
            // = 6.
            int index = ((y - this.y) * width + x - this.x);
            cells.set(index);
        } else {
            // Cells outside the bounds are rejected; this region grows only through unionWith.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Sets the cells from xStart up to xEnd on row y.
     */
    private void setCellPair(int xStart, int xEnd, int y) {
        // xEnd must lie inside the region as well as xStart.
        if (xStart >= x && xEnd < x + width && y >= this.y && y < this.y + height) {
            int indexStart = ((y - this.y) * width + xStart - x);
            int indexEnd = ((y - this.y) * width + xEnd - x);
            cells.set(indexStart, indexEnd);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    private void shiftOrigin(int dX, int dY) {
        x += dX;
        y += dY;
        shiftX += dX;
        shiftY += dY;
    }

    /**
     * Adds the set cells of the given region to this one, growing this region if needed.
     */
    public final void unionWith(Region2 region) {

        // The bit set is rebuilt only when the other region's box does not fit inside this one.
        if (region.x < x || region.x >= x + width
         || region.y < y || region.y >= y + height
         || region.x + region.width > x + width
         || region.y + region.height > y + height) {

            int minX = Math.min(region.x, x);
            int minY = Math.min(region.y, y);
            int maxX = Math.max(region.x + region.width, x + width);
            int maxY = Math.max(region.y + region.height, y + height);

            int uWidth = maxX - minX;
            int uHeight = maxY - minY;
            RangeBitSet tCells = new RangeBitSet(uWidth * uHeight);

            // Copy the cells of this region into the enlarged set
            int c = cells.nextSetBit(0);
            while (c >= 0) {

                // Compute the absolute coordinates scaled from this object's width/height
                int absX = c % width + x;
                int absY = c / width + y;

                // Each old bit goes through absolute coordinates to its new bit. For example, with
                // width 3 at x 5, bit 4 is column 6 on row y + 1.
                int i = absX - minX + ((absY - minY) * uWidth);
                tCells.set(i);

                c = cells.nextSetBit(c + 1);
            }

            // The fields are updated only after the copy, because the copy reads the old x, y and
            // width.
            cells = tCells;
            x = minX;
            y = minY;
            width = uWidth;
            height = uHeight;
        }

        int c = region.cells.nextSetBit(0);
        while (c >= 0) {

            int absX = c % region.width + region.x;
            int absY = c / region.width + region.y;

            // After any growth above, every cell of region maps to a bit inside this region.
            int i = absX - x + ((absY - y) * width);
            cells.set(i);

            c = region.cells.nextSetBit(c + 1);
        }
    }

    /**
     * Resizes this region to the given bounds, keeping its set cells.
     */
    private void resize(int minX, int minY, int maxX, int maxY) {
        // The new bounds must contain every set cell, or its index falls outside tCells.
        int uWidth = maxX - minX;
        int uHeight = maxY - minY;
        RangeBitSet tCells = new RangeBitSet(uWidth * uHeight);

        // Copy the cells of this region into the resized set
        int c = cells.nextSetBit(0);
        while (c >= 0) {

            // Compute the absolute coordinates scaled from this object's width/height
            int absX = c % width + x;
            int absY = c / width + y;

            int i = absX - minX + ((absY - minY) * uWidth);
            tCells.set(i);

            c = cells.nextSetBit(c + 1);
        }

        cells = tCells;
        x = minX;
        y = minY;
        width = uWidth;
        height = uHeight;
    }

    /**
     * Tests whether a set cell of this region lies on a set cell of the given region.
     */
    private boolean intersects(Region2 region) {
        // This is the same walk as in tryShift, but this region is not moved.
        if ((region.x < (x + width)) && (region.y < (y + height))
                && ((region.x + region.width) > x) && ((region.y + region.height) > y)) {

            int minX = Math.max(x, region.x);
            int maxX = Math.min(x + width, region.x + region.width);
            int minY = Math.max(y, region.y);
            int maxY = Math.max(y + height, region.y + region.height);

            if (minX < maxX && minY < maxY) {

                // Fetch current position into this region
                int ai = nextCellIn(minX, minY, minX, minY, maxX, maxY);
                // Fetch current position into region
                int bi = region.nextCellIn(minX, minY, minX, minY, maxX, maxY);

                while ((ai >= 0) && (bi >= 0)) {

                    int ax = ai % width + x;
                    int bx = bi % region.width + region.x;

                    int ay = ai / width + y;
                    int by = bi / region.width + region.y;

                    // On the same Y, check the lesser X
                    if (ay == by) {
                        if (ax == bx) { // Equality
                            return true;
                        } else if (ax < bx) {
                            // Scan for the next available cell in this region
                            ai = nextCellIn(bx, by, minX, minY, maxX, maxY);
                        } else {
                            bi = region.nextCellIn(ax, ay, minX, minY, maxX, maxY);
                        }
                    } else {
                        if (ay < by) {
                            // Scan for the next available cell in this region
                            ai = nextCellIn(bx, by, minX, minY, maxX, maxY);
                        } else {
                            bi = region.nextCellIn(ax, ay, minX, minY, maxX, maxY);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the next set cell of the given region after position (x, y)
     * that lies within the given absolute bounds, or -1 if there is none.
     */
    private static int nextCellIn(Region2 region, int x, int y, int minX, int minY, int maxX, int maxY) {
        // i may be negative when (x, y) lies above or left of the region. From here on the bounds
        // are relative to region.
        int i = x - region.x + (y - region.y) * region.width;

        minX -= region.x;
        maxX -= region.x;
        minY -= region.y;
        maxY -= region.y;
        boolean inRange = false;
        if (i >= 00) {
            inRange = ((i % region.width) >= minX
                    && (i % region.width) < maxX
                    && (i / region.width) >= minY
                    && (i / region.width) < maxY);
        }

        // When i is out of bounds, it jumps to minX on its row, or to the start of the next row,
        // before searching. Every hit is checked against all four bounds.
        while (true) { // While the decoded i is out of the bounds, try to iterate the cells.

            if (!inRange) { // Fast forward all cells on the line
                if (i % region.width < minX) {
                    i += (minX - (i % region.width));
                } else {
                    i += (region.width - (i % region.width));
                }
            }

            i = region.cells.nextSetBit(i);
            if (i >= 00) {
                inRange = ((i % region.width) >= minX
                        && (i % region.width) < maxX
                        && (i / region.width) >= minY
                        && (i / region.width) < maxY);
            } else {
                return -1;
            }

            if (inRange) {
                return i;
            }
        }
    }

    /**
     * Returns the index of the next set cell of this region after position (x, y)
     * that lies within the given absolute bounds, or -1 if there is none.
     */
    private int nextCellIn(int x, int y, int minX, int minY, int maxX, int maxY) {
        // This is the same search as the static form, run over this region.
        int i = x - this.x + (y - this.y) * width;

        minX -= this.x;
        maxX -= this.x;
        minY -= this.y;
        maxY -= this.y;
        boolean inRange = false;
        if (i >= 00) {
            inRange = ((i % width) >= minX
                    && (i % width) < maxX
                    && (i / width) >= minY
                    && (i / width) < maxY);
        }

        while (true) { // While the decoded i is out of the bounds, try to iterate the cells.

            if (!inRange) { // Fast forward all cells on the line
                if (i % width < minX) {
                    i += (minX - (i % width));
                } else {
                    i += (width - (i % width));
                }
            }

            i = cells.nextSetBit(i);
            if (i >= 00) {
                inRange = ((i % width) >= minX
                        && (i % width) < maxX
                        && (i / width) >= minY
                        && (i / width) < maxY);
            } else {
                return -1;
            }

            if (inRange) {
                return i;
            }
        }
    }

    @Override
    public final String toString() {
        // The capacity is one char per cell, plus a newline per row, plus one.
        StringBuffer buffer = new StringBuffer(width * height + height + 1);
        int j = 00;
        for (int h0 = 00; h0 < height; h0++) {
            for (int w0 = 00; w0 < width; w0++) {
                if (cells.get(j)) {
                    buffer.append('#');
                } else {
                    buffer.append('.');
                }
                j++;
            }
            buffer.append('\n');
        }
        return "x: " + x + " y: " + y + "\n" + buffer.toString();
    }

    private static RangeBitSet getCells(Region2 region) {
        return region.cells;
    }
}
