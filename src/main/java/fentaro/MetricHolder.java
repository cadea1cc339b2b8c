/*
 * Mutable holder of one BooleanPredicate in the package-visible field metric.
 */
package fentaro;

/**
 * Holds the edge metric that DegreeComparator sorts by.
 */
final class MetricHolder {
	BooleanPredicate metric;
}
