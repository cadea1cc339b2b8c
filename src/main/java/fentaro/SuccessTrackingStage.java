/*
 * Splices itself between parent and its child when built; each routing call runs the child's
 * routeAndCheck and records any failure, and routeAndCheck restores the child and returns whether
 * all succeeded.
 */
package fentaro;

final class SuccessTrackingStage extends AbstractDelegatingFilter {
  boolean allSucceeded = true;

  Filter savedChild;

  Filter parent;

  SuccessTrackingStage(Filter parent) {
    this.parent = parent;
    this.savedChild = parent.getFilter();
    parent.setFilter(this);
  }

  @Override
  public final void routeGroupBorders(LayoutGraph g) {
    if (!savedChild.routeAndCheck(g)) {
      allSucceeded = false;
    }
  }

  @Override
  public final boolean routeAndCheck(LayoutGraph g) {
    parent.setFilter(savedChild);
    return allSucceeded;
  }
}
