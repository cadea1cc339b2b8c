/*
 * Plain holder of one mutable list; a node's number is its list index.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout nodes made for the segment cells of a flow, numbered by their position in nodes.
 */
final class SegmentRegistry {
	final List nodes = new ArrayList();

	SegmentRegistry() {
	}
}
