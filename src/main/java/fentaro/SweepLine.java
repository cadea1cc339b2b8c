/*
 * Plain holder: the graph is fixed at construction, and segments starts empty for the sweep to
 * fill.
 */
package fentaro;

/**
 * The state of a sweep over the Segments of a SegmentGraph: the Segments the sweep line crosses,
 * ordered by position.
 */
final class SweepLine
{
	SweepLine(SegmentGraph graph)
	{
		this.graph = graph;
	}

	// -- Data

	final SegmentGraph graph;
	final LinkedNodeList segments = new LinkedNodeList();
}
