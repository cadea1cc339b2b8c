/*
 * Orders nodes by ascending lowerOffset from the given placer, so assignLevels can sweep their
 * spans in start order.
 */
package fentaro;

import java.util.Comparator;

final class PositionComparator5 implements Comparator {
	final LayoutGraph graph;

	final LabelPlacer3 placer;
	PositionComparator5(LabelPlacer3 placer, LayoutGraph graph) {
		this.placer = placer;
		this.graph = graph;
	}

	@Override
	public final int compare(Object o, Object o1) {
		Node2 n1 = (Node2) o;
		Node2 n2 = (Node2) o1;

		double o11 = placer.lowerOffset(graph, n1);
		double o12 = placer.lowerOffset(graph, n2);

		return Comparisons.compare(o11, o12);
	}
}
