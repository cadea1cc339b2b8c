/*
 * Per-Segment record kept by a SegmentGraph: its mesh nodes in order, its position, and the nodes
 * that stand for it in other graphs.
 */
package fentaro;

/**
 * A Segment of the compaction: a maximal chain of mesh nodes that share one coordinate. The
 * compaction assigns it a position; prev and next are the Segments of the partner graph that hold
 * its first and its last node.
 */
public final class CompactionSegment
{
	public CompactionSegment(int id)
	{
		this.id = id;
	}

	/**
	 * Returns the first mesh node of this Segment.
	 */
	public final Node2 firstNode()
	{
		return (Node2) nodes.cellValue(nodes.head);
	}

	/**
	 * Returns the last mesh node of this Segment.
	 */
	public final Node2 lastNode()
	{
		return (Node2) nodes.cellValue(nodes.tail);
	}

	@Override
	public final String toString()
	{
		// Gives S, the id and the position in brackets, for instance S3[12].
		return "S" + id + "[" + position + "]";
	}

	// -- Data

	// index within its SegmentGraph
	public int id;
	// coordinate of all nodes of this Segment
	public int position;

	// mesh nodes of this Segment, in order
	public LinkedNodeList nodes = new LinkedNodeList();

	// node of the Segment in the constraint graph of its SegmentGraph
	public Node2 node;
	// node of the Segment in the dependency network
	public Node2 vertex;

	// Segments of the partner graph at the first and at the last node
	public CompactionSegment prev;
	public CompactionSegment next;
}
