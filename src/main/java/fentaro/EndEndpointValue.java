/*
 * Maps each edge to Constraint.of with kind 0 and the router's endpointFor value, passing false
 * where StartEndpointValue passes true.
 */
package fentaro;

final class EndEndpointValue extends BooleanPredicate {
  final OrthogonalEdgeRouter group;

  EndEndpointValue(OrthogonalEdgeRouter oer) {
    super();
    group = oer;
  }

  @Override
  public final Object lookup(Object e) {
    return Constraint.of((byte) 0,
        group.endpointFor((Edge) e, false));
  }
}
