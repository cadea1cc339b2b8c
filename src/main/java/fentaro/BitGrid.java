/*
 * Holds a rectangular bitmap of occupied cells placed at a movable origin on a shared integer
 * grid, and places one such bitmap beside another without overlap. Cell (x, y) maps to bit (y -
 * originY) * width + (x - originX). translate moves the origin and the anchor together, while the
 * probing methods shift the origin for a trial and commit to the anchor only on success. tryPlace
 * and findContact centre the grid on a target, then probe rings of growing radius through tryRing
 * and tryPosition, which test collisions exactly with tryTranslate or by counting overlapping
 * cells. absorb merges a placed grid into the receiver and grows its bitmap when needed.
 */
package fentaro;

import java.util.Comparator;

final class BitGrid {
    int width;
    int height;
    /**
     * Grid coordinates of the bitmap's top-left cell; every coordinate-to-index conversion
     * subtracts these, so they must move with each translation.
     */
    int originX;
    int originY;
    /**
     * Start at 0 and change only when a move is committed, so after a search they hold the total
     * offset applied; absorb and resize change the origin without touching these.
     */
    int anchorX;
    int anchorY;
    /**
     * One bit per cell in row-major order, width * height bits; replaced wholesale when absorb or
     * resize changes the bounds.
     */
    IterableBitSet bits;
    /**
     * Smallest overlap count seen by tryPosition during a rough search, with the offset (bestDx,
     * bestDy) that produced it; tryPlace and findContact reset them and apply the offset when no
     * ring position is free.
     */
    private int bestOverlap;
    private int bestDx;
    private int bestDy;
    /**
     * Supplies the budget check, searchRange and cellSize used by findContact, and is handed to
     * DistanceComparator2.
     */
    final Board owner;

    /**
     * Starts with an all-clear bitmap of w * h bits, its top-left at (x, y) and a zero anchor; for
     * example w = 4, h = 3 gives 12 bits, and cell (x + 1, y + 2) is bit 9.
     */
    BitGrid(Board b, int x, int y, int w, int h) {
        this.owner = b;
        this.width = w;
        this.height = h;
        this.originX = x;
        this.anchorX = 0;
        this.originY = y;
        this.anchorY = 0;
        this.bits = new IterableBitSet(w * h);
    }

    private int getAnchorX() {
        return this.anchorX;
    }

    private int getAnchorY() {
        return this.anchorY;
    }

    /**
     * For each row from srcY up to but not including endY, checks the columns and the row against
     * the grid bounds, converts dstX and srcX to bit indices in that row and passes the pair to
     * the two-argument set of bits. Throws IndexOutOfBoundsException at the first row that fails
     * the check, after earlier rows were already written.
     */
    final void copyBits(int dstX, int srcY, int srcX, int endY) {
        for (; srcY < endY; srcY++) {
            int dstY = srcY;
            int sX = srcX;
            int dX = dstX;
            BitGrid bitGrid = this;
            if (dX < bitGrid.originX || sX >= bitGrid.originX + bitGrid.width ||
                dstY < bitGrid.originY || dstY >= bitGrid.originY + bitGrid.height) {
                throw new IndexOutOfBoundsException();
            }
            // Example: originX = 10, originY = 5, width = 8, row 7, column 12 gives (7 - 5) * 8 +
            // 12 - 10 = 18.
            int n = (dstY - bitGrid.originY) * bitGrid.width + dX - bitGrid.originX;
            int n2 = (dstY - bitGrid.originY) * bitGrid.width + sX - bitGrid.originX;
            bitGrid.bits.set(n, n2);
        }
    }

    /**
     * Records the leftmost and rightmost set column of each row and the topmost and bottommost set
     * row of each column. Then, in each row, every column between the row's extremes whose own
     * vertical extent covers the row starts a run across the following covering columns, and that
     * run is passed to the two-argument set. Cells end up set where they lie between set cells
     * both horizontally and vertically.
     */
    private void fillHoles() {
        int[] minX = new int[this.height];
        int[] maxX = new int[this.height];
        int[] minY = new int[this.width];
        int[] maxY = new int[this.width];
        int i = 0;
        while (i < minX.length) {
            // Sentinels: min starts past any valid index and max at -1, so a row with no set bit
            // keeps minX > maxX and the span loop below skips it.
            minX[i] = this.width;
            maxX[i] = -1;
            ++i;
        }
        i = 0;
        while (i < minY.length) {
            minY[i] = this.height;
            maxY[i] = -1;
            ++i;
        }
        for (i = this.bits.nextSetBit(0); i >= 0; i = this.bits.nextSetBit(i + 1)) {
            // Row-major decode; bit 13 with width 5 is column 3, row 2.
            int col = i % this.width;
            int row = i / this.width;
            minX[row] = Math.min(minX[row], col);
            minY[col] = Math.min(minY[col], row);
            maxX[row] = Math.max(maxX[row], col);
            maxY[col] = Math.max(maxY[col], row);
        }
        int base = 0;
        int row = 0;
        while (row < this.height) {
            int col = minX[row];
            while (col < maxX[row]) {
                // A column covers this row only when the row lies between that column's topmost
                // and bottommost set cells.
                if (minY[col] <= row && maxY[col] >= row) {
                    int c2 = col + 1;
                    while (minY[c2] <= row && maxY[c2] >= row) {
                        ++c2;
                    }
                    // base equals row * width, the index of this row's first bit; c2 is the first
                    // column after the run of covering columns.
                    this.bits.set(base + col, base + c2);
                }
                ++col;
            }
            base += this.width;
            ++row;
        }
    }

    /**
     * Centres this grid on (x, y), searches outward for an offset where it does not collide with
     * trial, then merges it into trial. The non-incremental mode grows a rectangle of half-width
     * layerX and half-height layerY, each pass widening whichever side keeps the aspect ratio
     * nearer to variance and testing the new edge from its centre line outward. The incremental
     * mode tries whole rings of radius 0, 1, 2, ... with tryRing. Neither loop has a cap, so each
     * ends only when a free offset is found.
     */
    private void placeSpiral(BitGrid trial, int x, int y, double variance, boolean incremental) {
        // Moves the centre (originX + width / 2, originY + height / 2) onto (x, y); for example
        // originX = 0, width = 6, x = 10 shifts by 10 - 3 = 7.
        this.translate(x - (this.originX + this.width / 2), y - (this.originY + this.height / 2));
        if (!incremental) {
            int layerX = 0;
            int layerY = 0;
            if (this.tryTranslate(trial, 0, 0)) {
                trial.absorb(this);
                return;
            }
            search:
            do {
                // Aspect ratios after widening horizontally (va) or vertically (vb), divided by
                // variance and folded to at least 1 so both measure distance from the target
                // ratio. With layerX = layerY = 0 and a positive variance both come out infinite,
                // va < vb fails, and the first pass grows vertically.
                double va = (double)(layerX + 1) / (double)layerY / variance;
                double vb = (double)layerX / (double)(layerY + 1) / variance;
                if (va < 1.0) {
                    va = 1.0 / va;
                }
                if (vb < 1.0) {
                    vb = 1.0 / vb;
                }
                if (va < vb) {
                    // The pre-increment widens the layer before testing; tryTranslate keeps its
                    // shift on success, so breaking here leaves the grid at the free offset for
                    // absorb.
                    if (this.tryTranslate(trial, -++layerX, 0) || this.tryTranslate(trial, layerX, 0)) break;
                    int c = 1;
                    while (c <= layerY) {
                        // A labelled break is needed because a plain break would only leave the
                        // inner while and the search would go on.
                        if (this.tryTranslate(trial, -layerX, -c) || this.tryTranslate(trial, -layerX, c) || this.tryTranslate(trial, layerX, -c) || this.tryTranslate(trial, layerX, c)) break search;
                        ++c;
                    }
                    // Skips the vertical step so each pass grows in one direction only.
                    continue;
                }
                if (this.tryTranslate(trial, 0, -++layerY) || this.tryTranslate(trial, 0, layerY)) break;
                int c = 1;
                while (c <= layerX) {
                    if (this.tryTranslate(trial, c, -layerY) || this.tryTranslate(trial, c, layerY) || this.tryTranslate(trial, -c, -layerY) || this.tryTranslate(trial, -c, layerY)) break search;
                    ++c;
                }
            } while (true);
        } else {
            // tryRing with no free region and exact testing returns true only once it has kept a
            // collision-free offset, so the radius grows by one until then.
            int k = 0;
            while (!this.tryRing(trial, 0, 0, k, null, false)) {
                ++k;
            }
        }
        trial.absorb(this);
    }

    /**
     * Centres on (x, y), then for rings of radius 0, radius, 2 * radius, ... below maxRadius finds
     * where the ring crosses a usable intercept edge, tries those points nearest-first and stops
     * at the first fit. A candidate junction near the target that also fits may replace that fit.
     * A fit at radius 0 stays placed but is reported as null. When every ring fails, null is
     * returned, and a rough search first moves to the least-overlap offset. radius must be
     * positive for the loop to end when maxRadius > 0.
     */
    final Junction findContact(BitGrid trial, int x, int y, int radius, int maxRadius, boolean roughSearch, FreeRegion freeSpace, LinkedNodeList intercepts, LinkedNodeList candidates, boolean separateRoots) {
        this.bestOverlap = Integer.MAX_VALUE;
        this.bestDx = 0;
        this.bestDy = 0;
        this.translate(x - (this.originX + this.width / 2), y - (this.originY + this.height / 2));
        // Fixed target centre; the probes below shift originX and originY, so later distances are
        // measured from these saved values.
        int dstX = this.originX + this.width / 2;
        int dstY = this.originY + this.height / 2;
        Junction contact = null;
        int r = 0;
        while (r < maxRadius) {
            // Once the owner's budget is spent, rings are skipped untested, so the remaining radii
            // pass quickly and the fallback after the loop applies.
            if (this.owner.isWithinBudget()) {
                block10 : {
                    int p1X = this.originX + this.width / 2;
                    int p1Y = this.originY + this.height / 2;
                    // Radius 0 tests only the centre itself, and only when some usable edge passes
                    // through it.
                    if (r == 0) {
                        ListCursor cursor = intercepts.cursor();
                        while (cursor.hasCurrent()) {
                            PriorityEdge ni = (PriorityEdge)cursor.current();
                            // With separateRoots set, only horizontal edges are considered.
                            if (!(separateRoots && !ni.isHorizontal())) {
                                Point p = new Point(p1X, p1Y);
                                if (ni.passesThrough(p) && this.tryPosition(trial, 0, 0, freeSpace, roughSearch)) {
                                    contact = new Junction(p, ni.priority, ni);
                                    // The labelled break leaves both loops with contact set and
                                    // skips the ring code.
                                    break block10;
                                }
                            }
                            cursor.advance();
                        }
                        contact = null;
                        break block10;
                    }
                    RingIterator ring = new RingIterator(new Point(p1X, p1Y), r);
                    LinkedNodeList ringIntercepts = new LinkedNodeList();
                    ListCursor cursor = intercepts.cursor();
                    while (cursor.hasCurrent()) {
                        PriorityEdge ni = (PriorityEdge)cursor.current();
                        if (!(separateRoots && !ni.isHorizontal())) {
                            Point[] buf;
                            // A vertical edge (equal x at both ends) can only meet the ring where
                            // x matches, a horizontal one where y matches; null means the ring has
                            // no such points.
                            if (ni.start.x == ni.end.x) {
                                buf = ring.pointsWithX(ni.start.x);
                            } else {
                                buf = ring.pointsWithY(ni.start.y);
                            }
                            if (buf != null) {
                                int i = 0;
                                while (i < buf.length) {
                                    if (ni.passesThrough(buf[i])) {
                                        int ptPr = ni.priority;
                                        ringIntercepts.add(new Junction(buf[i], ptPr, ni));
                                    }
                                    ++i;
                                }
                            }
                        }
                        cursor.advance();
                    }
                    // Sorted with the owner's comparator so the first junction that fits wins.
                    ringIntercepts.sort(new DistanceComparator2(this.owner));
                    ListCursor ringCursor = ringIntercepts.cursor();
                    while (true) {
                        if (!ringCursor.hasCurrent()) {
                            contact = null;
                            break;
                        }
                        Junction j = (Junction)ringCursor.current();
                        if (this.tryPosition(trial, j.x - p1X, j.y - p1Y, freeSpace, roughSearch)) {
                            contact = j;
                            break;
                        }
                        ringCursor.advance();
                    }
                }
                if (contact != null) {
                    // Distance from the target centre to the contact; for example target (10, 10)
                    // and contact (13, 14) give 5. It acts as a floor on the radius within which a
                    // candidate may be taken.
                    double dist = Math.sqrt((dstX - contact.x) * (dstX - contact.x) + (dstY - contact.y) * (dstY - contact.y));
                    if (candidates != null && !candidates.isEmpty()) {
                        // Undoes the ring offset so candidate offsets are measured from the target
                        // centre; the same shift is reversed below if no candidate fits.
                        int dX = dstX - contact.x;
                        int dY = dstY - contact.y;
                        this.originX += dX;
                        this.originY += dY;
                        this.anchorX += dX;
                        this.anchorY += dY;
                        Comparator comparator = new DistanceComparator2(this.owner, dstX, dstY);
                        candidates.sort(comparator);
                        ListCursor cursor = candidates.cursor();
                        while (cursor.hasCurrent()) {
                            Junction potential = (Junction)cursor.current();
                            // A candidate replaces the contact only if it sorts before it relative
                            // to the target, lies within the larger of searchRange / cellSize and
                            // dist of the target or within 15 / cellSize of the contact, and the
                            // grid fits there.
                            if (comparator.compare(potential, contact) < 0 && (Point.distance(dstX, dstY, potential.x, potential.y) < Math.max(this.owner.searchRange / this.owner.cellSize, dist) || Point.distance(contact.x, contact.y, potential.x, potential.y) < 15.0 / this.owner.cellSize) && this.tryPosition(trial, potential.x - dstX, potential.y - dstY, freeSpace, roughSearch)) {
                                // tryPosition has already left the grid at this candidate's
                                // offset.
                                return potential;
                            }
                            cursor.advance();
                        }
                        // No candidate fit, so the contact's position is restored.
                        this.originX -= dX;
                        this.originY -= dY;
                        this.anchorX -= dX;
                        this.anchorY -= dY;
                    }
                    // A radius-0 fit keeps the grid where it is but is reported as no contact.
                    if (r == 0) {
                        contact = null;
                    }
                    return contact;
                }
            }
            r += radius;
        }
        // Every ring failed or was skipped; a rough search adopts the least-overlap offset from
        // tryPosition, which stays zero if nothing was tried.
        if (roughSearch) {
            this.originX += this.bestDx;
            this.originY += this.bestDy;
            this.anchorX += this.bestDx;
            this.anchorY += this.bestDy;
        } else {
            contact = null;
        }
        return contact;
    }

    /**
     * Centres on (x, y) and tries rings of radius 0, radius, 2 * radius, ... below maxRadius until
     * one has a free position. Returns true when that position needed a move (r > 0) and false
     * when the centre itself was free. If no ring succeeds, a rough search moves to the
     * least-overlap offset and returns true, and an exact search returns false with the grid left
     * centred.
     */
    final boolean tryPlace(BitGrid trial, int x, int y, int radius, int maxRadius, FreeRegion freeSpace, boolean roughSearch) {
        this.bestOverlap = Integer.MAX_VALUE;
        this.bestDx = 0;
        this.bestDy = 0;
        this.translate(x - (this.originX + this.width / 2), y - (this.originY + this.height / 2));
        int r = 0;
        while (r < maxRadius) {
            if (this.owner.isWithinBudget() && this.tryRing(trial, 0, 0, r, freeSpace, roughSearch)) {
                return r != 0;
            }
            r += radius;
        }
        if (roughSearch) {
            this.originX += this.bestDx;
            this.originY += this.bestDy;
            this.anchorX += this.bestDx;
            this.anchorY += this.bestDy;
            return true;
        }
        return false;
    }

    /**
     * Exact test of the ring of radius steps around the current position, with no free-region
     * limit.
     */
    private boolean trySteps(BitGrid trial, int steps) {
        return this.tryRing(trial, 0, 0, steps, null, false);
    }

    /**
     * Exact test of the ring of radius r around offset (x, y), with no free-region limit.
     */
    private boolean tryOffset(BitGrid trial, int x, int y, int r) {
        return this.tryRing(trial, x, y, r, null, false);
    }

    /**
     * Runs one ring of the findContact search on its own: at r = 0 it tests only the centre when
     * an edge passes through it; otherwise it collects each point where ring r crosses a usable
     * edge, sorts them with the owner's comparator and returns the first junction where the grid
     * fits, leaving the grid there. Returns null when none fits.
     */
    private Junction findFirstContact(BitGrid trial, int r, FreeRegion freeSpace, LinkedNodeList intercepts, boolean roughSearch, boolean separateRoots) {
        int p1X = this.originX + this.width / 2;
        int p1Y = this.originY + this.height / 2;
        if (r == 0) {
            ListCursor cursor = intercepts.cursor();
            while (cursor.hasCurrent()) {
                PriorityEdge ni = (PriorityEdge)cursor.current();
                if (!(separateRoots && !ni.isHorizontal())) {
                    Point p = new Point(p1X, p1Y);
                    if (ni.passesThrough(p) && this.tryPosition(trial, 0, 0, freeSpace, roughSearch)) {
                        return new Junction(p, ni.priority, ni);
                    }
                }
                cursor.advance();
            }
            return null;
        }
        RingIterator ring = new RingIterator(new Point(p1X, p1Y), r);
        LinkedNodeList ringIntercepts = new LinkedNodeList();
        ListCursor cursor = intercepts.cursor();
        while (cursor.hasCurrent()) {
            PriorityEdge ni = (PriorityEdge)cursor.current();
            if (!(separateRoots && !ni.isHorizontal())) {
                Point[] buf;
                if (ni.start.x == ni.end.x) {
                    buf = ring.pointsWithX(ni.start.x);
                } else {
                    buf = ring.pointsWithY(ni.start.y);
                }
                if (buf != null) {
                    int i = 0;
                    while (i < buf.length) {
                        if (ni.passesThrough(buf[i])) {
                            int ptPr = ni.priority;
                            ringIntercepts.add(new Junction(buf[i], ptPr, ni));
                        }
                        ++i;
                    }
                }
            }
            cursor.advance();
        }
        ringIntercepts.sort(new DistanceComparator2(this.owner));
        ListCursor ringCursor = ringIntercepts.cursor();
        while (ringCursor.hasCurrent()) {
            Junction j = (Junction)ringCursor.current();
            if (this.tryPosition(trial, j.x - p1X, j.y - p1Y, freeSpace, roughSearch)) {
                return j;
            }
            ringCursor.advance();
        }
        return null;
    }

    // Tries the positions on a circle of radius r around (x, y), stepping like the midpoint circle algorithm.
    private boolean tryRing(BitGrid trial, int x, int y, int r, FreeRegion freeSpace, boolean roughSearch) {
        if (r == 0) {
            return this.tryPosition(trial, x, y, freeSpace, roughSearch);
        }
        // c steps along the octant while dr tracks the error against r2; each pass tests the eight
        // points (±r, ±c) and (±c, ±r), so at c = 0 or c = r some points are tried twice.
        int c = 0;
        int r2 = r * r;
        int dr = r2;
        while (r >= c) {
            if (this.tryPosition(trial, x + r, y + c, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x + r, y - c, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x - r, y + c, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x - r, y - c, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x + c, y + r, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x + c, y - r, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x - c, y + r, freeSpace, roughSearch)) return true;
            if (this.tryPosition(trial, x - c, y - r, freeSpace, roughSearch)) return true;
            // Trace for r = 2: r2 = dr = 4; the first pass tests (±2, 0) and (0, ±2); dr is not
            // below r2, so dr becomes 4 + 2 - 4 + 0 = 2, r = 1, c = 1; the second pass tests (±1,
            // ±1); then dr becomes 5, c = 2, and 1 >= 2 ends the loop.
            if (dr < r2) {
                dr += 1 + 2 * c;
                ++c;
                continue;
            }
            dr += 2 - 2 * r + 2 * c;
            --r;
            ++c;
        }
        return false;
    }

    /**
     * Tests offset (x, y) from the current origin. With freeSpace given, the grid's centre at that
     * offset must lie outside every blocked bounds and, when freeSpace is enabled with a region,
     * inside it. Exact searches then use tryTranslate; rough searches count coinciding set cells,
     * record the smallest count and its offset, and accept only zero. On success origin and anchor
     * stay moved by (x, y); on failure the origin is restored.
     */
    private boolean tryPosition(BitGrid trial, int x, int y, FreeRegion freeSpace, boolean roughSearch) {
        int actX = x + this.originX;
        int actY = y + this.originY;
        // The centre uses the fractional half size; for example actX = 4 and width = 5 give 6.5.
        Point p1 = new Point((double)actX + (double)this.width * 0.5, (double)actY + (double)this.height * 0.5);
        if (freeSpace != null) {
            boolean validBounds;
            checkBounds : {
                if (freeSpace.blocked != null) {
                    ListCursor cursor = freeSpace.blocked.cursor();
                    while (cursor.hasCurrent()) {
                        if (FreeRegion.containsPoint((Bounds3)cursor.current(), p1)) {
                            validBounds = false;
                            break checkBounds;
                        }
                        cursor.advance();
                    }
                }
                // Reached only when no blocked bounds contains the centre; without an enabled free
                // region any such centre passes.
                validBounds = freeSpace.enabled && freeSpace.freeSpace != null ? FreeRegion.containsPoint(freeSpace.freeSpace, p1) : true;
            }
            if (!validBounds) {
                return false;
            }
        }
        if (!roughSearch) {
            return this.tryTranslate(trial, x, y);
        }
        this.originX += x;
        this.originY += y;
        BitGrid a = this;
        BitGrid b = trial;
        // Overlap rectangle in grid coordinates; when left >= right or top >= bottom the loops run
        // no times and the count stays 0.
        int left = Math.max(a.originX, b.originX);
        int right = Math.min(a.originX + a.width, b.originX + b.width);
        int top = Math.max(a.originY, b.originY);
        int bottom = Math.min(a.originY + a.height, b.originY + b.height);
        int overlap = 0;
        int ox = left;
        while (ox < right) {
            int oy = top;
            while (oy < bottom) {
                if (a.isSet(ox, oy) && b.isSet(ox, oy)) {
                    ++overlap;
                }
                ++oy;
            }
            ++ox;
        }
        int collision = overlap;
        // Strictly smaller, so among equal counts the first offset tried is kept.
        if (overlap < this.bestOverlap) {
            this.bestOverlap = collision;
            this.bestDx = x;
            this.bestDy = y;
        }
        if (collision == 0) {
            // Zero overlap: commit by moving the anchor too, since the origin already moved above.
            this.anchorX += x;
            this.anchorY += y;
            return true;
        }
        this.originX -= x;
        this.originY -= y;
        return false;
    }

    /**
     * Shifts the origin by (x, y) and walks the set bits of both grids inside the window from
     * (left, top) to (right, bottom) in row-major order, always moving the one that is behind up
     * to the other's cell, as in a merge of two sorted lists; landing on the same cell means a
     * collision. Without one, the shift is kept, the anchor moves and true is returned; otherwise
     * the shift is undone and false returned.
     */
    private boolean tryTranslate(BitGrid other, int x, int y) {
        this.originX += x;
        this.originY += y;
        boolean intersect = false;
        BitGrid a = this;
        BitGrid b = other;
        // Bounding-box test first; disjoint boxes cannot share a cell, so intersect stays false.
        if (b.originX < a.originX + a.width && b.originY < a.originY + a.height && b.originX + b.width > a.originX && b.originY + b.height > a.originY) {
            int left = Math.max(a.originX, b.originX);
            int right = Math.min(a.originX + a.width, b.originX + b.width);
            int top = Math.max(a.originY, b.originY);
            int bottom = Math.max(a.originY + a.height, b.originY + b.height);
            if (left < right && top < bottom) {
                int p1ai = a.findSharedBitLocal(left, top, left, top, right, bottom);
                int p1bi = b.findSharedBitLocal(left, top, left, top, right, bottom);
                // Each step moves the lagging index to at least the leader's cell, so indices only
                // grow and the loop ends once either grid has no more set bits in the window.
                while (p1ai >= 0 && p1bi >= 0) {
                    int p1aX = p1ai % a.width + a.originX;
                    int p1bX = p1bi % b.width + b.originX;
                    int p1aY = p1ai / a.width + a.originY;
                    int p1bY = p1bi / b.width + b.originY;
                    if (p1aY == p1bY) {
                        if (p1aX == p1bX) {
                            intersect = true;
                            break;
                        }
                        if (p1aX < p1bX) {
                            p1ai = a.findSharedBitLocal(p1bX, p1bY, left, top, right, bottom);
                            continue;
                        }
                        p1bi = b.findSharedBitLocal(p1aX, p1aY, left, top, right, bottom);
                        continue;
                    }
                    if (p1aY < p1bY) {
                        p1ai = a.findSharedBitLocal(p1bX, p1bY, left, top, right, bottom);
                        continue;
                    }
                    p1bi = b.findSharedBitLocal(p1aX, p1aY, left, top, right, bottom);
                }
            }
        }
        if (!intersect) {
            this.anchorX += x;
            this.anchorY += y;
            return true;
        }
        this.originX -= x;
        this.originY -= y;
        return false;
    }

    /**
     * Counts cells set in both grids over the intersection of their bounds at their current
     * origins, the same count tryPosition computes inline; when the boxes do not meet the loops
     * run no times and 0 is returned.
     */
    private int countOverlap(BitGrid other) {
        int left = Math.max(this.originX, other.originX);
        int right = Math.min(this.originX + this.width, other.originX + other.width);
        int top = Math.max(this.originY, other.originY);
        int bottom = Math.min(this.originY + this.height, other.originY + other.height);
        int overlap = 0;
        int ox = left;
        while (ox < right) {
            int oy = top;
            while (oy < bottom) {
                if (this.isSet(ox, oy) && other.isSet(ox, oy)) {
                    ++overlap;
                }
                ++oy;
            }
            ++ox;
        }
        return overlap;
    }

    /**
     * Coordinates outside the bounds read as clear rather than throwing, so overlap counts can
     * probe either grid over the shared rectangle.
     */
    private boolean isSet(int x, int y) {
        if (x >= this.originX && x < this.originX + this.width && y >= this.originY && y < this.originY + this.height) {
            int i = (y - this.originY) * this.width + x - this.originX;
            return this.bits.get(i);
        }
        return false;
    }

    /**
     * Coordinates outside the current bounds throw IndexOutOfBoundsException; the grid is not
     * grown here.
     */
    public final void setCell(int x, int y) {
        if (x >= this.originX && x < this.originX + this.width && y >= this.originY && y < this.originY + this.height) {
            int i = (y - this.originY) * this.width + x - this.originX;
            this.bits.set(i);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Converts fromX and toX in the given row to bit indices and passes them to the two-argument
     * set; throws IndexOutOfBoundsException when fromX is left of the grid, toX is at or past its
     * right edge, or the row is outside.
     */
    private void copyCell(int fromX, int toX, int row) {
        if (fromX >= this.originX && toX < this.originX + this.width && row >= this.originY && row < this.originY + this.height) {
            int n = (row - this.originY) * this.width + fromX - this.originX;
            int idx2 = (row - this.originY) * this.width + toX - this.originX;
            this.bits.set(n, idx2);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Moves origin and anchor together with no collision test.
     */
    private void translate(int x, int y) {
        this.originX += x;
        this.originY += y;
        this.anchorX += x;
        this.anchorY += y;
    }

    /**
     * Merges other's set cells into this grid at their grid coordinates. When other's box is not
     * fully inside, the bitmap is first rebuilt over the union of both boxes; for example this at
     * (0, 0) sized 4x4 and other at (3, 2) sized 3x3 give a box from (0, 0) to (6, 5), width 6,
     * height 5. The anchor is not changed.
     */
    private void absorb(BitGrid other) {
        if (other.originX < this.originX || other.originX >= this.originX + this.width || other.originY < this.originY || other.originY >= this.originY + this.height || other.originX + other.width > this.originX + this.width || other.originY + other.height > this.originY + this.height) {
            int mx = Math.min(other.originX, this.originX);
            int my = Math.min(other.originY, this.originY);
            int xw = Math.max(other.originX + other.width, this.originX + this.width);
            int yh = Math.max(other.originY + other.height, this.originY + this.height);
            IterableBitSet newBits = new IterableBitSet((xw - mx) * (yh - my));
            int idx = this.bits.nextSetBit(0);
            while (idx >= 0) {
                // Old bit idx is column idx % width and row idx / width; both are shifted by the
                // origin difference and re-flattened with the new width.
                newBits.set(idx % this.width + this.originX - mx + (idx / this.width + this.originY - my) * (xw - mx));
                idx = this.bits.nextSetBit(idx + 1);
            }
            this.bits = newBits;
            this.originX = mx;
            this.originY = my;
            this.width = xw - mx;
            this.height = yh - my;
        }
        int idx = other.bits.nextSetBit(0);
        while (idx >= 0) {
            int px = idx % other.width + other.originX;
            int py = idx / other.width + other.originY;
            // Uses this.originX, originY and width as they stand after any rebuild above.
            int idx2 = px - this.originX + (py - this.originY) * this.width;
            this.bits.set(idx2);
            idx = other.bits.nextSetBit(idx + 1);
        }
    }

    /**
     * Rebuilds the bitmap over the box from (x, y) up to (xw, yh), re-indexing each set cell by
     * its grid coordinates, then adopts that box; the anchor is untouched.
     */
    private void resize(int x, int y, int xw, int yh) {
        IterableBitSet newBits = new IterableBitSet((xw - x) * (yh - y));
        int idx = this.bits.nextSetBit(0);
        while (idx >= 0) {
            newBits.set(idx % this.width + this.originX - x + (idx / this.width + this.originY - y) * (xw - x));
            idx = this.bits.nextSetBit(idx + 1);
        }
        this.bits = newBits;
        this.originX = x;
        this.originY = y;
        this.width = xw - x;
        this.height = yh - y;
    }

    /**
     * Same merge walk as tryTranslate but without moving: true as soon as both grids have a set
     * bit at one cell.
     */
    private boolean overlaps(BitGrid other) {
        if (!(!(other.originX < this.originX + this.width) || !(other.originY < this.originY + this.height) || !(other.originX + other.width > this.originX) || !(other.originY + other.height > this.originY))) {
            BitGrid a = this;
            BitGrid b = other;
            int left = Math.max(a.originX, b.originX);
            int right = Math.min(a.originX + a.width, b.originX + b.width);
            int top = Math.max(a.originY, b.originY);
            int bottom = Math.max(a.originY + a.height, b.originY + b.height);
            if (left < right && top < bottom) {
                int p1ai = a.findSharedBitLocal(left, top, left, top, right, bottom);
                int p1bi = b.findSharedBitLocal(left, top, left, top, right, bottom);
                while (p1ai >= 0 && p1bi >= 0) {
                    int p1aX = p1ai % a.width + a.originX;
                    int p1bX = p1bi % b.width + b.originX;
                    int p1aY = p1ai / a.width + a.originY;
                    int p1bY = p1bi / b.width + b.originY;
                    if (p1aY == p1bY) {
                        if (p1aX == p1bX) {
                            return true;
                        }
                        if (p1aX < p1bX) {
                            p1ai = a.findSharedBitLocal(p1bX, p1bY, left, top, right, bottom);
                            continue;
                        }
                        p1bi = b.findSharedBitLocal(p1aX, p1aY, left, top, right, bottom);
                        continue;
                    }
                    if (p1aY < p1bY) {
                        p1ai = a.findSharedBitLocal(p1bX, p1bY, left, top, right, bottom);
                        continue;
                    }
                    p1bi = b.findSharedBitLocal(p1aX, p1aY, left, top, right, bottom);
                }
                return false;
            }
            return false;
        }
        return false;
    }

    // Returns the index of the next set bit at or after (x, y) that lies inside the given rectangle, or -1.
    private static int findSharedBit(BitGrid grid, int x, int y, int left, int top, int right, int bottom) {
        int idx = x - grid.originX + (y - grid.originY) * grid.width;
        int minCol = left - grid.originX;
        int maxCol = right - grid.originX;
        int minRow = top - grid.originY;
        int maxRow = bottom - grid.originY;
        // A start cell already inside the window is searched from as is; otherwise the loop jumps
        // first.
        boolean inside = idx >= 0 && idx % grid.width >= minCol && idx % grid.width < maxCol && idx / grid.width >= minRow && idx / grid.width < maxRow;
        do {
            if (!inside) {
                // A column left of the window jumps to minCol in the same row, any other to the
                // start of the next row; for example width 10, minCol 2, maxCol 3, idx 13 (column
                // 3) jumps by 10 - 3 to 20.
                if (idx % grid.width < minCol) {
                    idx += minCol - idx % grid.width;
                } else {
                    idx += grid.width - idx % grid.width;
                }
            }
            // nextSetBit searches from the jumped index; a hit outside the window repeats the
            // jump, and a negative result ends the search with -1.
            if ((idx = grid.bits.nextSetBit(idx)) < 0) {
                return -1;
            }
            inside = idx % grid.width >= minCol && idx % grid.width < maxCol && idx / grid.width >= minRow && idx / grid.width < maxRow;
        } while (!inside);
        return idx;
    }

    // Returns the index of the next set bit at or after (x, y) that lies inside the given rectangle, or -1.
    private int findSharedBitLocal(int x, int y, int left, int top, int right, int bottom) {
        int idx = x - this.originX + (y - this.originY) * this.width;
        int minCol = left - this.originX;
        int maxCol = right - this.originX;
        int minRow = top - this.originY;
        int maxRow = bottom - this.originY;
        // Same window test and jump rule as findSharedBit, applied to this grid's bits and origin.
        boolean inside = idx >= 0 && idx % this.width >= minCol && idx % this.width < maxCol && idx / this.width >= minRow && idx / this.width < maxRow;
        do {
            if (!inside) {
                if (idx % this.width < minCol) {
                    idx += minCol - idx % this.width;
                } else {
                    idx += this.width - idx % this.width;
                }
            }
            if ((idx = this.bits.nextSetBit(idx)) < 0) {
                return -1;
            }
            inside = idx % this.width >= minCol && idx % this.width < maxCol && idx / this.width >= minRow && idx / this.width < maxRow;
        } while (!inside);
        return idx;
    }

    /**
     * Prints the origin on one line, then one text row per grid row with '#' for set and '.' for
     * clear cells.
     */
    @Override
    public final String toString() {
        // Sized for width * height cells plus one newline per row and one spare.
        StringBuffer ret = new StringBuffer(this.width * this.height + this.height + 1);
        int idx = 0;
        int h = 0;
        while (h < this.height) {
            int w = 0;
            while (w < this.width) {
                if (this.bits.get(idx)) {
                    ret.append('#');
                } else {
                    ret.append('.');
                }
                ++idx;
                ++w;
            }
            ret.append('\n');
            ++h;
        }
        return new StringBuilder().append("x: ").append(this.originX).append(" y: ").append(this.originY).append("\n").append(ret.toString()).toString();
    }
}
