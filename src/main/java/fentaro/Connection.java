/*
 * Holds two compaction segments and the segment graph, all final and set once in the constructor.
 */
package fentaro;

/**
 * A possible separation of two Segments: a path from <code>from</code> to <code>to</code> in graph.
 */
final class Connection
{
	Connection(CompactionSegment from, CompactionSegment to, SegmentGraph graph)
	{
		this.from = from;
		this.to = to;
		this.graph = graph;
	}

	final CompactionSegment from;
	final CompactionSegment to;
	final SegmentGraph graph;
}
