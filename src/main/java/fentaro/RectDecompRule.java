/*
 * A rewrite rule on a list of RectEntry values that merges a fixed four-entry pattern at the
 * list's tail and adds ordering constraints for it. When it fires, it shrinks the list by two,
 * links rectangles in the owner's x or y constraint graph, and returns true; otherwise it returns
 * false.
 */
package fentaro;

final class RectDecompRule implements DecompRule {
  final RectDecomposer owner;

  RectDecompRule(RectDecomposer owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final boolean apply(LinkedNodeList entries) {
    // Fewer than four entries cannot hold the pattern.
    if (entries.size() < 4) {
      return false;
    }

    RectEntry axisRect;
    RectEntry rix;
    RectEntry tailRect;
    RectEntry spineRect;

    tailRect = (RectEntry) entries.tail.value;
    rix      = (RectEntry) entries.tail.prev.value;
    axisRect = (RectEntry) entries.tail.prev.prev.value;
    spineRect = (RectEntry) entries.tail.prev.prev.prev.value;

    // Fires only for kinds 1,0,0,1 and phases 2,1,1,2, read from spineRect through tailRect;
    // axisRect takes part only in this test.
    if (spineRect.kind == 1 && axisRect.kind == 0 && rix.kind == 0 &&
        tailRect.kind == 1 && spineRect.phase == 2 && axisRect.phase == 1 &&
        rix.phase == 1 && tailRect.phase == 2) {
      // The four removed entries are replaced by a merged entry built from spineRect.fromRects,
      // rix.toRects, 0, rix.dir and 2, followed by tailRect again, so the list shrinks by two.
      entries.pollLast();
      entries.pollLast();
      entries.pollLast();
      entries.pollLast();
      entries.add(new RectEntry(spineRect.fromRects, rix.toRects, 0, rix.dir, 2));
      entries.add(tailRect);

      RectSet fromAll = spineRect.fromRects;
      RectSet toAll = tailRect.toRects;

      // rix.dir picks the constraint graph and the argument order: RIGHT and DOWN pass the tail
      // rectangles first, while LEFT and UP pass the spine rectangles first. Any other direction
      // is only logged, and true is still returned.
      if (rix.dir.is(DirectionKind.RIGHT)) {
        RectSet.connectAll(owner.xConstraints, toAll, fromAll);
      } else if (rix.dir.is(DirectionKind.LEFT)) {
        RectSet.connectAll(owner.xConstraints, fromAll, toAll);
      } else if (rix.dir.is(DirectionKind.UP)) {
        RectSet.connectAll(owner.yConstraints, fromAll, toAll);
      } else if (rix.dir.is(DirectionKind.DOWN)) {
        RectSet.connectAll(owner.yConstraints, toAll, fromAll);
      } else {
        DebugLog.log("Consistency Error in rect decomp.");
      }
      return true;
    }
    return false;
  }
}
