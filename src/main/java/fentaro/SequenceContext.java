/*
 * Shared mutable holder: the comparators read whatever order is set here.
 */
package fentaro;

/**
 * The node order that OrderComparatorOne and OrderComparatorTwo sort by.
 */
final class SequenceContext {
	LinkedNodeList order;
}
