package fentaro;

import java.util.Comparator;

/**
 * Ein Vergleichs-Objekt zur Sortierung von Knoten. Das Vergleichen von
 * Knoten erfolgt ueber ihre x-Koordinaten.
 */
final class CoordinateComparator2 implements Comparator
{
	/**
	 * Der Eingabe-Graph, auf dem die Knoten lagern.
	 */
	final LayoutGraph graph;

	final LayerCoordinateAssigner owner;

	/**
	 * Initialisiert das Vergleichsobjekt.
	 *
	 * @param basicGraph
	 *        der Graph, auf dem der Vergleich ausgefuehrt 
	 *        werden soll.
	 */
	CoordinateComparator2(LayerCoordinateAssigner owner, final LayoutGraph basicGraph)
	{
		this.owner = owner; 
		graph = basicGraph;
	}

	/**
	 * Ascending by current center x. It is read at every call, so it reflects coordinates set just
	 * before sorting.
	 */
	@Override
	public final int compare(final Object obj1, final Object obj2)
	{
		return Comparisons.compare(graph.getCenterX((Node2)obj1),
			graph.getCenterX((Node2)obj2));
	}
}
