package fentaro;

/// Wrapper [EdgeLayoutItem] that forwards
/// reads to the wrapped [NodeView], reports
/// a fixed kind and type, rejects group and
/// swimlane writes, and keeps its own
/// segment cache.
final class DelegatingItem implements EdgeLayoutItem {
  /// The wrapped [NodeView].
  final NodeView delegate;

  /// Lazy 4-slot cache for
  /// `getOrCreateSegment`; null until the
  /// first call.
  Interval[] cache;

  /// Binds the supplied delegate.
  DelegatingItem(NodeView delegate) {
    // The delegate is not checked here; a null delegate fails on the first forwarded call.
    this.delegate = delegate;
  }

  /// Always returns
  /// [TypeCode#UNSET_KIND].
  @Override
  public final TypeCode getKind() {
    // The kind is fixed and does not follow the delegate's kind.
    return TypeCode.UNSET_KIND;
  }

  /// Delegates to the wrapped node.
  @Override
  public final LayoutNode getLabel() {
    return this.getDelegate()
        .getLabel();
  }

  /// The wrapper carries no label
  /// settings.
  ///
  /// @return `null`.
  @Override
  public final LabelSettings getLabelInfo() {
    // Unlike getLabel, this is not forwarded to the delegate.
    return null;
  }

  /// Returns the wrapped node.
  private NodeView getDelegate() {
    return this.delegate;
  }

  /// Delegates to the wrapped node as an
  /// [EdgeLayoutItem].
  @Override
  public final ListNode2 getLayout(Edge edge) {
    // The cast throws ClassCastException when the delegate does not implement EdgeLayoutItem; the
    // other casting methods share this requirement.
    return ((EdgeLayoutItem) this.getDelegate())
        .getLayout(edge);
  }

  /// Delegates to the wrapped node as an
  /// [EdgeLayoutItem].
  @Override
  public final void setLayout(ListNode2 row) {
    ((EdgeLayoutItem) this.getDelegate())
        .setLayout(row);
  }

  /// Returns the cached segment for
  /// `side`, creating it from `bounds`
  /// on first request.
  ///
  /// @param side slot index within
  /// `[0, 3]`.
  /// @param bounds extents used for the
  /// new segment.
  /// @return the segment, or `null` for
  /// an index the switch does not cover.
  @Override
  public final Interval getOrCreateSegment(
      int side,
      Bounds4 bounds) {
    // The array is allocated on first use, so wrappers that never ask for a segment hold no cache.
    if (this.cache == null) {
      this.cache = new Interval[4];
    }

    // A side outside 0 to 3 throws ArrayIndexOutOfBoundsException here. A slot is built once, so a
    // later, different bounds is ignored for that side.
    if (this.cache[side] == null) {
      switch (side) {
        // Sides 0 and 2 span the width, sides 1 and 3 the height; the third argument is 0, width,
        // height and 0 in turn. For width 10 and height 4, side 1 is (0, 4, 10).
        case 0 -> {
          this.cache[side] =
              new Interval(
                  0.0, bounds.getWidth(), 0.0);
        }
        case 1 -> {
          this.cache[side] =
              new Interval(
                  0.0, bounds.getHeight(),
                  bounds.getWidth());
        }
        case 2 -> {
          this.cache[side] =
              new Interval(
                  0.0, bounds.getWidth(),
                  bounds.getHeight());
        }
        case 3 -> {
          this.cache[side] =
              new Interval(
                  0.0, bounds.getHeight(),
                  0.0);
        }
        default -> {
        }
      }
    }

    return this.cache[side];
  }

  /// Lookup-only variant of
  /// [#getOrCreateSegment].
  ///
  /// @return the cached segment or
  /// `null` when the cache has not been
  /// allocated.
  @Override
  public final Interval getSegment(int side) {
    // Never creates a slot: this returns null for a side not yet requested, and once the array
    // exists it throws for sides outside 0 to 3.
    return this.cache == null
        ? null
        : this.cache[side];
  }

  /// Delegates to the wrapped node.
  @Override
  public final Edge getPort() {
    return this.getDelegate()
        .getPort();
  }

  /// Delegates to the wrapped node.
  @Override
  public final Node2 getSource() {
    return this.getDelegate()
        .getSource();
  }

  /// Delegates to the wrapped node.
  @Override
  public final Node2 getTarget() {
    return this.getDelegate()
        .getTarget();
  }

  /// Delegates to the wrapped node.
  @Override
  public final ListNode2 getFirstEdge() {
    return this.getDelegate()
        .getFirstEdge();
  }

  /// Delegates to the wrapped node.
  @Override
  public final Object getValue() {
    return this.getDelegate()
        .getValue();
  }

  /// Delegates to the wrapped node.
  @Override
  public final Node2 getNode() {
    return this.getDelegate()
        .getNode();
  }

  /// The group of the wrapper cannot be
  /// changed.
  ///
  /// @throws UnsupportedOperationException
  /// always.
  @Override
  public final void addNode(Node2 n) {
    // Group changes are rejected instead of forwarded, unlike add, addAt and setLayout, which do
    // reach the delegate.
    throw new UnsupportedOperationException(
        "group cannot be set");
  }

  /// Delegates to the wrapped node.
  @Override
  public final LayerList getGraph() {
    return this.getDelegate()
        .getGraph();
  }

  /// Delegates to the wrapped node.
  @Override
  public final int getDegree() {
    return this.getDelegate()
        .getDegree();
  }

  /// Delegates to the wrapped node.
  @Override
  public final int getIndex() {
    return this.getDelegate()
        .getIndex();
  }

  /// @return `(byte) 4`.
  @Override
  public final byte getType() {
    // The type is fixed at 4 whatever the delegate reports; TypedNode reports 0.
    return (byte) 4;
  }

  /// Delegates to the wrapped node.
  @Override
  public final int getEdgeCount() {
    return this.getDelegate()
        .getEdgeCount();
  }

  /// Delegates to the wrapped node as an
  /// [EdgeLayoutItem].
  @Override
  public final void add(Node3 node) {
    ((EdgeLayoutItem) this.getDelegate())
        .add(node);
  }

  /// Delegates to the wrapped node as an
  /// [EdgeLayoutItem].
  @Override
  public final void addAt(int idx) {
    ((EdgeLayoutItem) this.getDelegate())
        .addAt(idx);
  }

  /// The swimlane of the wrapper cannot
  /// be changed.
  ///
  /// @throws UnsupportedOperationException
  /// always.
  @Override
  public final void addBend(LayoutNode n) {
    // Swimlane changes are rejected instead of forwarded to the delegate.
    throw new UnsupportedOperationException(
        "swimlane cannot be set");
  }
}
