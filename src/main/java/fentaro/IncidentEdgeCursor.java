/*
 * Walks the edges at one node by following the out-links and in-links of Edge; in ALL mode the
 * walk crosses from the last out-edge to the first in-edge and back, and inPart tells which links
 * are being followed. The constructor places the cursor on the first edge.
 */
package fentaro;

/**
 * Cursor over the edges at a node: its outgoing edges (OUT), its incoming edges (IN), or first the
 * outgoing and then the incoming ones (ALL; a self-loop comes twice).
 */
final class IncidentEdgeCursor implements EdgeCursor {

  static final int OUT = 0;
  static final int IN = 1;
  static final int ALL = 2;

  final Node2 v;
  final int mode;
  Edge e;
  // Whether e is walked along the in-edge links.
  boolean inPart;

  IncidentEdgeCursor( Node2 v, int mode ) {
    this.v = v;
    this.mode = mode;
    moveToFirst();
  }

  @Override
  public final boolean hasCurrent() {
    return e != null;
  }

  @Override
  public final void advance() {
    // advance and retreat need a current edge: once e is null, the next call dereferences it, so
    // check hasCurrent first.
    if (inPart) {
      e = e.nextIn;
    } else {
      e = e.nextOut;
      if (e == null && mode == ALL) {
        inPart = true;
        e = v.firstIn;
      }
    }
  }

  @Override
  public final void retreat() {
    if (inPart) {
      e = e.prevIn;
      if (e == null && mode == ALL) {
        inPart = false;
        e = v.lastOut;
      }
    } else {
      e = e.prevOut;
    }
  }

  @Override
  public final void moveToFirst() {
    if (mode == IN) {
      inPart = true;
      e = v.firstIn;
    } else {
      inPart = false;
      e = v.firstOut;
      if (e == null && mode == ALL) {
        inPart = true;
        e = v.firstIn;
      }
    }
  }

  @Override
  public final void moveToLast() {
    if (mode == OUT) {
      inPart = false;
      e = v.lastOut;
    } else {
      inPart = true;
      e = v.lastIn;
      if (e == null && mode == ALL) {
        inPart = false;
        e = v.lastOut;
      }
    }
  }

  @Override
  public final Edge current() {
    return e;
  }

  @Override
  public final void skipForward() {
    // Wraps around: past the end the walk starts over at the first edge, so with no edges at all e
    // stays null.
    advance();
    if (e == null) {
      moveToFirst();
    }
  }

  @Override
  public final void skipBackward() {
    retreat();
    if (e == null) {
      moveToLast();
    }
  }

  @Override
  public final int size() {
    // ALL counts a self-loop twice, matching the walk, which meets it once among out-edges and
    // once among in-edges.
    return mode == OUT ? v.outDegree : mode == IN ? v.inDegree : v.outDegree + v.inDegree;
  }
}
// EOF
