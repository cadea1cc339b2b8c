/*
 * Proposes candidate boxes for labels. Each box is paired with the parameter that its label model
 * or placement strategy computes for it. For node labels, fillRegion lays a grid of label-sized
 * boxes just outside the four sides of the node rectangle. For edge labels, routeSegments slides
 * boxes along each segment of the edge path, on the sides that the label's flag bits select, and
 * drops boxes too far from a reference node when the flags name one. A model or strategy whose
 * parameter round-trip fails on fixed sample shapes supplies its own candidates instead, and
 * expandItems and expandEdges can generate candidates with a different model and then snap each
 * one back onto the label's own model.
 */
package fentaro;

/**
 * Grid-based label position proposals and segment sampling for edge labels.
 */
final class GridRouter {
  /**
   * Upper bound on the rectangle distance between an edge candidate and the node picked by the low
   * flag bits. When those bits are neither 1 nor 2, the distance stays 0, so every candidate
   * passes.
   */
  private static final double DISTANCE_LIMIT = 100.0d;
  /**
   * Direction codes stored in the patterns of patternFor. KIND_ZERO keeps the box on the segment
   * itself. KIND_MIN and KIND_MAX name the two opposite sides, which entersFrom and exitsTo turn
   * into an up/down or left/right choice from the sign of the segment's delta.
   */
  static final byte KIND_MIN = 0;
  static final byte KIND_ZERO = 1;
  static final byte KIND_MAX = 3;
  static final byte KIND_MID = 4;
  /**
   * Probe shapes for the round-trip test. A model passes only if computeParameter followed by
   * createLabelBox gives back each shape within a tolerance of 1.0 under LabelShape.similar.
   */
  private static final LabelShape[] SAMPLE_SHAPES = {
      new LabelShape(15.0d, 5.0d, 30.0d, 10.0d, 1.0d, 0.0d),
      new LabelShape(-15.0d, -15.0d, 100.0d, 30.0d, 0.5d, 0.5d),
      new LabelShape(50.0d, 90.0d, 40.0d, 15.0d, 0.0d, -1.0d) };
  /**
   * Fixed 30 by 30 node bounds at the origin, used during the probe so the outcome does not depend
   * on any real node.
   */
  private static final Bounds4 DEFAULT_STYLE = new RectangleLayout(0.0d, 0.0d, 30.0d, 30.0d);

  private GridRouter() {
  }

  /**
   * Returns 2 * rows + 2 * columns placements: a column of boxes left and right of the node and a
   * row above and below it. Each is a copy of the label's shape recentred on its box, with the
   * parameter that the label's own model computes for it against the node's bounds.
   */
  private static LinkedNodeList gridAroundLabel(Label2 item, LayoutGraph context, Node2 node) {
    LinkedNodeList out = new LinkedNodeList();
    LabelShape shape = item.shape();
    Size size = item.size();
    LabelModel model = item.model();
    Bounds4 style = context.boundsOf(node);
    Bounds3 rect = context.nodeRect(node);

    // Fewer rows for larger graphs keep the candidate count down; the cap is 15 rows, or 10 once
    // the graph has more than 100 nodes.
    int cap = 15;
    if (context.nodes.nodeCount > 100) {
      cap = 10;
    } else if (context.nodes.nodeCount > 500) {
      cap = 5;
    }

    // The row count is the number of whole label heights fitting in the node height, at least 3.
    // For example, node height 100 and label height 20 give 5 rows.
    int gridWidth = Math.min((int) Math.max(3.0d, rect.height / size.height), cap);
    // Spreading the rows over node height minus label height puts the first box flush with the
    // node's top and the last flush with its bottom. In the example the step is (100 - 20) / 4 =
    // 20, so the tops sit at 0, 20, 40, 60 and 80 below originY.
    double heightStep = (rect.height - size.height) / (double) (gridWidth - 1);
    // The left column's right edge sits 4 units left of the node, and the right column's left edge
    // sits 4 units right of it.
    double leftX = rect.originX - 4.0d - size.width;
    double rightX = rect.originX + rect.width + 4.0d;
    double topY = rect.originY;
    for (int col = 0; col < gridWidth; col++) {
      Point topLeft = new Point(leftX, topY);
      LabelShape leftCandidate = new LabelShape(shape);
      leftCandidate.setCenter(topLeft.x + (size.width * 0.5d), topLeft.y + (size.height * 0.5d));
      Object leftValue = model.computeParameter(leftCandidate, style);
      out.add(new LabelPlacement(leftCandidate, leftValue, item, false));

      Point topRight = new Point(rightX, topY);
      LabelShape rightCandidate = new LabelShape(shape);
      rightCandidate.setCenter(topRight.x + (size.width * 0.5d), topRight.y + (size.height * 0.5d));
      Object rightValue = model.computeParameter(rightCandidate, style);
      out.add(new LabelPlacement(rightCandidate, rightValue, item, false));
      topY += heightStep;
    }

    // The extra 2 columns let the top and bottom rows overhang both corners. Unlike the side
    // columns, this count is capped at 15 whatever the graph size.
    gridWidth = Math.min((int) Math.max(3.0d, rect.width / size.width + 2.0d), 15);
    // Starting one label width left of the node and stepping by (width + label width) / (columns -
    // 1) puts the last box's left edge on the node's right edge. For example, node width 60 and
    // label width 30 give 4 columns, with left edges at -30, 0, 30 and 60 from originX.
    double widthStep = (rect.width + size.width) / (double) (gridWidth - 1);
    // Top-row boxes end 4 units above the node, and bottom-row boxes start 4 units below it.
    double topEdge = rect.originY - 4.0d - size.height;
    double bottomEdge = rect.originY + rect.height + 4.0d;
    double leftCursor = rect.originX - size.width;
    for (int col = 0; col < gridWidth; col++) {
      Point topEdgePoint = new Point(leftCursor, topEdge);
      LabelShape topCandidate = new LabelShape(shape);
      topCandidate.setCenter(topEdgePoint.x + (size.width * 0.5d), topEdgePoint.y + (size.height * 0.5d));
      Object topValue = model.computeParameter(topCandidate, style);
      out.add(new LabelPlacement(topCandidate, topValue, item, false));

      Point bottomPoint = new Point(leftCursor, bottomEdge);
      LabelShape bottomCandidate = new LabelShape(shape);
      bottomCandidate.setCenter(bottomPoint.x + (size.width * 0.5d), bottomPoint.y + (size.height * 0.5d));
      Object bottomValue = model.computeParameter(bottomCandidate, style);
      out.add(new LabelPlacement(bottomCandidate, bottomValue, item, false));
      leftCursor += widthStep;
    }

    return out;
  }

  /**
   * Builds the same side and top/bottom grid as gridAroundLabel, with the same counts, steps and
   * 4-unit gaps.
   */
  private static LinkedNodeList gridBeside(Label2 item, LayoutGraph context, Node2 node) {
    LinkedNodeList out = new LinkedNodeList();
    LabelShape shape = item.shape();
    Size size = item.size();
    LabelModel model = item.model();
    Bounds4 style = context.boundsOf(node);
    Bounds3 rect = context.nodeRect(node);

    int cap = 15;
    if (context.nodes.nodeCount > 100) {
      cap = 10;
    } else if (context.nodes.nodeCount > 500) {
      cap = 5;
    }

    int gridWidth = Math.min((int) Math.max(3.0d, rect.height / size.height), cap);
    double heightStep = (rect.height - size.height) / (double) (gridWidth - 1);
    double leftX = rect.originX - 4.0d - size.width;
    double rightX = rect.originX + rect.width + 4.0d;
    double topY = rect.originY;
    for (int col = 0; col < gridWidth; col++) {
      Point topLeft = new Point(leftX, topY);
      LabelShape leftCandidate = new LabelShape(shape);
      leftCandidate.setCenter(topLeft.x + (size.width * 0.5d), topLeft.y + (size.height * 0.5d));
      Object leftValue = model.computeParameter(leftCandidate, style);
      out.add(new LabelPlacement(leftCandidate, leftValue, item, false));

      Point topRight = new Point(rightX, topY);
      LabelShape rightCandidate = new LabelShape(shape);
      rightCandidate.setCenter(topRight.x + (size.width * 0.5d), topRight.y + (size.height * 0.5d));
      Object rightValue = model.computeParameter(rightCandidate, style);
      out.add(new LabelPlacement(rightCandidate, rightValue, item, false));
      topY += heightStep;
    }

    gridWidth = Math.min((int) Math.max(3.0d, rect.width / size.width + 2.0d), 15);
    double widthStep = (rect.width + size.width) / (double) (gridWidth - 1);
    double topEdge = rect.originY - 4.0d - size.height;
    double bottomEdge = rect.originY + rect.height + 4.0d;
    double leftCursor = rect.originX - size.width;
    for (int col = 0; col < gridWidth; col++) {
      Point topEdgePoint = new Point(leftCursor, topEdge);
      LabelShape topCandidate = new LabelShape(shape);
      topCandidate.setCenter(topEdgePoint.x + (size.width * 0.5d), topEdgePoint.y + (size.height * 0.5d));
      Object topValue = model.computeParameter(topCandidate, style);
      out.add(new LabelPlacement(topCandidate, topValue, item, false));

      Point bottomPoint = new Point(leftCursor, bottomEdge);
      LabelShape bottomCandidate = new LabelShape(shape);
      bottomCandidate.setCenter(bottomPoint.x + (size.width * 0.5d), bottomPoint.y + (size.height * 0.5d));
      Object bottomValue = model.computeParameter(bottomCandidate, style);
      out.add(new LabelPlacement(bottomCandidate, bottomValue, item, false));
      leftCursor += widthStep;
    }

    return out;
  }

  /**
   * Tells whether a node label model can be driven by the generic grid. LinearLabelModel is
   * accepted without probing; any other model must reproduce every sample shape, and the first
   * mismatch returns false.
   */
  private static boolean matchesSamples(LabelModel model) {
    if (model instanceof LinearLabelModel) {
      return true;
    }
    for (int i = 0; i < SAMPLE_SHAPES.length; i++) {
      Object value = model.computeParameter(SAMPLE_SHAPES[i], DEFAULT_STYLE);
      LabelShape recovered = model.createLabelBox(SAMPLE_SHAPES[i].size(), DEFAULT_STYLE, value);
      if (!LabelShape.similar(SAMPLE_SHAPES[i], recovered, 1.0d)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Edge counterpart of matchesSamples, probing against the real route and end-node bounds.
   * RadialLabelModel strategies pass without probing, and a strategy that throws
   * UnsupportedOperationException during the probe counts as failing.
   */
  private static boolean matchesSamplesStyled(LabelPlacementStrategy strategy, BendList route, Bounds4 source,
      Bounds4 target) {
    if (strategy instanceof RadialLabelModel) {
      return true;
    }
    try {
      for (int i = 0; i < SAMPLE_SHAPES.length; i++) {
        Object value = strategy.computeParameter(SAMPLE_SHAPES[i], route, source, target);
        LabelShape recovered = strategy.createLabelBox(SAMPLE_SHAPES[i].size(), route, source, target, value);
        if (!LabelShape.similar(SAMPLE_SHAPES[i], recovered, 1.0d)) {
          return false;
        }
      }
    } catch (UnsupportedOperationException ex) {
      return false;
    }
    return true;
  }

  /**
   * Builds the candidate list for a node label. The current box comes from the label's own model
   * and value, using the model's default parameter when the value is null, or from the raw shape
   * when the label has no model. With parameterDriven only that box is returned. Otherwise
   * candidates come either from the own model, or from the given different model and are then
   * converted back through the own model, so that branch needs the label to have a model.
   */
  static LinkedNodeList expandItems(Node2 node, Label2 item, LabelModel model, boolean parameterDriven,
      LayoutGraph context) {
    LinkedNodeList out = new LinkedNodeList();
    Bounds4 style = context.boundsOf(node);
    LabelModel ownModel = item.model();
    Object ownValue = item.value();
    if (ownValue == null && ownModel != null) {
      ownValue = ownModel.createDefaultParameter();
    }
    LabelShape current = ownModel == null ? item.shape()
        : ownModel.createLabelBox(item.shape().size(), style, ownValue);

    if (parameterDriven) {
      out.add(new LabelPlacement(current, ownValue, item, false));
    } else if (model != null && model != ownModel) {
      // Expresses the current box in the other model's terms, so the temporary label starts from
      // an equivalent position.
      Object proposed = model.computeParameter(current, style);
      Label2 trial = wrapItem(item.shape(), model, proposed);
      LinkedNodeList grid = fillRegion(node, trial, model, context);
      ListCursor cursor = grid.cursor();
      while (cursor.hasCurrent()) {
        LabelPlacement template = (LabelPlacement) cursor.current();
        // Round-tripping through the own model snaps each template to the nearest position that
        // model can represent, so the returned parameters belong to the label's model.
        Object value = ownModel.computeParameter(template.shape, style);
        LabelShape candidate = ownModel.createLabelBox(template.shape.size(), style, value);
        out.add(new LabelPlacement(candidate, value, item, false));
        cursor.advance();
      }
    } else {
      out.addAll(fillRegion(node, item, ownModel, context));
    }

    return out;
  }

  /**
   * Same snapping step as the loop in expandItems: the template's shape becomes a parameter of the
   * given model, and the box is rebuilt from that parameter at the template's size.
   */
  private static LabelPlacement reshapeItem(LabelPlacement template, Label2 item, LabelModel model, Bounds4 style) {
    Object value = model.computeParameter(template.shape, style);
    LabelShape shape = model.createLabelBox(template.shape.size(), style, value);
    return new LabelPlacement(shape, value, item, false);
  }

  /**
   * Edge-label counterpart of expandItems, with the same three outcomes. It returns the single
   * current box when parameterDriven, candidates from a different strategy snapped back onto the
   * label's own strategy, or candidates from the label's own strategy via routeEdge.
   */
  static LinkedNodeList expandEdges(Edge link, Arc item, LabelPlacementStrategy context, boolean parameterDriven,
      boolean sampleExpansion, LayoutGraph graph) {
    LinkedNodeList candidates = new LinkedNodeList();
    BendList route = graph.bendsOf(link);
    Bounds4 sourceStyle = graph.boundsOf(link.source);
    Bounds4 targetStyle = graph.boundsOf(link.target);

    LabelPlacementStrategy sourceStrategy = item.strategy();
    Object value = item.value();
    if (value == null && sourceStrategy != null) {
      value = sourceStrategy.createDefaultParameter();
    }
    LabelShape current = sourceStrategy == null ? item.shape()
        : sourceStrategy.createLabelBox(item.shape().size(), route, sourceStyle, targetStyle, value);

    if (parameterDriven) {
      candidates.add(new LabelCandidate(current, value, item, false));
      return candidates;
    }

    if (context != null && context != sourceStrategy) {
      Object proposed = context.computeParameter(current, route, sourceStyle, targetStyle);
      // The label's flags are copied into the temporary wrapper, so routeSegments chooses the same
      // sides and reference node as for the real label.
      Arc trial = wrapEdge(item.shape(), context, proposed, item.flags());
      LinkedNodeList proposals = routeEdge(link, trial, context, sampleExpansion, graph);
      ListCursor cursor = proposals.cursor();
      while (cursor.hasCurrent()) {
        LabelCandidate template = (LabelCandidate) cursor.current();
        // Each proposal is snapped onto the label's own strategy, which therefore has to be
        // non-null on this branch.
        Object stored = sourceStrategy.computeParameter(template.shape, route, sourceStyle, targetStyle);
        LabelShape shape = sourceStrategy.createLabelBox(template.shape.size(), route, sourceStyle, targetStyle,
            stored);
        candidates.add(new LabelCandidate(shape, stored, item));
        cursor.advance();
      }
      return candidates;
    }

    LinkedNodeList proposals = routeEdge(link, item, sourceStrategy, sampleExpansion, graph);
    candidates.addAll(proposals);
    return candidates;
  }

  /**
   * Snaps one edge candidate onto the given strategy, the same way the loop in expandEdges does.
   */
  private static LabelCandidate reshapeEdge(LabelCandidate template, Arc item, LabelPlacementStrategy strategy,
      BendList route, Bounds4 source, Bounds4 target) {
    Object value = strategy.computeParameter(template.shape, route, source, target);
    LabelShape shape = strategy.createLabelBox(template.shape.size(), route, source, target, value);
    return new LabelCandidate(shape, value, item);
  }

  /**
   * Temporary label carrying the other model, its parameter and the shape. fillRegion reads size,
   * shape and model from it, so every grid parameter is computed with that model.
   */
  private static Label2 wrapItem(LabelShape shape, LabelModel model, Object value) {
    PortImpl wrapper = new PortImpl();
    wrapper.model = model;
    wrapper.value = value;
    wrapper.setShape(shape);
    return wrapper;
  }

  /**
   * Edge counterpart of wrapItem; it also keeps the side and node flags that routeSegments reads.
   */
  private static Arc wrapEdge(LabelShape shape, LabelPlacementStrategy strategy, Object value, byte flags) {
    LabelContext wrapper = new LabelContext();
    wrapper.strategy = strategy;
    wrapper.value = value;
    wrapper.flags = flags;
    wrapper.setShape(shape);
    return wrapper;
  }

  private static LinkedNodeList routeEdge(Edge link, Arc item, LabelPlacementStrategy context,
      boolean sampleExpansion, LayoutGraph graph) {
    BendList route = graph.bendsOf(link);
    Bounds4 sourceStyle = graph.boundsOf(link.source);
    Bounds4 targetStyle = graph.boundsOf(link.target);
    // A strategy that fails the probe supplies its own candidates. A missing strategy, or one that
    // passes, gets the sampled positions from routeSegments.
    if (context != null && !matchesSamplesStyled(context, route, sourceStyle, targetStyle)) {
      return context.createCandidates(item, route, sourceStyle, targetStyle);
    }
    return routeSegments(item, link, graph, sampleExpansion);
  }

  /**
   * A non-null model that fails the sample round-trip produces its own candidates. Otherwise, or
   * with no model, the fixed grid around the node is built, with each parameter computed by the
   * label's own model.
   */
  private static LinkedNodeList fillRegion(Node2 node, Label2 item, LabelModel model, LayoutGraph context) {
    Bounds4 style = context.boundsOf(node);
    if (model != null) {
      LabelModel resolved = model;
      boolean samples = true;
      // Same probe as matchesSamples, stopping at the first mismatch.
      if (!(resolved instanceof LinearLabelModel)) {
        for (int i = 0; i < SAMPLE_SHAPES.length; i++) {
          Object value = resolved.computeParameter(SAMPLE_SHAPES[i], DEFAULT_STYLE);
          LabelShape recovered = resolved.createLabelBox(SAMPLE_SHAPES[i].size(), DEFAULT_STYLE, value);
          if (!LabelShape.similar(SAMPLE_SHAPES[i], recovered, 1.0d)) {
            samples = false;
            break;
          }
        }
      }
      if (!samples) {
        return model.createCandidates(item, style);
      }
    }

    LinkedNodeList out = new LinkedNodeList();
    LabelShape shape = item.shape();
    Size size = item.size();
    LabelModel model2 = item.model();
    Bounds4 style2 = context.boundsOf(node);
    Bounds3 rect = context.nodeRect(node);

    int cap = 15;
    if (context.nodes.nodeCount > 100) {
      cap = 10;
    } else if (context.nodes.nodeCount > 500) {
      cap = 5;
    }

    int gridWidth = Math.min((int) Math.max(3.0d, rect.height / size.height), cap);
    double heightStep = (rect.height - size.height) / (double) (gridWidth - 1);
    double leftX = rect.originX - 4.0d - size.width;
    double rightX = rect.originX + rect.width + 4.0d;
    double topY = rect.originY;
    for (int col = 0; col < gridWidth; col++) {
      Point topLeft = new Point(leftX, topY);
      LabelShape leftCandidate = new LabelShape(shape);
      leftCandidate.setCenter(topLeft.x + (size.width * 0.5d), topLeft.y + (size.height * 0.5d));
      Object leftValue = model2.computeParameter(leftCandidate, style2);
      out.add(new LabelPlacement(leftCandidate, leftValue, item, false));

      Point topRight = new Point(rightX, topY);
      LabelShape rightCandidate = new LabelShape(shape);
      rightCandidate.setCenter(topRight.x + (size.width * 0.5d), topRight.y + (size.height * 0.5d));
      Object rightValue = model2.computeParameter(rightCandidate, style2);
      out.add(new LabelPlacement(rightCandidate, rightValue, item, false));
      topY += heightStep;
    }

    gridWidth = Math.min((int) Math.max(3.0d, rect.width / size.width + 2.0d), 15);
    double widthStep = (rect.width + size.width) / (double) (gridWidth - 1);
    double topEdge = rect.originY - 4.0d - size.height;
    double bottomEdge = rect.originY + rect.height + 4.0d;
    double leftCursor = rect.originX - size.width;
    for (int col = 0; col < gridWidth; col++) {
      Point topEdgePoint = new Point(leftCursor, topEdge);
      LabelShape topCandidate = new LabelShape(shape);
      topCandidate.setCenter(topEdgePoint.x + (size.width * 0.5d), topEdgePoint.y + (size.height * 0.5d));
      Object topValue = model2.computeParameter(topCandidate, style2);
      out.add(new LabelPlacement(topCandidate, topValue, item, false));

      Point bottomPoint = new Point(leftCursor, bottomEdge);
      LabelShape bottomCandidate = new LabelShape(shape);
      bottomCandidate.setCenter(bottomPoint.x + (size.width * 0.5d), bottomPoint.y + (size.height * 0.5d));
      Object bottomValue = model2.computeParameter(bottomCandidate, style2);
      out.add(new LabelPlacement(bottomCandidate, bottomValue, item, false));
      leftCursor += widthStep;
    }

    return out;
  }

  /**
   * Maps the side bits kept by flipFlags (0x08, 0x10, 0x20) to the rows sampled along a segment,
   * one row per entry. 0x08 alone gives only the on-segment row, 0x10 gives two MIN rows, 0x20 two
   * MAX rows, and mixed values give their combinations. Any other value, including 0 and all three
   * bits, yields all five rows.
   */
  private static byte[] patternFor(byte side) {
    if (side == 8) {
      return new byte[] { KIND_ZERO };
    }
    if (side == 32) {
      return new byte[] { KIND_MAX, KIND_MAX };
    }
    if (side == 16) {
      return new byte[] { KIND_MIN, KIND_MIN };
    }
    if (side == 40) {
      return new byte[] { KIND_ZERO, KIND_MAX, KIND_MAX };
    }
    if (side == 48) {
      return new byte[] { KIND_MIN, KIND_MIN, KIND_MAX, KIND_MAX };
    }
    if (side == 24) {
      return new byte[] { KIND_ZERO, KIND_MIN, KIND_MIN };
    }
    return new byte[] { KIND_MIN, KIND_MIN, KIND_ZERO, KIND_MAX, KIND_MAX };
  }

  /**
   * Per-row weight that divides the sample count in sampleStops. Only the five-row pattern uses
   * weight 2, for its outer rows, which roughly halves how many boxes they get.
   */
  private static double[] weightsFor(byte[] pattern) {
    double[] out = new double[pattern.length];
    if (pattern.length < 5) {
      for (int i = 0; i < pattern.length; i++) {
        out[i] = 1.0d;
      }
    } else if (pattern.length == 5) {
      out[0] = 2.0d;
      out[1] = 1.0d;
      out[2] = 1.0d;
      out[3] = 1.0d;
      out[4] = 2.0d;
    }
    return out;
  }

  /**
   * Extra gap per row, applied by scaling the side direction to 1 + offset, so offset 1 gives 2
   * and offset 40 gives 41. For {MIN, MIN, MAX, MAX} this yields far, near, near, far rows.
   */
  private static int[] offsetsFor(byte[] pattern) {
    int[] out = new int[pattern.length];
    if (pattern.length == 1) {
      out[0] = 1;
    } else if (pattern.length == 2) {
      out[0] = 40;
      out[1] = 1;
    } else if (pattern.length == 3) {
      out[0] = 1;
      out[1] = 1;
      out[2] = 40;
    } else if (pattern.length == 4) {
      out[0] = 40;
      out[1] = 1;
      out[2] = 1;
      out[3] = 40;
    } else if (pattern.length == 5) {
      out[0] = 40;
      out[1] = 1;
      out[2] = 1;
      out[3] = 1;
      out[4] = 40;
    }
    return out;
  }

  /**
   * Only the five-row pattern uses nonzero values, for its inner side rows, which moves their
   * samples off the segment endpoints (see sampleStops).
   */
  private static int[] zeroOffsetsFor(byte[] pattern) {
    int[] out = new int[pattern.length];
    if (pattern.length < 5) {
      for (int i = 0; i < pattern.length; i++) {
        out[i] = 0;
      }
    } else if (pattern.length == 5) {
      out[0] = 0;
      out[1] = 1;
      out[2] = 0;
      out[3] = 1;
      out[4] = 0;
    }
    return out;
  }

  // Swaps the 0x10 and 0x20 side bits for segments whose y does not decrease.
  private static byte flipFlags(Arc context, Point current, Point later, boolean sampleExpansion) {
    // Only bits 0x08, 0x10 and 0x20 are kept, so the node-selection bits in the low three never
    // reach patternFor.
    byte facing = (byte) (context.flags() & 0x38);
    // Example of the swap: 0x18 becomes 0x28. 0x08, and any value with both or neither of the two
    // side bits, come back unchanged.
    if (sampleExpansion && current.y <= later.y) {
      boolean top = (facing & 0x10) != 0;
      boolean bottom = (facing & 0x20) != 0;
      if (top) {
        facing |= 0x20;
      } else if (bottom) {
        facing ^= 0x20;
      }
      if (bottom) {
        facing |= 0x10;
      } else if (top) {
        facing ^= 0x10;
      }
    }
    return facing;
  }

  /**
   * Walks the edge path one segment at a time. For each row of the segment's pattern, it places
   * label-sized boxes at the fractions from sampleStops, offset to the row's side. Boxes too far
   * from the node selected by the low flag bits are dropped, and the rest become candidates with
   * parameters from the label's own strategy.
   */
  private static LinkedNodeList routeSegments(Arc context, Edge link, LayoutGraph graph, boolean sampleExpansion) {
    double width = context.size().width;
    double height = context.size().height;
    Node2 sourceNode = link.source;
    Node2 targetNode = link.target;
    BendList route = graph.bendsOf(link);
    Bounds4 sourceStyle = graph.boundsOf(link.source);
    Bounds4 targetStyle = graph.boundsOf(link.target);
    PointPath path = GraphLayoutUtils.buildRouteWithMargin(route, sourceStyle, targetStyle, 0.0d);
    LinkedNodeList positions = new LinkedNodeList();
    PointIterator cursor = path.pointIterator();
    // A path without points yields an empty list.
    if (!cursor.hasNext()) {
      return positions;
    }

    // The per-segment sample cap splits a budget of 30 boxes over the segments, or 15 in graphs
    // with more than 100 nodes, but never falls below 5. For example, a 4-point path gives
    // floor(30 / 3) = 10, or floor(15 / 3) = 5 in a larger graph.
    int cap = (int) Math.floor(30.0d / (double) (path.points.size() - 1));
    if (graph.nodes.nodeCount > 100) {
      cap = (int) Math.floor(15.0d / (double) (path.points.size() - 1));
    } else if (graph.nodes.nodeCount > 500) {
      cap = (int) Math.floor(10.0d / (double) (path.points.size() - 1));
    }
    cap = Math.max(cap, 5);

    // lastPoint carries the previous segment's end forward, so each pass works on the pair
    // (current, lastPoint).
    Point lastPoint = cursor.current();
    cursor.skip();
    while (cursor.hasNext()) {
      Point current = lastPoint;
      lastPoint = cursor.current();
      double dx = lastPoint.x - current.x;
      double dy = lastPoint.y - current.y;

      byte facing = flipFlags(context, current, lastPoint, sampleExpansion);
      byte[] pattern = patternFor(facing);
      double[] weights = weightsFor(pattern);
      int[] offsets = offsetsFor(pattern);
      int[] zeros = zeroOffsetsFor(pattern);

      // Low three flag bits: 1 measures against the source node, 2 against the target node.
      int sideFlag = context.flags() & 7;
      for (int j = 0; j < pattern.length; j++) {
        double weight = weights[j];
        int zeroed = zeros[j];
        double[] stops = sampleStops(dx, dy, width, height, weight, zeroed, cap);

        // The side direction is computed once per row, normalized, and scaled to 1 + offset. This
        // adds a fixed gap beyond the position where pointAlong already places the box clear of
        // the segment.
        Vector2D substitute = cornerOffset(dx, dy, width, height, pattern[j]);
        substitute = Vector2D.normalized(substitute);
        substitute.scale(1.0d + (double) offsets[j]);

        for (int t = 0; t < stops.length; t++) {
          double tt = stops[t];
          byte dir = pattern[j];
          // pointAlong returns the box's top-left corner measured from the segment start, before
          // the row's gap is added.
          Point computedPt = pointAlong(tt, current, lastPoint, context.size(), dir);
          computedPt = Vector2D.translate(computedPt, substitute);
          Point resp = Point.relativeTo(computedPt, current);

          Bounds3 vBox = new Bounds3(resp.x, resp.y, context.size().width, context.size().height);
          double distance = 0.0d;
          if (sideFlag == 1) {
            distance = GeometryDistance.rectDistance(graph.nodeRect(sourceNode), vBox);
          } else if (sideFlag == 2) {
            distance = GeometryDistance.rectDistance(graph.nodeRect(targetNode), vBox);
          }

          if (distance < DISTANCE_LIMIT) {
            // Each kept candidate is a copy of the label's shape recentred on the box, so the
            // shape's other data carries over.
            LabelShape candShape = new LabelShape(context.shape());
            candShape.setCenter(vBox.originX + (vBox.width * 0.5d), vBox.originY + (vBox.height * 0.5d));
            Object resolved = context.strategy().computeParameter(candShape, route, sourceStyle, targetStyle);
            positions.add(new LabelCandidate(candShape, resolved, context, false));
          }
        }
      }

      cursor.skip();
    }

    return positions;
  }

  /**
   * Returns the direction in which a row's boxes are pushed off a segment, or the zero vector for
   * KIND_ZERO. For a segment flatter than the label's diagonal (abs dy < abs dx * height / width),
   * the push is vertical, by half the label height plus the line's rise over half the width.
   * Otherwise it is horizontal, by half the width plus the run over half the height. For a 40 by
   * 20 label on a segment with dx 100 and dy 0, KIND_MIN gives (0, -10) and KIND_MAX gives (0,
   * 10).
   */
  private static Vector2D cornerOffset(double dx, double dy, double width, double height, byte flags) {
    if (flags == KIND_ZERO) {
      return new Vector2D(0.0d, 0.0d);
    }

    double absDx = Math.abs(dx);
    double absDy = Math.abs(dy);
    // dx and dy both zero give 0/0 = NaN, which is replaced by slope 1. A vertical segment gives
    // an infinite m, so the horizontal offset reduces to half the width.
    double m = dy / dx;
    if (Double.isNaN(m)) {
      m = 1.0d;
    }

    // Label sizes are floored at 0.01 so that height / width never divides by zero.
    double w = Math.max(0.01d, width);
    double h = Math.max(0.01d, height);
    double slope = h / w;
    double hw = w * 0.5d;
    double hh = h * 0.5d;

    if (absDy < absDx * slope) {
      double yOffset = hh + Math.abs(hw * m);
      if (entersFrom(flags, dx)) {
        return new Vector2D(0.0d, -yOffset);
      }
      return new Vector2D(0.0d, yOffset);
    }

    double xOffset = hw + Math.abs(hh / m);
    if (exitsTo(flags, dy)) {
      return new Vector2D(-xOffset, 0.0d);
    }
    return new Vector2D(xOffset, 0.0d);
  }

  /**
   * Computes the top-left corner of a label box at fraction t of a track parallel to the segment,
   * with coordinates measured from the segment start. The track starts 1 unit plus half the
   * label's extent past the start along the dominant axis, ends the same distance before the end,
   * and follows the line's slope. For side kinds, it is moved off the line by the same amount
   * cornerOffset uses, so the box just clears the segment.
   */
  private static Point pointAlong(double t, Point current, Point later, Size dim, byte flags) {
    double dx = later.x - current.x;
    double dy = later.y - current.y;
    double absDx = Math.max(1.0e-7d, Math.abs(dx));
    double absDy = Math.max(1.0e-7d, Math.abs(dy));
    double m = dy / dx;
    if (Double.isNaN(m)) {
      m = 1.0d;
    }

    double w = Math.max(0.01d, dim.width);
    double h = Math.max(0.01d, dim.height);
    double slope = h / w;
    double hw = w * 0.5d;
    double hh = h * 0.5d;

    double sx;
    double tx;
    double sy;
    double ty;
    // Example: dx 100, dy 0, a 40 by 20 label and KIND_ZERO give a track from x 21 to x 79 along y
    // 0. At t 0.5 the centre is (50, 0), and the method returns (30, -10).
    if (absDy < absDx * slope) {
      if (dx > 0.0d) {
        sx = 1.0d + hw;
      } else {
        sx = -(1.0d + hw);
      }
      tx = dx - sx;
      sy = m * sx;
      ty = dy - sy;
      if (flags != KIND_ZERO) {
        double tunnel = hh + Math.abs(hw * m);
        if (entersFrom(flags, dx)) {
          sy -= tunnel;
          ty -= tunnel;
        } else {
          sy += tunnel;
          ty += tunnel;
        }
      }
    } else {
      double inverse = 1.0d / m;
      if (dy > 0.0d) {
        sy = 1.0d + hh;
      } else {
        sy = -(1.0d + hh);
      }
      ty = dy - sy;
      sx = sy / m;
      tx = dx - sx;
      if (flags != KIND_ZERO) {
        double tunnel = hw + Math.abs(hh * inverse);
        if (exitsTo(flags, dy)) {
          sx -= tunnel;
          tx -= tunnel;
        } else {
          sx += tunnel;
          tx += tunnel;
        }
      }
    }

    double azx = tx - sx;
    double azy = ty - sy;
    // When the segment is too short for the box, the track's start passes its end. The box is then
    // centred on the track's midpoint instead of interpolating backwards.
    if (azx * dx < 0.0d || azy * dy < 0.0d) {
      sx = (sx + tx) * 0.5d;
      sy = (sy + ty) * 0.5d;
      return new Point(sx - hw, sy - hh);
    }

    return new Point(sx + (azx * t) - hw, sy + (azy * t) - hh);
  }

  /**
   * True when a row should go toward negative y on a flat segment: KIND_MIN with positive dx, or
   * KIND_MAX with negative dx. A zero delta always returns false.
   */
  private static boolean entersFrom(byte side, double delta) {
    if (delta > 0.0d && side == KIND_MIN) {
      return true;
    }
    if (delta < 0.0d && side == KIND_MAX) {
      return true;
    }
    return false;
  }

  /**
   * True when a row should go toward negative x on a steep segment: KIND_MAX with positive dy, or
   * KIND_MIN with negative dy. This keeps the two kinds on opposite sides for either segment
   * direction.
   */
  private static boolean exitsTo(byte side, double delta) {
    if (delta > 0.0d && side == KIND_MAX) {
      return true;
    }
    if (delta < 0.0d && side == KIND_MIN) {
      return true;
    }
    return false;
  }

  /**
   * Returns the fractions along a segment at which boxes are sampled. The count is how many
   * weighted label lengths fit along the segment's dominant axis, at least 2 and at most cap. For
   * example, dx 200, dy 0 and width 40 give 5 stops with weight 1 but 2 with weight 2.
   */
  private static double[] sampleStops(double dx, double dy, double width, double height, double weight, int zeroed,
      int cap) {
    double absDx = Math.abs(dx);
    double absDy = Math.abs(dy);
    double w = Math.max(0.01d, width);
    int n = absDy < absDx * height / w ? Math.max(2, (int) Math.floor(absDx / (w * weight)))
        : Math.max(2, (int) Math.floor(absDy / (height * weight)));
    n = Math.min(n, cap);

    // With zeroed 1, the span is split into n + 1 steps and sampling starts one step in, so
    // neither end is used: n 3 gives 0.25, 0.5 and 0.75. With zeroed 0, n 5 gives 0, 0.25, 0.5,
    // 0.75 and 1.
    double step = 1.0d / (double) (n - 1 + (2 * zeroed));
    double[] out = new double[n];
    int idx = 0;
    for (int t = zeroed; t < n + zeroed; t++) {
      out[idx++] = step * (double) t;
    }
    // The last stop is set to exactly 1.0 so that rounding in step * (n - 1) cannot leave it short
    // of the segment end.
    if (zeroed == 0) {
      out[n - 1] = 1.0d;
    }
    return out;
  }
}
