/*
 * Maps each edge to Constraint.of with kind 0 and the router's endpointFor value, passing true
 * where EndEndpointValue passes false.
 */
package fentaro;

final class StartEndpointValue extends BooleanPredicate {
  final OrthogonalEdgeRouter group;

  StartEndpointValue(OrthogonalEdgeRouter oer) {
    super();
    group = oer;
  }

  @Override
  public final Object lookup(Object e) {
    return Constraint.of((byte) 0,
        group.endpointFor((Edge) e, true));
  }
}
