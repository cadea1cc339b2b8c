/*
 * build must run before writeCoordinates, which reads problem, g0 and g1. Edges are first grouped
 * into vertical and horizontal chains, and each chain becomes one Segment. Every edge then becomes
 * a minimum-length edge between Segments of the other axis's graph.
 */
package fentaro;

import java.util.HashMap;

/**
 * Prepares a compaction: from a mesh whose edges all run in one of the four directions it builds
 * the CompactionProblem and the two SegmentGraphs, g0 for the x coordinates (one Segment per
 * vertical chain of nodes) and g1 for the y coordinates (one Segment per horizontal chain), and
 * afterwards reads the grid coordinates of the nodes back from the Segment positions.
 */
final class CompactionHelper
{
	// directions of a mesh edge, from its source to its target
	static final int EAST = 0;
	static final int SOUTH = 1;
	static final int WEST = 2;
	static final int NORTH = 3;

	/**
	 * Builds the problem for mesh. direction gives every edge one of EAST, SOUTH, WEST, NORTH;
	 * minDist its minimum length (at least 1). Reverse edges the embedding added are skipped.
	 * Each Segment starts at the longest path position.
	 */
	final void build(Flags2 mesh, PropertyReader direction, PropertyReader minDist)
	{
		problem = new CompactionProblem(mesh);
		Graph graph = mesh.graph();
		Edge[] edges = graph.edgeArray();

		// follow[v] is the node after v along its vertical (0) or horizontal (1) chain
		HashMap[] follow = { new HashMap(), new HashMap() };
		HashMap[] precede = { new HashMap(), new HashMap() };
		for (int i = 0; i < edges.length; i++)
		{
			Edge e = edges[i];
			if (mesh.isRedirected(e))
				continue;
			int d = direction.getInt(e);
			// a vertical edge joins two nodes of one x-Segment, a horizontal one of one y-Segment
			int k = (d == SOUTH || d == NORTH) ? 0 : 1;
			// Each pair is stored from its upper or left node to its lower or right node, so
			// chains are walked in increasing coordinate.
			boolean forward = d == SOUTH || d == EAST;
			Node2 low = forward ? e.source : e.target;
			Node2 high = forward ? e.target : e.source;
			follow[k].put(low, high);
			precede[k].put(high, low);
			problem.setOrientation(e, k == 0 ? Orientation.VERTICAL : Orientation.HORIZONTAL);
		}

		// Both graphs get all their Segments before any edge is added, because the second loop
		// looks up the Segments of both ends.
		g0 = chains(graph, follow[0], precede[0]);
		g1 = chains(graph, follow[1], precede[1]);

		for (int i = 0; i < edges.length; i++)
		{
			Edge e = edges[i];
			if (mesh.isRedirected(e))
				continue;
			int d = direction.getInt(e);
			// A zero or negative minimum length is raised to 1, so every edge asks for at least
			// one grid unit.
			int length = Math.max(1, minDist.getInt(e));
			// A horizontal edge separates the x Segments of its ends, and a vertical one their y
			// Segments; for EAST and SOUTH the source comes first.
			SegmentGraph g = (d == EAST || d == WEST) ? g0 : g1;
			if (d == EAST || d == SOUTH)
				g.addEdge(g.segmentOf(e.source), g.segmentOf(e.target), length);
			else
				g.addEdge(g.segmentOf(e.target), g.segmentOf(e.source), length);
		}

		g0.computeLongestPaths();
		g1.computeLongestPaths();
	}

	/**
	 * Stores for every node of the mesh its grid point (x, y) in coordinates.
	 */
	final void writeCoordinates(NodeMap coordinates)
	{
		for (NodeIterator ni = problem.mesh.graph().nodes(); ni.hasCurrent(); ni.advance())
		{
			Node2 v = ni.node();
			coordinates.setValue(v, new Point(g0.segmentOf(v).position, g1.segmentOf(v).position));
		}
	}

	// one Segment per chain, its nodes in increasing order
	private static SegmentGraph chains(Graph graph, HashMap follow, HashMap precede)
	{
		SegmentGraph g = new SegmentGraph();
		for (NodeIterator ni = graph.nodes(); ni.hasCurrent(); ni.advance())
		{
			Node2 v = ni.node();
			// Only a node without a predecessor starts a chain, so each chain is built once; a
			// node with no edge on that axis gets a Segment of its own.
			if (precede.get(v) != null)
				continue;
			CompactionSegment s = g.createSegment();
			for (Node2 w = v; w != null; w = (Node2) follow.get(w))
				g.addNode(s, w);
		}
		return g;
	}

	// -- Data

	CompactionProblem problem;
	// x coordinates
	SegmentGraph g0;
	// y coordinates
	SegmentGraph g1;
}
