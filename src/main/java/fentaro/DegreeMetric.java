/*
 * Scores any object, cast to a node, by its current degree.
 */
package fentaro;

final class DegreeMetric extends BooleanPredicate {
  @Override
  public final int degree(Object target) {
    return ((Node2) target).degree();
  }
}
