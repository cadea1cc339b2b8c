package fentaro;

/**
 * The entries used internally by a conflict detector class.
 * The elements represented are nodes, edges and port leads.
 * The shapes used in collision checks are either node bounds or
 * segments, and a segment building object may be kept for segments
 * that are derived from the current node positions.
 * @see fentaro.ConflictDetector
 */
final class ConflictEntry implements Shape2 {
  /** kind codes of the element, where 0 stands
   * for a node, 1 for an edge and 2 for a port lead.
   */
  static final byte KIND_NODE = 0, KIND_EDGE = 1, KIND_PORT = 2;
  Object payload;
  Shape2 parent;
  private byte kind;
  int index;
  Bounds3 layer;
  boolean flagged;
  SegmentBuilder segment;
  final ConflictDetector owner;
  
  public ConflictEntry(ConflictDetector owner, Object payload,
  int index,Shape2 parent,Bounds3 layer,byte kind) {
  this.owner = owner;
    // Edge entries never keep a layer, even when one is passed.
    this.layer = null;
    segment = null;
    this.index = index;
    this.payload = payload;
    this.parent = parent;
    this.kind = kind;
    // kind must be one of the three KIND codes for the is-checks to match.
    if(kind != KIND_EDGE) {
      this.layer = layer;
    }
  }
  
  /**
   * Implements a constructor for edge entries that does not use the
   * layer variable
   */
  public ConflictEntry(ConflictDetector owner,Object payload, int index,Shape2 parent) {
    // Entries built here are always edges, with no layer and no segment builder.
    this.owner = owner;
    layer = null;
    segment = null;
    this.index = index;
    this.payload = payload;
    this.parent = parent;
    this.kind = KIND_EDGE;
  }
  
  /**
   * Implements a constructor for edge entries that keep a segment
   * builder object to derive the actual geometry from the graph.
   */
  public ConflictEntry(ConflictDetector owner,Object payload, int index,Shape2 parent, SegmentBuilder builder) {
    this.owner = owner;
    layer = null;
    segment = null;
    this.index = index;
    this.payload = payload;
    this.parent = parent;
    this.kind = KIND_EDGE;
    // Only entries built with a builder report hasSegment as true.
    this.segment = builder;
  }

  // hassegment?
  
  public final boolean hasSegment() {
    return segment != null;
  }
  
  private SegmentBuilder getSegment() {
    return segment;
  }
  
  // setflagged/1
  
  private void setFlagged(boolean value) {
    flagged = value;
  }
  
  // isflagged/0
  
  private boolean isFlagged() {
    return flagged;
  }
  
  // isflaggednode/0
  
  private boolean isFlaggedNode() {
    if(flagged && kind == KIND_NODE) return true;
    else return false;
  }
  
  // setlayer/1
  
  private void setLayer(Bounds3 layer_) {
    layer = layer_;
  }
  
  private void setParent(Shape2 s) {
    parent = s;
  }
  
  private Bounds3 getLayer() {
    return layer;
  }
  
  public final boolean isNode() {
    return kind == KIND_NODE;
  }
  
  public final boolean isEdge() {
    return kind == KIND_EDGE;
  }
  
  public final boolean isPort() {
    return kind == KIND_PORT;
  }
  
  // getpayload/0
  
  private Object getPayload() {
    return payload;
  }
  
  // getparent/0
  
  private Shape2 getParent() {
    return parent;
  }
  
  // getkind/0
  
  private byte getKind() {
    return kind;
  }
  
  @Override
  public final Bounds3 getBounds() {
    // Bounds come from the parent shape, so parent must be set before any collision check.
    return parent.getBounds();
  }
  
  // entries are identified by their index
  
  @Override
  public final boolean equals(Object o) {
    if(o instanceof ConflictEntry) {
      // Entries with the same index are equal whatever their kind or payload, so indices must be
      // unique within one detector for conflict lookups to work.
      if(((ConflictEntry)o).index == index) return true;
      else return false;
    } else return false;
  }

  @Override
  public final int hashCode() {
    // The hash is the index, consistent with equals; ArgPair combines these hashes.
    return index;
  }
  
  // getIndex
  
  private static int indexOf(ConflictEntry entry) {
    return entry.index;
  }
  
}
