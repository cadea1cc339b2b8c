/*
 * Computes, for each movable node, how many grid cells it spans and how far its center sits inside
 * them, on a grid whose step is split into finer divisions. init first finds a fraction of the
 * grid size small enough that the per-side counts from getSides fit into the node's half-size,
 * less paddings and label distance. It turns that fraction into the division count that getScale
 * returns. A second pass stores cell sizes and offsets per movable node. init must run before any
 * getter, and release disposes the three node maps that init creates.
 */
package fentaro;

/**
 * Node size model that adjusts node sizes to a grid size.
 */
final class PrescribedSizeModel implements NodeSizeModel {
  /** The associated graph. */
  private AnalysisContext graph;

  /** Whether a node is movable. */
  private NodeMap fixedFlags;

  /** Node sizes and offsets in grid cells. */
  private NodeMap sizes, offsets;

  /** Number of divisions of the grid size. */
  private int divisions;

  /** gridSize holds the size of a unified grid square. */
  private int gridSize;

  /**
   * Constructs a new instance.
   */
  public PrescribedSizeModel(final int a_gridSize) {
    // Only stores the grid size; the maps are built in init.
    gridSize = a_gridSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void init(final AnalysisContext g) {
    DebugLog.log(this, "Prescribed size model !");
    this.graph = g;

    final LayoutGraph graph = (LayoutGraph) g.graph.getGraph();
    // A true flag means the node is movable, because isMovable returns this flag directly.
    fixedFlags = graph.newNodeMap();
    sizes = graph.newNodeMap();
    offsets = graph.newNodeMap();

    // Starts at the full grid size and only shrinks while nodes are scanned.
    double gridFraction = gridSize;
    final PropertyReader labelKeys = graph.getProperty(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY);
    final PropertyReader bs = graph.getProperty("MIN_DIST_DP_KEY");

    /** Setup model. */
    for (NodeIterator ni = graph.nodes.nodeCursor(); ni.hasCurrent(); ni.advance()) {
      Node2 n = ni.current();

      if (g.isMovable(n)) {
        fixedFlags.set(n, true);

        final int[][] sides = g.getSides(n);
        final int[] tmp = new int[4];

        /**
         * Get the max. number of distinct columns/rows this node in/ends,
         * this will be used to calculate the div factor.
         */
        for (int i = 0; i < 4; ++i) {
          // A side's count is the first entry when it equals the third; otherwise it is the larger
          // of the two, lowered by 1 minus the middle entry and floored at 0, e.g. {2,0,3} gives 2
          // and {2,1,3} gives 3.
          final int in = sides[i][0];
          final int out = sides[i][2];

          if (in == out) {
            tmp[i] = in;
          } else {
            tmp[i] = Math.max(0, (in < out ? out : in) - (1 - sides[i][1]));
          }
        }

        int labelDistToBorder = 0;

        if (labelKeys != null) {
          labelDistToBorder = labelKeys.getInt(n);
        }

        int paddingTop = 0, paddingBottom = 0, paddingLeft = 0, paddingRight = 0;

        if (bs != null) {
          final CellBox nb = (CellBox) bs.getValue(n);
          if (nb != null) {
            paddingTop = nb.padded[0];
            paddingBottom = nb.padded[1];
            paddingLeft = nb.padded[2];
            paddingRight = nb.padded[3];
          }
        }

        // Indices 1 and 3 set the vertical limit and indices 0 and 2 the horizontal one, each
        // using the larger value of its pair.
        final int maxY = (tmp[1] > tmp[3]) ? tmp[1] : tmp[3];
        final int maxX = (tmp[0] > tmp[2]) ? tmp[0] : tmp[2];

        // Half the node size once the label paddings are removed; the label distance is then
        // capped at the smaller of these two halves.
        final double paddedX = (graph.getWidth(n) - paddingLeft - paddingRight) / 2.0;
        final double paddedY = (graph.getHeight(n) - paddingTop - paddingBottom) / 2.0;

        if (labelDistToBorder > Math.min(paddedX, paddedY)) {
          labelDistToBorder = (int) Math.floor(Math.min(paddedX, paddedY));
        }

        final double ndx = paddedX - labelDistToBorder;
        final double ndy = paddedY - labelDistToBorder;

        // A side group with no count leaves its limit at Integer.MAX_VALUE, so it does not lower
        // gridFraction.
        double eX = Integer.MAX_VALUE;
        double eY = Integer.MAX_VALUE;

        // E.g. gridSize 10 and a 40x20 node with no padding or label distance, maxX 3 and maxY 2:
        // eY = 10/2 = 5 and eX = 20/3 ≈ 6.67, so gridFraction becomes 5.
        if (maxY > 0) {
          eY = ndy / maxY;
        }

        if (eY < gridFraction) {
          gridFraction = eY;
        }

        if (maxX > 0) {
          eX = ndx / maxX;
        }

        if (eX < gridFraction) {
          gridFraction = eX;
        }
      } else {
        fixedFlags.set(n, false);
      }
    }

    // A zero fraction would make the division count below unbounded, so it falls back to 1.
    if (gridFraction == 0.0) {
      gridFraction = 1.0;
    }

    // Fractions above 1 are rounded down to a whole number and smaller ones to the next unit
    // fraction, e.g. 0.4 becomes 1/ceil(2.5) = 1/3.
    if (gridFraction > 1.0) {
      gridFraction = Math.floor(gridFraction);
    } else {
      final double denominator = 1.0 / gridFraction;
      gridFraction = 1.0 / Math.ceil(denominator);
    }

    // With the fraction 5 from the example, divisions = ceil(10/5) = 2, and each division is 10/2
    // = 5 units.
    divisions = (int) Math.ceil(gridSize / gridFraction);

    final double divGridSize = gridSize / (double) divisions;

    /** Calculate sizes and offsets in grid cells. */
    for (NodeIterator ni = graph.nodes.nodeCursor(); ni.hasCurrent(); ni.advance()) {
      Node2 n = ni.current();

      if (g.isMovable(n)) {
        int labelDistToBorder = 0;

        if (labelKeys != null) {
          labelDistToBorder = labelKeys.getInt(n);
        }

        int paddingTop = 0, paddingBottom = 0, paddingLeft = 0, paddingRight = 0;

        if (bs != null) {
          final CellBox nb = (CellBox) bs.getValue(n);
          if (nb != null) {
            paddingTop = nb.padded[0];
            paddingBottom = nb.padded[1];
            paddingLeft = nb.padded[2];
            paddingRight = nb.padded[3];
          }
        }

        final double hw = graph.getWidth(n) / 2.0;
        final double hh = graph.getHeight(n) / 2.0;

        // Each half is rounded up to whole grid steps and doubled, so the cell counts are always
        // even; the 40x20 example gives 4 by 2.
        final int wid = (int) Math.ceil(hw / gridSize) * 2;
        final int hei = (int) Math.ceil(hh / gridSize) * 2;

        // Same clamp as in the first pass, written with the full width and height.
        if (labelDistToBorder > Math.min((2.0 * hw - paddingLeft - paddingRight) / 2.0, (2.0 * hh
            - paddingTop - paddingBottom) / 2.0)) {
          labelDistToBorder = (int) Math.floor(Math.min((2.0 * hw - paddingLeft - paddingRight)
              / 2.0, (2.0 * hh - paddingTop - paddingBottom) / 2.0));
        }

        // Number of divisions by which half the cell span exceeds the half-size less the label
        // distance; in the example offX = 4*2/2 - floor(20/5) = 0 and offY = 2*2/2 - floor(10/5) =
        // 0.
        final int offX = (int) (wid * divisions / 2 - Math.floor((hw - labelDistToBorder)
            / divGridSize));

        final int offY = (int) (hei * divisions / 2 - Math.floor((hh - labelDistToBorder)
            / divGridSize));

        offsets.set(n, new GridCell(offX, offY));
        sizes.set(n, new GridCell(wid, hei));
      }
    }
  }

  /**
   * Always returns false for this model.
   */
  @Override
  public final boolean isFixedSize() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getOffsetX(final Node2 n) {
    // Entries exist only for nodes that were movable when init ran.
    return ((GridCell) offsets.get(n)).x;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getOffsetY(final Node2 n) {
    return ((GridCell) offsets.get(n)).y;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isMovable(final Node2 n) {
    return fixedFlags.getBoolean(n);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getWidthInCells(final Node2 n) {
    return ((GridCell) sizes.get(n)).x;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final int getHeightInCells(final Node2 n) {
    return ((GridCell) sizes.get(n)).y;
  }

  /**
   * Returns the negation of <code>isMovable</code>.
   */
  @Override
  public final boolean isFixedNode(final Node2 n) {
    return !isMovable(n);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final double getScale() {
    // Returns the division count from init, 2 in the example above.
    return divisions;
  }

  /**
   * Always returns 1.
   */
  @Override
  public final int getStep() {
    return 1;
  }

  /**
   * Always returns true.
   */
  @Override
  public final boolean isAligned() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void release() {
    // The maps are disposed through the graph init took them from, so init must have run first.
    graph.graph.getGraph().disposeMap(fixedFlags);
    graph.graph.getGraph().disposeMap(sizes);
    graph.graph.getGraph().disposeMap(offsets);
  }
}
