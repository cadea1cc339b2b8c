/*
 * Decides per edge whether it passes: mode 2 first needs groupFilter true for the edge, then mode
 * 4 needs endpointFilter true at either end node, while every other mode, 2 included, rejects
 * edges whose source is in lockedNodes.
 */
package fentaro;

final class RouteEdgeFilter extends BooleanPredicate {
  final byte mode;

  final PropertyReader groupFilter;

  final PropertyReader endpointFilter;

  final NodeMap lockedNodes;

  final GroupNodeRouter outer;

  RouteEdgeFilter(GroupNodeRouter _outer, byte mode, PropertyReader groupFilter,
      PropertyReader endpointFilter, NodeMap lockedNodes) {
    super();
    this.outer = _outer;
    this.mode = mode;
    this.groupFilter = groupFilter;
    this.endpointFilter = endpointFilter;
    this.lockedNodes = lockedNodes;
  }

  @Override
  public final boolean accepts(Object obj) {
    Edge e = (Edge) obj;
    if (mode == 2 && !groupFilter.getBoolean(e)) {
      return false;
    }
    if (mode == 4) {
      if (!endpointFilter.getBoolean(e.source)
          && !endpointFilter.getBoolean(e.target)) {
        return false;
      }
    } else {
      // Only the source is tested, so an edge into a locked node still passes.
      if (lockedNodes.contains(e.source)) {
        return false;
      }
    }
    return true;
  }
}
