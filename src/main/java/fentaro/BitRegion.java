/*
 * Keeps a rectangular grid of occupied cells as a row-major bit set whose cell (0,0) sits at the
 * absolute position (x, y), and places such regions against a larger "soup" region so that no set
 * cells are shared. Placement first centres the region on a target point. It then tries offsets,
 * either on outward rings or on a rectangle grown toward a width/height ratio, through tryMove or
 * tryPlaceAt; these move the region, test for shared set cells, and undo the move when one is
 * found. The soup grows as placed regions are merged into it, and originX/originY accumulate every
 * displacement that is kept.
 */
package fentaro;

final class BitRegion
{
  /**
   * Position and size are in absolute grid units. bestScore, bestDx and bestDy hold the lowest
   * overlap count found by a filling search and its offset; originX and originY hold the net
   * displacement kept so far.
   */
  int width, height, x, y, bestScore, bestDx, bestDy, originX, originY;

  /**
   * Cell (col, row) relative to (x, y) lives at index row * width + col.
   */
  FastBitSet bits;

  BitRegion(int positionx, int positiony, int rwidth, int rheight)
  {
    width = rwidth;
    height = rheight;
    x = positionx;
    originX = 0;
    y = positiony;
    originY = 0;
    // For example, a 3 by 2 region holds 6 bits, indices 0 to 5, with row 1 starting at index 3.
    bits = new FastBitSet(rwidth * rheight);
  }

  private int getOriginX()
  {
    return originX;
  }

  private int getOriginY()
  {
    return originY;
  }

  /**
   * Arguments are absolute and mark the bit range between columns abeg and aend on each line from
   * lbeg up to but excluding lend. The bounds check runs per line, so lines before a failing one
   * have already been set when the exception is thrown.
   */
  final void fillRect(int abeg, int lbeg, int aend, int lend)
  {
    for (int line = lbeg; line < lend; ++line)
      {
        if (abeg < x || aend >= x + width || line < y || line >= y + height)
          throw new IndexOutOfBoundsException();

        bits.set((line - y) * width + abeg - x,
                 (line - y) * width + aend - x);
      }
  }

  /**
   * First records each row's leftmost and rightmost set column and each column's topmost and
   * bottommost set row. Then, on each row, it starts at a column inside the row's span whose own
   * vertical span covers this row, walks right while columns keep covering the row, and sets the
   * cells crossed.
   */
  private void computeRuns()
  {
    final int[] beginning = new int[height];
    final int[] end = new int[height];
    final int[] top = new int[width];
    final int[] bottom = new int[width];

    // The start values width and -1 (height and -1 for columns) lie past any real index, so min
    // and max replace them at the first set bit; a row with no set bits keeps beginning = width
    // and end = -1, and the hole loop skips it.
    for (int row = 0; row < beginning.length; ++row)
      {
        beginning[row] = width;
        end[row] = -1;
      }

    for (int column = 0; column < top.length; ++column)
      {
        top[column] = height;
        bottom[column] = -1;
      }

    // first part: fill beginning, end, top, bottom
    for (int bit = bits.nextSetBit(0); bit >= 0;
         bit = bits.nextSetBit(bit + 1))
      {
        // Example: with width 5, bit 12 is column 2 of row 2.
        final int col = bit % width;
        final int row = bit / width;

        beginning[row] = Math.min(beginning[row], col);
        top[col] = Math.min(top[col], row);

        end[row] = Math.max(end[row], col);
        bottom[col] = Math.max(bottom[col], row);
      }

    // xx is the index of the first cell of the current row and advances by width with each row.
    int xx = 0;

    // second part check holes

    for (int y = 0; y < height; ++y, xx += width)
      {
        // The loop variables x and y shadow the fields, so here they are region-local column and
        // row.
        int xbegin = beginning[y];
        int xend = end[y];

        for (int x = xbegin; x < xend; ++x)
          {
            int xtop = top[x];
            int xbottom = bottom[x];

            // A column whose topmost and bottommost set rows do not straddle this row is outside
            // the shape on this row and is not filled.
            if (xtop > y || xbottom < y)
              continue;

            // loop over the hole until it finish
            int part = x + 1;

            // part stops at the first column after x whose vertical span misses this row; the bits
            // from x up to that column are then set on this row.
            for (; top[part] <= y && bottom[part] >= y; ++part)
              ;

            bits.set(xx + x, xx + part);
          }
      }
  }

  /**
   * Centres the region on (newX, newY), finds a free position and merges the region into soup.
   * Non-strict mode searches a growing rectangle of offsets shaped by ratio; strict mode searches
   * circular rings of growing radius.
   */
  private void placeNear(final BitRegion soup, final int newX, final int newY,
                         final double ratio, final boolean strict)
  {
    // first move the rectangle at a new position
    this.translate(
      newX - (this.x + this.width / 2),
      newY - (this.y + this.height / 2));

    // Each tryMove that fails restores x and y, so every offset below is relative to the centred
    // position; a success leaves the region moved there.
    if (!strict)
      {
        int a = 0;
        int b = 0;

        if (tryMove(soup, 0, 0))
          {
            // good position, just move it
            soup.merge(this);
            return;
          }
        else
          {
            // a and b are the current horizontal and vertical reach. Each pass grows whichever one
            // gives a proportion, divided by ratio, nearer to one, then tries the new edge of the
            // rectangle. With b = 0 and a positive ratio both measures are infinite on the first
            // pass, so b grows to 1 first.
            search:
            while (true)
              {
                // compute the ratio of the new rectangle for an horizontal
                // translation
                double horizontal = (double)(a + 1) / (double)b / ratio;
                // and for a vertical one
                double vertical = (double)a / (double)(b + 1) / ratio;

                // compare the distance of each ratio from one
                if (horizontal < 1.0)
                  horizontal = 1.0 / horizontal;

                // Inverting values below one turns both into distances from one, so for example
                // 0.5 and 2.0 count as equally far.
                if (vertical < 1.0)
                  vertical = 1.0 / vertical;

                // improve the ratio
                if (horizontal < vertical)
                  {
                    // After widening to a, tries the new columns at -a and +a, first on the centre
                    // row and then at each row offset up to b.
                    ++a;

                    // horizontal translation
                    if (tryMove(soup, -a, 0) || tryMove(soup, a, 0))
                      break;
                    else
                      {
                        // one of the brethren
                        int k = 1;

                        for (; k <= b; ++k)
                          if (tryMove(soup, -a, -k) ||
                              tryMove(soup, -a, k) ||
                              tryMove(soup, a, -k) || tryMove(soup, a, k))
                            {
                              // good position, just quit the loop
                              break search;
                            }
                      }
                  }
                else
                  {
                    // After heightening to b, tries the new rows at -b and +b, first on the centre
                    // column and then at each column offset up to a.
                    ++b;

                    // vertical translation
                    if (tryMove(soup, 0, -b) || tryMove(soup, 0, b))
                      break;
                    else
                      {
                        // one of the brethren
                        int k = 1;

                        for (; k <= a; ++k)
                          if (tryMove(soup, k, -b) ||
                              tryMove(soup, k, b) ||
                              tryMove(soup, -k, -b) || tryMove(soup, -k, b))
                            {
                              // good position, just quit the loop
                              break search;
                            }
                      }
                  }
              }
          }
      }
    else
      {
        // The loop ends only once some ring yields a free position; searchRing at radius 0 tests
        // the centred position itself.
        int radius = 0;

        while (!searchRing(soup, 0, 0, radius++, null, false))
          ;
      }

    // well placed here
    soup.merge(this);
  }

  /**
   * Centres the region on (centerx, centery) and tries rings from radius 0 up to below maxRadius
   * in steps of step, which must be positive for the loop to advance. A free position on a later
   * ring returns true with the region moved there; one on ring 0 returns false with the region at
   * the centre. With fill set, each tested offset also updates bestScore, bestDx and bestDy, and
   * if nothing is free the best offset is applied when either of its components is positive.
   */
  private boolean searchPlacement(BitRegion soup, int centerx, int centery,
                                  int step, int maxRadius,
                                  LabelShape shape, boolean fill)
  {
    // Starting at the largest int makes the first scored offset the best so far.
    bestScore = Integer.MAX_VALUE;
    bestDx = bestDy = 0;

    // first move the rectangle at a new position
    this.translate(
      centerx - (this.x + this.width / 2),
      centery - (this.y + this.height / 2));

    for (int radius = 0; radius < maxRadius; radius += step)
      if (searchRing(soup, 0, 0, radius, shape, fill))
        return radius != 0;

    // The best offset is added here because tryPlaceAt undoes every move that overlaps.
    if (fill && (bestDx > 0 || bestDy > 0))
      {
        x += bestDx;
        y += bestDy;
        originX += bestDx;
        originY += bestDy;
        return true;
      }
    else
      return false;
  }

  private boolean tryRadius(BitRegion soup, int r)
  {
    return searchRing(soup, 0, 0, r, null, false);
  }

  private boolean tryShift(BitRegion soup, int dx, int dy, int r)
  {
    return searchRing(soup, dx, dy, r, null, false);
  }

  /**
   * Tests offsets on a ring of radius r around (sx, sy) with a midpoint-circle walk. Local (x, y)
   * runs along one octant from (r, 0), each step tests its eight mirror images, and the search
   * stops at the first free one. error tracks x*x + y*y against r*r to decide whether y alone
   * grows or x also shrinks. For r = 1: (1, 0) tests (±1, 0) and (0, ±1), then error becomes 0, x
   * becomes 0 and y becomes 1, and the walk ends.
   */
  final boolean searchRing(BitRegion soup, int sx, int sy, int r,
                           LabelShape shape, boolean fill)
  {
    if (r == 0)
      // simple case
      return tryPlaceAt(soup, sx, sy, shape, fill);
    else
      {
        // now classical algorithm
        int x = r;
        int y = 0;
        int error = r * r;

        while (x >= y)
          {
            if (tryPlaceAt(soup, sx + x, sy + y, shape, fill) ||
                tryPlaceAt(soup, sx + x, sy - y, shape, fill) ||
                tryPlaceAt(soup, sx - x, sy + y, shape, fill) ||
                tryPlaceAt(soup, sx - x, sy - y, shape, fill) ||
                tryPlaceAt(soup, sx + y, sy + x, shape, fill) ||
                tryPlaceAt(soup, sx + y, sy - x, shape, fill) ||
                tryPlaceAt(soup, sx - y, sy + x, shape, fill) ||
                tryPlaceAt(soup, sx - y, sy - x, shape, fill))
              // found a free place
              return true;
            else if (error < r * r)
              {
                // next iteration
                error += 1 + 2 * y;
                y++;
              }
            else
              {
                error += 2 - 2 * x + 2 * y;
                x--;
                y++;
              }
          }
      }

    return false;
  }

  private final boolean tryAt(BitRegion soup, int newx, int newy,
                              boolean fill)
  {
    return tryPlaceAt(soup, newx, newy, null, fill);
  }

  /**
   * Tests the region offset by (newx, newy) from its current position, after checking that the
   * centre of that candidate box lies in shape when a shape is given. Without fill the test is
   * tryMove. With fill, every shared set cell is counted, the lowest count and its offset are kept
   * in bestScore/bestDx/bestDy, and the move is kept only on zero overlap.
   */
  private final boolean tryPlaceAt(BitRegion soup, int newx, int newy,
                                   LabelShape shape, boolean fill)
  {
    int overlap = 0;

    // the point to test for the shape
    Point pnt = new Point(newx + x + width * 0.5, newy + y + height * 0.5);

    // doesn't fit in the shape
    if (shape != null && !LabelShape.contains(shape, pnt, 1.0))
      return false;

    if (!fill)
      // the fastest way
      return tryMove(soup, newx, newy);
    else
      {
        // Moving first makes the overlap loop below and isSet on this region see the candidate
        // position.
        x += newx;
        y += newy;

        final BitRegion other = soup;
        final BitRegion me = this;

        int fromx = Math.max(me.x, other.x);
        int amaxx = Math.min(me.x + me.width, other.x + other.width);
        int fromy = Math.max(me.y, other.y);
        int amaxy = Math.min(me.y + me.height, other.y + other.height);

        // Here x and y shadow the fields and run over absolute cells in the intersection of both
        // boxes, costing one isSet pair per cell.
        for (int x = fromx; x < amaxx; ++x)
          for (int y = fromy; y < amaxy; ++y)
            if (me.isSet(x, y) &&
                other.isSet(x, y))
              ++overlap;

        final int score = overlap;

        if (score < bestScore)
          {
            bestScore = score;
            bestDx = newx;
            bestDy = newy;
          }

        // tryMove also updates the origin on success, so both paths keep originX/originY equal to
        // the net displacement.
        if (overlap == 0)
          {
            originX += newx;
            originY += newy;
            return true;
          }
        else
          {
            x -= newx;
            y -= newy;
            return false;
          }
      }
  }

  /**
   * Moves the region by (dx, dy) and checks whether any of its set cells coincides with a set cell
   * of soup. On a clash the move is undone and false is returned; otherwise the move stays and the
   * origin follows it.
   */
  private final boolean tryMove(BitRegion soup, int dx, int dy)
  {
    x += dx;
    y += dy;

    boolean intersects = false;

    final BitRegion other = soup;
    final BitRegion me = this;

    // simple intersect first, looks so much cheaper
    if (other.x < me.x + me.width &&
        other.y < me.y + me.height &&
        other.x + other.width > me.x && other.y + other.height > me.y)
      {
        // intersection of rectangle
        final int beg = Math.max(me.x, other.x);
        final int end = Math.min(me.x + me.width, other.x + other.width);
        final int beh = Math.max(me.y, other.y);
        final int eih = Math.max(me.y + me.height, other.y + other.height);

        if (beg < end && beh < eih)
          {
            // Both scans start at the top-left of the shared window and return bit indices within
            // their own region, which are converted to absolute row and column below.
            int a = me.nextOverlap(beg, beh, beg, beh, end, eih);
            int b = other.nextOverlap(beg, beh, beg, beh, end, eih);

            // Merges two row-major streams: the scan that is behind, first by row and then by
            // column, skips ahead to the other's cell, so a cell set in both is reached by both
            // scans at once. Example: if this scan is at row 4 column 7 and soup's is at row 4
            // column 9, this one restarts from column 9. When either scan runs out, no shared cell
            // remains.
            while (a >= 0 && b >= 0)
              {
                int aline = a / me.width + me.y;
                int lline = b / other.width + other.y;
                int aa = a % me.width + me.x;
                int ll = b % other.width + other.x;

                if (aline == lline)
                  {
                    if (aa == ll)
                      {
                        intersects = true;
                        break;
                      }
                    else if (aa < ll)
                      a = me.nextOverlap(ll, lline, beg, beh, end, eih);
                    else
                      b = other.nextOverlap(aa, aline, beg, beh, end, eih);
                  }
                else
                  {
                    if (aline < lline)
                      a = me.nextOverlap(ll, lline, beg, beh, end, eih);
                    else
                      b = other.nextOverlap(aa, aline, beg, beh, end, eih);
                  }
              }
          }
      }

    if (!intersects)
      {
        originX += dx;
        originY += dy;
        return true;
      }
    else
      {
        x -= dx;
        y -= dy;
        return false;
      }
  }

  /**
   * Counts the cells set in both regions by testing every absolute cell in the intersection of the
   * two boxes; it gives 0 when the boxes do not meet, because the loop ranges are then empty.
   */
  private int overlapCount(BitRegion soup)
  {
    int overlaps = 0;

    final BitRegion other = soup;
    final BitRegion me = this;

    int fromx = Math.max(me.x, other.x);
    int amaxx = Math.min(me.x + me.width, other.x + other.width);
    int fromy = Math.max(me.y, other.y);
    int amaxy = Math.min(me.y + me.height, other.y + other.height);

    for (int x = fromx; x < amaxx; ++x)
      for (int y = fromy; y < amaxy; ++y)
        if (me.isSet(x, y) &&
            other.isSet(x, y))
          ++overlaps;

    return overlaps;
  }

  /**
   * Takes absolute coordinates; a cell outside the box reads as clear instead of throwing.
   */
  private boolean isSet(int newx, int newy)
  {
    if (newx >= x && newx < x + width &&
        newy >= y && newy < y + height)
      return bits.get((newy - y) * width + newx - x);
    else
      return false;
  }

  /**
   * Takes absolute coordinates; the cell must lie inside the box, or IndexOutOfBoundsException is
   * thrown.
   */
  public final void set(int newx, int newy)
  {
    if (newx >= x && newx < x + width &&
        newy >= y && newy < y + height)
      {
        bits.set((newy - y) * width + newx - x);
      }
    else
      throw new IndexOutOfBoundsException();
  }

  /**
   * Sets the bit range between columns newx and newx2 on row newy, all absolute; the check
   * compares newx with the left edge and newx2 with the right edge.
   */
  private void setCellPair(int newx, int newx2, int newy)
  {
    if (newx >= x && newx2 < x + width &&
        newy >= y && newy < y + height)
      {
        bits.set((newy - y) * width + newx - x, (newy - y) * width + newx2 -
                 x);
      }
    else
      throw new IndexOutOfBoundsException();
  }

  /**
   * Moves the region by an offset, not to a point, and moves the origin with it so the net
   * displacement stays tracked.
   */
  public final void translate(int newx, int newy)
  {
    x += newx;
    y += newy;
    originX += newx;
    originY += newy;
  }

  /**
   * ORs soup's set cells into this region. If soup's box does not lie inside this one, the grid
   * first grows to the union of both boxes, with each set bit keeping its absolute cell. Example:
   * this region at (2, 3) with width 4 and soup at (0, 3) with width 3 give a new width 6 at x 0,
   * so bit 5 (column 1, row 1) moves to 3 + 1 * 6 = 9. originX and originY are left as they were.
   */
  public final void merge(BitRegion soup)
  {
    if (soup.x < x || soup.x >= x + width ||
        soup.y < y || soup.y >= y + height || soup.x + soup.width > x +
        width || soup.y + soup.height > y + height)
      {
        int newx = Math.min(soup.x, x);
        int newy = Math.min(soup.y, y);
        int newx2 = Math.max(soup.x + soup.width, x + width);
        int newy2 = Math.max(soup.y + soup.height, y + height);

        FastBitSet newBits =
          new FastBitSet((newx2 - newx) * (newy2 - newy));

        for (int bit = bits.nextSetBit(0); bit >= 0;
             bit = bits.nextSetBit(bit + 1))
          newBits.set(bit % width + x - newx + (bit / width + y -
                                                newy) * (newx2 - newx));

        bits = newBits;
        x = newx;
        y = newy;
        width = newx2 - newx;
        height = newy2 - newy;
      }

    // soup's indices are turned into absolute cells and then into indices of this, possibly
    // regrown, grid.
    for (int bit = soup.bits.nextSetBit(0); bit >= 0;
         bit = soup.bits.nextSetBit(bit + 1))
      {
        int ax = bit % soup.width + soup.x;
        int ay = bit / soup.width + soup.y;

        bits.set(ax - x + (ay - y) * width);
      }
  }

  /**
   * Rebuilds the grid for the box from (newx, newy) to (newx2, newy2), keeping each set bit at its
   * absolute cell; the new box must contain every set cell for that mapping to hold.
   */
  private void resize(int newx, int newy, int newx2, int newy2)
  {
    FastBitSet newBits =
      new FastBitSet((newx2 - newx) * (newy2 - newy));

    for (int bit = bits.nextSetBit(0); bit >= 0;
         bit = bits.nextSetBit(bit + 1))
      newBits.set(bit % width + x - newx + (bit / width + y -
                                            newy) * (newx2 - newx));

    bits = newBits;
    x = newx;
    y = newy;
    width = newx2 - newx;
    height = newy2 - newy;
  }

  /**
   * Runs the same row-major merge of two scans as tryMove, at the current positions and without
   * moving anything.
   */
  private boolean overlaps(BitRegion soup)
  {
    boolean overlap = false;

    final BitRegion me = this;

    // simple intersect of the bounding boxes first
    if (soup.x < me.x + width &&
        soup.y < me.y + height &&
        soup.x + soup.width > me.x && soup.y + soup.height > me.y)
      {
        // intersection of rectangle
        final int beg = Math.max(me.x, soup.x);
        final int end = Math.min(me.x + me.width, soup.x + soup.width);
        final int beh = Math.max(me.y, soup.y);
        final int eih =
          Math.max(me.y + me.height, soup.y + soup.height);

        if (beg < end && beh < eih)
          {
            int a = me.nextOverlap(beg, beh, beg, beh, end, eih);
            int b = soup.nextOverlap(beg, beh, beg, beh, end, eih);

            while (a >= 0 && b >= 0)
              {
                int aline = a / me.width + me.y;
                int lline = b / soup.width + soup.y;
                int aa = a % me.width + me.x;
                int ll = b % soup.width + soup.x;

                if (aline == lline)
                  {
                    if (aa == ll)
                      {
                        overlap = true;
                        break;
                      }
                    else if (aa < ll)
                      a = me.nextOverlap(ll, lline, beg, beh, end, eih);
                    else
                      b = soup.nextOverlap(aa, aline, beg, beh, end, eih);
                  }
                else
                  {
                    if (aline < lline)
                      a = me.nextOverlap(ll, lline, beg, beh, end, eih);
                    else
                      b = soup.nextOverlap(aa, aline, beg, beh, end, eih);
                  }
              }
          }
      }

    return overlap;
  }

  /**
   * Static form of nextOverlap that takes the region as us; the index arithmetic is the same.
   */
  private static int nextOverlapIn(final BitRegion us, final int upos,
                                   final int vpos, final int p, final int q,
                                   final int r, final int s)
  {
    int next;

    final BitRegion space = us;

    int astart = upos - space.x + (vpos - space.y) * space.width;
    final int ministart = p - space.x;
    final int maxstart = r - space.x;
    final int misline = q - space.y;
    final int maxline = s - space.y;

    boolean inside = astart >= 0 &&
      astart % space.width >= ministart &&
      astart % space.width < maxstart &&
      astart / space.width >= misline && astart / space.width < maxline;

    do
      {
        if (!inside)
          {
            final int col = astart % space.width;

            if (col < ministart)
              // go to the beginning
              next = astart + ministart - col;
            else
              // go to the next line
              next = astart + (space.width - col);
          }
        else
          next = astart;

        next = space.bits.nextSetBit(next);

        if (next < 0)
          return -1;

        // can only get bigger
        astart = next;

        int aa = astart % space.width;
        int al = astart / space.width;

        inside = aa >= ministart &&
          aa < maxstart && al >= misline && al < maxline;
      }
    while (!inside);

    return astart;
  }

  /**
   * Returns the index of the first set bit at or after absolute cell (upos, vpos) whose cell lies
   * in the window of columns p to below r and rows q to below s, or -1 if there is none. A start
   * outside the window jumps to the window's first column on its row or, if already past it, to
   * the next row; nextSetBit then searches, and the jump repeats until a hit falls inside.
   * Example: with width 10 at (0, 0) and columns 2 to 5, a start at index 17 (column 7) jumps to
   * 20, and a set bit at 21 (column 1) jumps on to 22.
   */
  private int nextOverlap(int upos, int vpos, int p, int q, int r, int s)
  {
    int next;

    final int astart = upos - x + (vpos - y) * width;
    final int ministart = p - x;
    final int maxstart = r - x;
    final int misline = q - y;
    final int maxline = s - y;

    int a = astart;

    boolean inside = a >= 0 &&
      a % width >= ministart &&
      a % width < maxstart && a / width >= misline && a / width < maxline;

    do
      {
        if (!inside)
          {
            final int col = a % width;

            if (col < ministart)
              // go to the beginning
              next = a + ministart - col;
            else
              // go to the next line
              next = a + (width - col);
          }
        else
          next = a;

        next = bits.nextSetBit(next);

        if (next < 0)
          return -1;

        // can only get bigger
        a = next;

        int aa = a % width;
        int al = a / width;

        inside = aa >= ministart &&
          aa < maxstart && al >= misline && al < maxline;
      }
    while (!inside);

    return a;
  }

  /**
   * Prints one line per row, '#' for set and '.' for clear, under the position; the loop variables
   * shadow the fields, so the heading shows the field values.
   */
  @Override
  public final String toString()
  {
    int i = 0;
    StringBuffer s = new StringBuffer(width * height + height + 1);

    for (int y = 0; y < height; ++y)
      {
        for (int x = 0; x < width; ++x)
          {
            if (bits.get(i))
              s.append('#');
            else
              s.append('.');
            i++;
          }
        s.append('\n');
      }

    return "x: " + x + " y: " + y + "\n" + s.toString();
  }
}
