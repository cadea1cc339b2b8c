/*
 * Keeps the segments of one compaction direction and a constraint graph with one node per segment,
 * plus maps from mesh nodes and graph nodes back to segments. A reachability matrix over segment
 * ids answers hasPath. It is built lazily, kept current by addEdge, and dropped whenever a segment
 * is created, because its size is fixed. computeLongestPaths gives every segment the smallest
 * position its constraints allow, and setBounds can then shift all positions by one amount.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Segments of one direction of a compaction together with their constraint graph. Every
 * Segment has a node in graph; an edge (a, b) of length d asks for
 * <code>a.position + d &lt;= b.position</code> and its weight is the cost of one unit of its
 * length.
 */
public final class SegmentGraph
{
	public SegmentGraph()
	{
		graph = new Graph();
		lengths = graph.createEdgeMap();
		weights = graph.createEdgeMap();
	}

	/**
	 * Creates a new Segment with its node in the constraint graph.
	 */
	public final CompactionSegment createSegment()
	{
		// Ids run 0, 1, 2 in creation order and index the reach matrix.
		CompactionSegment s = new CompactionSegment(segmentCount++);
		s.node = graph.createNode();
		byVertex.put(s.node, s);
		segments.add(s);
		// The matrix is segmentCount square, so a new id would fall outside it; it is rebuilt on
		// the next hasPath or computeLongestPaths.
		reach = null;
		return s;
	}

	/**
	 * Appends the mesh node to the Segment.
	 */
	public final void addNode(CompactionSegment s, Node2 meshNode)
	{
		s.nodes.add(meshNode);
		byNode.put(meshNode, s);
	}

	public final void addPair(SegmentPair pair)
	{
		// Both members map to the same pair; a segment in no pair gets null from pairOf.
		pairs.put(pair.getFirst(), pair);
		pairs.put(pair.getSecond(), pair);
	}

	public final SegmentPair pairOf(CompactionSegment s)
	{
		return (SegmentPair) pairs.get(s);
	}

	/**
	 * Returns the Segment that holds the given mesh node.
	 */
	public final CompactionSegment segmentOf(Node2 meshNode)
	{
		return (CompactionSegment) byNode.get(meshNode);
	}

	/**
	 * Returns the Segment of the given node of the constraint graph.
	 */
	public final CompactionSegment segmentOfVertex(Node2 v)
	{
		return (CompactionSegment) byVertex.get(v);
	}

	/**
	 * Adds the constraint <code>a.position + length &lt;= b.position</code> with weight 1.
	 */
	public final Edge addEdge(CompactionSegment a, CompactionSegment b, int length)
	{
		Edge e = graph.createEdge(a.node, b.node);
		lengths.put(e, length);
		weights.put(e, 1);

		// When the matrix exists it is updated in place; when it is null, computeReach picks this
		// edge up later.
		if (reach != null)
			join(a.id, b.id);

		return e;
	}

	public final void setWeight(Edge e, int weight)
	{
		weights.put(e, weight);
	}

	public final int edgeLength(Edge e)
	{
		return lengths.getInt(e);
	}

	public final int edgeWeight(Edge e)
	{
		return weights.getInt(e);
	}

	/**
	 * Orders from before to, at least one unit apart.
	 */
	public final void connect(CompactionSegment from, CompactionSegment to)
	{
		addEdge(from, to, 1);
	}

	/**
	 * Tells whether the constraints order a before b; every Segment reaches itself.
	 */
	public final boolean hasPath(CompactionSegment a, CompactionSegment b)
	{
		if (reach == null)
			computeReach();
		return reach[a.id][b.id];
	}

	/**
	 * Places every Segment at the length of the longest constraint path that ends in it and
	 * records which Segments reach which.
	 */
	public final void computeLongestPaths()
	{
		computeReach();

		ArrayList order = topologicalOrder();
		for (CompactionSegment s : (Iterable<CompactionSegment>) segments)
			s.position = 0;

		upper = 0;
		for (int i = 0; i < order.size(); i++)
		{
			Node2 v = (Node2) order.get(i);
			CompactionSegment s = segmentOfVertex(v);
			for (EdgeCursor ec = v.outEdges(); ec.hasCurrent(); ec.advance())
			{
				Edge e = ec.edge();
				CompactionSegment t = segmentOfVertex(e.target);
				// Nodes come in topological order, so the position of s is final when it is read:
				// s at 3 with an edge of length 2 pushes t to at least 5.
				t.position = Math.max(t.position, s.position + edgeLength(e));
			}
			upper = Math.max(upper, s.position);
		}
		// Positions start at 0 and only grow, so 0 is the lower end.
		lower = 0;
	}

	/**
	 * Shifts all Segments so that the smallest position is lower and records the range.
	 */
	public final void setBounds(int lower, int upper)
	{
		int min = Integer.MAX_VALUE;
		for (CompactionSegment s : (Iterable<CompactionSegment>) segments)
			min = Math.min(min, s.position);
		// Example: positions 3 to 10 with lower 0 shift by -3, and the upper passed in shifts too.
		// With no segments, min stays Integer.MAX_VALUE and nothing moves.
		if (min != Integer.MAX_VALUE && min != lower)
		{
			for (CompactionSegment s : (Iterable<CompactionSegment>) segments)
				s.position += lower - min;
			upper += lower - min;
		}
		this.lower = lower;
		this.upper = upper;
	}

	/**
	 * Returns the nodes of the constraint graph so that every edge points forward.
	 */
	final ArrayList topologicalOrder()
	{
		// Kahn's ordering: the list grows while it is walked and serves as the queue. A node on a
		// cycle never reaches in-degree 0 and is left out.
		int[] in = new int[graph.nodeCount()];
		ArrayList order = new ArrayList();
		for (NodeIterator nc = graph.nodes(); nc.hasCurrent(); nc.advance())
		{
			Node2 v = nc.node();
			in[v.index()] = v.inDegree;
			if (v.inDegree == 0)
				order.add(v);
		}
		for (int i = 0; i < order.size(); i++)
		{
			for (EdgeCursor ec = ((Node2) order.get(i)).outEdges(); ec.hasCurrent(); ec.advance())
			{
				Node2 t = ec.edge().target;
				if (--in[t.index()] == 0)
					order.add(t);
			}
		}
		return order;
	}

	private void computeReach()
	{
		reach = new boolean[segmentCount][segmentCount];
		for (CompactionSegment s : (Iterable<CompactionSegment>) segments)
			reach[s.id][s.id] = true;
		for (EdgeCursor ec = graph.edges(); ec.hasCurrent(); ec.advance())
		{
			Edge e = ec.edge();
			CompactionSegment a = segmentOfVertex(e.source);
			CompactionSegment b = segmentOfVertex(e.target);
			// If a already reaches b, the closure already holds everything b reaches, so join
			// would add nothing.
			if (! reach[a.id][b.id])
				join(a.id, b.id);
		}
	}

	// every Segment that reaches a now reaches everything b reaches
	private void join(int a, int b)
	{
		// Relies on reach[a][a] being true so that a itself is updated. Example: with 0 reaching
		// 1, adding an edge from 1 to 2 makes both 0 and 1 reach 2.
		for (int i = 0; i < segmentCount; i++)
		{
			if (! reach[i][a])
				continue;
			for (int j = 0; j < segmentCount; j++)
				if (reach[b][j])
					reach[i][j] = true;
		}
	}

	// -- Data

	public final Graph graph;
	public final LinkedNodeList segments = new LinkedNodeList();
	public int segmentCount;

	// range of the positions
	public int lower;
	public int upper;

	private final PropertyStore lengths;
	private final PropertyStore weights;
	private final HashMap byNode = new HashMap();
	private final HashMap byVertex = new HashMap();
	private final HashMap pairs = new HashMap();

	/**
	 * Null means not built; once built, the matrix is transitively closed.
	 */
	private boolean[][] reach;
}
