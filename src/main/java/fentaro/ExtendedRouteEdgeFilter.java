/*
 * Accepts an edge under the same mode rules as RouteEdgeFilter and, in addition, only when
 * extraFilter is true for its source or its target.
 */
package fentaro;

final class ExtendedRouteEdgeFilter extends BooleanPredicate {
  final byte mode;

  final PropertyReader groupFilter;

  final PropertyReader endpointFilter;

  final NodeMap lockedNodes;

  final PropertyReader extraFilter;

  final GroupNodeRouter outer;

  ExtendedRouteEdgeFilter(GroupNodeRouter _outer, byte mode,
      PropertyReader groupFilter, PropertyReader endpointFilter,
      NodeMap lockedNodes, PropertyReader extraFilter) {
    super();
    this.outer = _outer;
    this.mode = mode;
    this.groupFilter = groupFilter;
    this.endpointFilter = endpointFilter;
    this.lockedNodes = lockedNodes;
    this.extraFilter = extraFilter;
  }

  @Override
  public final boolean accepts(Object obj) {
    Edge e = (Edge) obj;
    // Mode 2 first needs groupFilter true for the edge itself; then mode 4 needs endpointFilter
    // true at either end node, while every other mode, 2 included, rejects an edge whose source is
    // in lockedNodes.
    if (mode == 2 && !groupFilter.getBoolean(e)) {
      return false;
    }
    if (mode == 4) {
      if (!endpointFilter.getBoolean(e.source)
          && !endpointFilter.getBoolean(e.target)) {
        return false;
      }
    } else {
      if (lockedNodes.contains(e.source)) {
        return false;
      }
    }
    if (!(extraFilter.getBoolean(e.source))
        && !(extraFilter.getBoolean(e.target))) {
      return false;
    }
    return true;
  }
}
