package fentaro;

/// [AbstractNodeElement] that carries a
/// [TypeCode] kind tag, its own edge list
/// and a segment cache.
final class TypedNode extends
    AbstractNodeElement implements EdgeLayoutItem {
  /// Kind tag; never null.
  final TypeCode kind;

  /// Edge list, created on first
  /// [#getLayout] call.
  LinkedNodeList records;

  /// Lazy 4-slot segment cache.
  Interval[] anchors;

  /// Constructs the node; a `null` kind
  /// falls back to
  /// [TypeCode#UNSET_KIND].
  ///
  /// @param ls the label settings.
  /// @param lh the layout node.
  /// @param kind the kind tag.
  TypedNode(
      LabelSettings ls,
      LayoutNode lh,
      TypeCode kind) {
    super(ls, lh);
    // Replacing null here keeps getKind non-null for every instance.
    this.kind =
        kind == null
            ? TypeCode.UNSET_KIND
            : kind;
  }

  /// Returns the kind tag.
  @Override
  public final TypeCode getKind() {
    return kind;
  }

  /// @return `(byte) 0`.
  @Override
  public final byte getType() {
    // Type 0 sets this node apart from DelegatingItem, which reports 4.
    return (byte) 0;
  }

  /// Returns the head of [#records];
  /// `null` when [#records] is `null`.
  @Override
  public final ListNode2 getFirstEdge() {
    return records != null
        ? records.head
        : null;
  }

  /// Adds `ep` to [#records], creating
  /// the list when needed.
  ///
  /// @return the new list entry.
  @Override
  public final ListNode2 getLayout(
      Edge ep) {
    // The list is created lazily, so nodes without edges hold none; getFirstEdge and getEdgeCount
    // treat the missing list as empty.
    if (records == null) {
      records = new LinkedNodeList();
    }

    return records.addLast(ep);
  }

  /// Unlinks `row` from [#records].
  @Override
  public final void setLayout(
      ListNode2 row) {
    // Requires an earlier getLayout call; while records is null this throws NullPointerException.
    records.unlink(row);
  }

  /// Returns the size of [#records];
  /// `0` when [#records] is `null`.
  @Override
  public final int getEdgeCount() {
    return records != null
        ? records.size()
        : 0;
  }

  /// Returns the cached segment for
  /// `side`, creating it from `vg` on
  /// first request.
  ///
  /// @param side the side index.
  /// @param vg extents used for the new
  /// segment.
  /// @return the per-side segment.
  @Override
  public final Interval
      getOrCreateSegment(
          int side, Bounds4 vg) {
    // The array is allocated on first request, so nodes that never ask for a segment hold no
    // cache.
    if (anchors == null) {
      anchors = new Interval[4];
    }

    // A side outside 0 to 3 throws ArrayIndexOutOfBoundsException here. Only the first vg given
    // for a side is used; later extents are ignored.
    if (anchors[side] == null) {
      // This uses the same layout as DelegatingItem. For width 10 and height 4, side 2 is (0, 10,
      // 4) and side 3 is (0, 4, 0).
      if (side == 0) {
        anchors[side] =
            new Interval(
                0.0, vg.getWidth(), 0.0);
      } else if (side == 1) {
        anchors[side] =
            new Interval(
                0.0, vg.getHeight(),
                vg.getWidth());
      } else if (side == 2) {
        anchors[side] =
            new Interval(
                0.0, vg.getWidth(),
                vg.getHeight());
      } else if (side == 3) {
        anchors[side] =
            new Interval(
                0.0, vg.getHeight(),
                0.0);
      }
    }

    return anchors[side];
  }

  /// Returns the cached side segment
  /// without creating it; `null` when
  /// [#anchors] is `null`.
  @Override
  public final Interval getSegment(
      int side) {
    // Lookup never creates a slot, so a side not yet requested returns null.
    return this.anchors == null
        ? null
        : this.anchors[side];
  }
}
