package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the dependency graph between the Segments of
 * <b>both</b> partner graphs.
 */
public final class SegmentDependencyGraph
{
	// Constructor

	public SegmentDependencyGraph(SegmentGraph g0, SegmentGraph g1)
	{
		// The constructor links every Segment of each graph to its partner-graph neighbours, so
		// prev and next are set before any path query below.
		firstGraph = g0;
		secondGraph = g1;

		// link every Segment to its neighbours
		// in the partner graph

		linkNeighbours(firstGraph, secondGraph);
		// Both directions are needed: first-graph Segments get prev and next from the second
		// graph, and second-graph Segments get them from the first.
		linkNeighbours(secondGraph, firstGraph);
	}

	/**
	 * Sets the Problem that this Object refers to
	 */
	public final void setProblem(CompactionProblem p)
	{
		problem = p;
	}

	/**
	 * Collects the Segment pairs (u, v) of all edges of the
	 * dependency network.
	 */
	private LinkedNodeList collectEdgePairs()
	{
		LinkedNodeList result = new LinkedNodeList();

		// network is only created by computeLongestPaths, so this must run after it. Each entry is
		// a two-element array of source Segment then target Segment.
		EdgeCursor ec = network.edges.edgeCursor();
		while (ec.hasCurrent())
		{
			Edge e = ec.edge();

			CompactionSegment[] nodes = new CompactionSegment[2];
			nodes[0] = findNode(e.source);
			nodes[1] = findNode(e.target);

			result.add(nodes);

			ec.advance();
		}

		return result;
	}

	/**
	 * Computes dependencies between elements of <code>one</code> and
	 * <code>two</code>. Dependencies are either explicitly posed by Segments
	 * <code>one</code> and <code>two</code> which belong to some common
	 * Face, or implicitely posed through dependencies between
	 * opposite Segments <code>one</code> and <code>two</code>.
	 */
	private void computeLongestPaths()
	{
		// Builds a fresh network. Each Segment of both graphs gets its own vertex, and nodeLookup
		// maps that vertex back to the Segment.
		network = new Graph();
		nodeLookup = network.createNodeMap();

		assignNodeIds(firstGraph);
		assignNodeIds(secondGraph);

		DebugLog.log(this, 3, "-->> All Pair longest path");
		// Compute longest Paths
		firstGraph.computeLongestPaths();
		// Both graphs compute their longest paths here, before any hasPath query further down.
		secondGraph.computeLongestPaths();

		DebugLog.log(this, 3, "-->> Init Dependency Graph");
		// Compute paths in opposite graphs

		SegmentDependencyGraph outer = this;
		// Dependency Matrix
		DependencyMatrix dMatrix = new DependencyMatrix(firstGraph.segmentCount, secondGraph.segmentCount);

		DebugLog.log(outer, 3, "Init Dependency Matrix");

		// two lists that will hold dependent components
		LinkedNodeList remote1 = new LinkedNodeList();
		LinkedNodeList remote2 = new LinkedNodeList();

		// remote nodes that have already been considered
		boolean[] handledRemote2 = new boolean[outer.secondGraph.segmentCount];
		boolean[] handledRemote1 = new boolean[outer.firstGraph.segmentCount];

		// iterate over Faces of Mesh
		FaceIterator fItr = outer.problem.mesh.faces();
		while (fItr.hasCurrent())
		{
			// Current Face
			Face face = fItr.current();

			// reset list of remote nodes
			remote1.clear();
			// Lists and flags are reset per Face. A Segment is collected at most once per Face but
			// may be collected again for another Face.
			remote2.clear();

			// reset flag array of handled remote nodes
			for(int j=0; j<handledRemote2.length; j++)
				handledRemote2[j] = false;
			for(int j=0; j<handledRemote1.length; j++)
				handledRemote1[j] = false;

			// iterate over edges of current Face
			EdgeCursor nItr = face.edges.cursor();
			while (nItr.hasCurrent())
			{
				// get current edge
				Edge e = nItr.edge();

				// The same mesh node is looked up in both graphs, so each node must belong to a
				// Segment in each of them.
				CompactionSegment segment = outer.secondGraph.segmentOf(e.source);	

				// collect Segments from opposite graph which are handled
                // by the current Face.
				if (! handledRemote2[segment.id])
				{
					remote2.add(segment);
					handledRemote2[segment.id] = true;
				}

				segment = outer.firstGraph.segmentOf(e.source);

				if(! handledRemote1[segment.id])
				{
					remote1.add(segment);
					handledRemote1[segment.id] = true;
				}

				nItr.advance();
			}

			// draw all possible edges at first
			for (CompactionSegment i1 : (Iterable<CompactionSegment>) remote1)
				for (CompactionSegment i2 : (Iterable<CompactionSegment>) remote2)
					dMatrix.set(i1.id, i2.id, 1);

			// move to next Face of Mesh.
			fItr.advance();
		}

		// remove all edges whose intermediate nodes are
		// "real" graph nodes of the problem graph
		// actually these edges will be added by the
		// later "adding the graphs edges"

		NodeIterator nItr = outer.problem.mesh.graph().nodes.nodeCursor();
		// This pass runs after all Faces, so a pair that meets at a mesh node ends up 0 even if
		// some Face set it to 1.
		while (nItr.hasCurrent())
		{
			Node2 node = nItr.node();

			// remove whatever was inserted before
			int ni1 = outer.firstGraph.segmentOf(node).id;
			int ni2 = outer.secondGraph.segmentOf(node).id;
			dMatrix.set(ni1, ni2, 0);

			nItr.advance();
		}

		// transform bool matrix into Graph ...

		// clear this old graph
		EdgeCursor eCursor = outer.network.edges.edgeCursor();
		eCursor.toLast();
		while (eCursor.hasCurrent())
		{
			Edge e = eCursor.edge();
			outer.network.removeEdge(e);
			eCursor.retreat();
		}

		// joining cliques
		for (CompactionSegment i1 : (Iterable<CompactionSegment>) outer.firstGraph.segments)
			for (CompactionSegment i2 : (Iterable<CompactionSegment>) outer.secondGraph.segments)
				if (dMatrix.get(i1.id, i2.id) == 1)
					outer.network.createEdge(i1.vertex, i2.vertex);

		// removing dependencies of segments that
		// already have dependencies in their own graphs

		EdgeCursor eCursor2 = outer.network.edges.edgeCursor();
		while (eCursor2.hasCurrent())
		{
			Edge dep = eCursor2.edge();
		
			// these connected here in order to avoid
			// ambiguities from edges of Multigraph
			CompactionSegment i1 = findNode(dep.source);
			CompactionSegment i2 = findNode(dep.target);

			// right is the first-graph Segment and left the second-graph one. left.prev and
			// left.next are first-graph Segments, and right.prev and right.next are second-graph
			// Segments, so every hasPath call stays within one graph.
			CompactionSegment right = i1;
			CompactionSegment left = i2;

			// The dependency is dropped once either graph already orders the pair. This is the
			// same test as isSeparated.
			if (outer.firstGraph.hasPath(right, left.prev) ||
			    outer.firstGraph.hasPath(left.next, right) ||
			    outer.secondGraph.hasPath(left, right.prev) ||
			    outer.secondGraph.hasPath(right.next, left))
			{
				// Remove the depedency edge
				// from connection grap :-?

				outer.network.removeEdge(dep);
			}

			eCursor2.advance();
		}

		// handling all easy cases
		DebugLog.log(outer, 3, "Check for simple Extensions");

		// Repeats until a full pass connects nothing. Each forced connection adds a path and may
		// leave other pairs with only one option.
		boolean changes = true;
		while (changes)
		{
			changes = false;

			eCursor = outer.network.edges.edgeCursor();
			while (eCursor.hasCurrent())
			{
				Edge dep = eCursor.edge();

				// these connected here in order to avoid
				// ambiguities from edges of Multigraph
				CompactionSegment i1 = findNode(dep.source);
				CompactionSegment i2 = findNode(dep.target);

				// for every dependency in connection
				// graph inspect, if "real" edges of g0
				// and g1 can be drawn (directing these
				// takes place here as well).
				CompactionSegment right = i1;
				CompactionSegment left = i2;

				SegmentDependencyGraph outer1 = outer;

				// maximum four possibilities for connecting two nodes
				List list = new ArrayList(4);

				// A separation is offered only if the opposite path does not already exist, which
				// allows up to four options.
				if (!outer1.firstGraph.hasPath(left.prev, right))
					list.add(new Connection(right, left.prev, outer1.firstGraph));
				if (!outer1.firstGraph.hasPath(right, left.next))
					list.add(new Connection(left.next, right, outer1.firstGraph));
				if (!outer1.secondGraph.hasPath(right.prev, left))
					list.add(new Connection(left, right.prev, outer1.secondGraph));
				if (!outer1.secondGraph.hasPath(left, right.next))
					list.add(new Connection(right.next, left, outer1.secondGraph));

				boolean deleted = false;

				// With exactly one option, that option is applied and the dependency removed. With
				// none, an error is printed and the edge stays. With two to four, the pair stays
				// undecided.
				switch (list.size())
				{
					case 0:
						System.err.println(
							"ERROR: No Possibilities to separate Segments: " + i1 + " " + i2);
						break;

					case 1:
						Connection connection = (Connection) list.get(0);
						// connect those nodes
						connection.graph.connect(connection.from, connection.to);
						deleted = true;
						break;

					case 2:
					case 3:
					case 4:
						break;
				}

				if (deleted)
				{
					changes = true;
					outer.network.removeEdge(dep);
				}

				eCursor.advance();
			}
		}

		DebugLog.log(outer, 5, outer.describeDependencies());
	}

	/**
	 * Returns whatever nodeLookup holds for the vertex; only vertices created by assignNodeIds
	 * have a Segment.
	 */
	private CompactionSegment findNode(Node2 node)
	{
		return (CompactionSegment) nodeLookup.get(node);
	}

	/**
	 * Reports whether either graph already contains one of the four paths that order sn against
	 * sp.
	 */
	private boolean isSeparated(CompactionSegment sn, CompactionSegment sp)
	{
		SegmentDependencyGraph owner = this;

		// return whether or not these 2 nodes have already been separated
		if (owner.firstGraph.hasPath(sn, sp.prev) ||
			owner.firstGraph.hasPath(sp.next, sn) ||
			owner.secondGraph.hasPath(sp, sn.prev) ||
			owner.secondGraph.hasPath(sn.next, sp))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gets all possibilities to separate two segments.
	 */
	private List collectCandidates(CompactionSegment sn, CompactionSegment sp)
	{
		// Builds the same four candidates as tryResolve but only returns them, without connecting
		// anything.
		SegmentDependencyGraph owner = this;

		List candidates = new ArrayList(4);

		// sn must be left of sp in both graphs.

		if (!owner.firstGraph.hasPath(sp.prev, sn))
			candidates.add(new Connection(sn, sp.prev, owner.firstGraph));
		if (!owner.firstGraph.hasPath(sn, sp.next))
			candidates.add(new Connection(sp.next, sn, owner.firstGraph));
		if (!owner.secondGraph.hasPath(sn.prev, sp))
			candidates.add(new Connection(sp, sn.prev, owner.secondGraph));
		if (!owner.secondGraph.hasPath(sp, sn.next))
			candidates.add(new Connection(sn.next, sp, owner.secondGraph));

		return candidates;
	}

	/**
	 * Tries to separate the two specified Segments
	 */
	private boolean tryResolve(CompactionSegment sn, CompactionSegment sp)
	{
		// Returns true only when exactly one candidate exists and has been connected. With zero or
		// several candidates nothing changes and the result is false.
		SegmentDependencyGraph owner = this;

		// maximum four possibilities for connection
		List candidates = new ArrayList(4);

		if (!owner.firstGraph.hasPath(sp.prev, sn))
			candidates.add(new Connection(sn, sp.prev, owner.firstGraph));
		if (!owner.firstGraph.hasPath(sn, sp.next))
			candidates.add(new Connection(sp.next, sn, owner.firstGraph));
		if (!owner.secondGraph.hasPath(sn.prev, sp))
			candidates.add(new Connection(sp, sn.prev, owner.secondGraph));
		if (!owner.secondGraph.hasPath(sp, sn.next))
			candidates.add(new Connection(sn.next, sp, owner.secondGraph));

		switch (candidates.size())
		{
			case 0:
				System.err.println(
					"ERROR: No Possibilities to separate Segments: " + sn + " " +
					sp);
				break;

			case 1:
				Connection connection = (Connection) candidates.get(0);
				// connect those nodes
				connection.graph.connect(connection.from, connection.to);
				return true;

			case 2:
			case 3:
			case 4:
				break;
		}

		return false;
	}

	// Constructing DAGs

	/**
	 * Computes dependencies between all g0 and g1 nodes face by face
	 * and connects the Segments wherever there is only one way
	 * to separate them.
	 */
	private void buildDependencyMatrix()
	{
		// Dependency Matrix
		DependencyMatrix dMatrix = new DependencyMatrix(firstGraph.segmentCount, secondGraph.segmentCount);

		DebugLog.log(this, 3, "Init Dependency Matrix");

		// two lists that will hold dependent components

		LinkedNodeList remote1 = new LinkedNodeList();
		LinkedNodeList remote2 = new LinkedNodeList();

		// remote nodes that have already been considered
		boolean[] handledRemote2 = new boolean[secondGraph.segmentCount];
		boolean[] handledRemote1 = new boolean[firstGraph.segmentCount];

		// iterate over Faces of Mesh

		FaceIterator fItr = problem.mesh.faces();
		while (fItr.hasCurrent())
		{
			// Current Face
			Face face = fItr.current();

			// reset list of remote nodes
			remote1.clear();
			remote2.clear();

			// reset flag array of handled remote nodes

			for(int j=0; j<handledRemote2.length; j++)
				handledRemote2[j] = false;
			for(int j=0; j<handledRemote1.length; j++)
				handledRemote1[j] = false;

			// iterate over edges of current Face

			EdgeCursor nItr = face.edges.cursor();
			while (nItr.hasCurrent())
			{
				// get current edge
				Edge e = nItr.edge();

				CompactionSegment segment = secondGraph.segmentOf(e.source);	

				// collect Segments from opposite graph which are handled
                // by the current Face.

				if (! handledRemote2[segment.id])
				{
					remote2.add(segment);
					handledRemote2[segment.id] = true;
				}

				segment = firstGraph.segmentOf(e.source);

				if(! handledRemote1[segment.id])
				{
					remote1.add(segment);
					handledRemote1[segment.id] = true;
				}

				nItr.advance();
			}

			// draw all possible edges at first

			for (CompactionSegment i1 : (Iterable<CompactionSegment>) remote1)
				for (CompactionSegment i2 : (Iterable<CompactionSegment>) remote2)
					dMatrix.set(i1.id, i2.id, 1);

			// move to next Face of Mesh.
			fItr.advance();
		}

		// remove all edges whose intermediate nodes are
		// "real" graph nodes of the problem graph
		// actually these edges will be added by the
		// later "adding the graphs edges"

		NodeIterator nItr = problem.mesh.graph().nodes.nodeCursor();
		while (nItr.hasCurrent())
		{
			Node2 node = nItr.node();

			// remove whatever was inserted before
			int ni1 = firstGraph.segmentOf(node).id;
			int ni2 = secondGraph.segmentOf(node).id;
			dMatrix.set(ni1, ni2, 0);

			nItr.advance();
		}

		// transform bool matrix into Graph ...

		// clear this old graph
		EdgeCursor eCursor = network.edges.edgeCursor();
		// Starts at the last edge and steps backwards after each removal until no edge is left.
		eCursor.toLast();
		while (eCursor.hasCurrent())
		{
			Edge e = eCursor.edge();
			network.removeEdge(e);
			eCursor.retreat();
		}

		// joining cliques
		for (CompactionSegment i1 : (Iterable<CompactionSegment>) firstGraph.segments)
			for (CompactionSegment i2 : (Iterable<CompactionSegment>) secondGraph.segments)
				if (dMatrix.get(i1.id, i2.id) == 1)
					network.createEdge(i1.vertex, i2.vertex);

		// removing dependencies of segments that
		// already have dependencies in their own graphs

		eCursor = network.edges.edgeCursor();
		while (eCursor.hasCurrent())
		{
			Edge dep = eCursor.edge();

			// these connected here in order to avoid
			// ambiguities from edges of Multigraph
			CompactionSegment i1 = findNode(dep.source);
			CompactionSegment i2 = findNode(dep.target);

			// for every dependency in connection
            // graph inspect, if B(X,Y)
			CompactionSegment right = i1;
			CompactionSegment left = i2;

			if (firstGraph.hasPath(right, left.prev) ||
				firstGraph.hasPath(left.next, right) ||
				secondGraph.hasPath(left, right.prev) ||
				secondGraph.hasPath(right.next, left))
			{
				// Remove the depedency edge
                // from connection grap :-?
				network.removeEdge(dep);
			}

			eCursor.advance();
		}

		// handling all easy cases
		DebugLog.log(this, 3, "Check for simple Extensions");

		boolean changes = true;
		while (changes)
		{
			changes = false;

			eCursor = network.edges.edgeCursor();
			while (eCursor.hasCurrent())
			{
				Edge dep = eCursor.edge();

				// these connected here in order to avoid
				// ambiguities from edges of Multigraph
				CompactionSegment i1 = findNode(dep.source);
				CompactionSegment i2 = findNode(dep.target);

				// for every dependency in connection
				// graph inspect, if "real" edges of g0
				// and g1 can be drawn (directing these
				// takes place here as well).
				CompactionSegment right = i1;
				CompactionSegment left = i2;

				// maximum four possibilities for connection

				List list = new ArrayList(4);

				if (!firstGraph.hasPath(left.prev, right))
					list.add(new Connection(right, left.prev, firstGraph));
				if (!firstGraph.hasPath(right, left.next))
					list.add(new Connection(left.next, right, firstGraph));
				if (!secondGraph.hasPath(right.prev, left))
					list.add(new Connection(left, right.prev, secondGraph));
				if (!secondGraph.hasPath(left, right.next))
					list.add(new Connection(right.next, left, secondGraph));

				boolean deleted = false;

				switch (list.size())
				{
					case 0:
						System.err.println(
							"ERROR: No Possibilities to separate Segments: " + i1 + " " + i2);
						break;

					case 1:
						Connection connection = (Connection) list.get(0);
						connection.graph.connect(connection.from, connection.to);
						deleted = true;
						break;

					case 2:
					case 3:
					case 4:
						break;
				}

				if (deleted)
				{
					changes = true;
					network.removeEdge(dep);
				}

				eCursor.advance();
			}
		}
	}

	/**
	 * Creates a vertex in the dependency network for every
	 * Segment of the given graph and remembers the Segment
	 * of each vertex.
	 */
	private void assignNodeIds(SegmentGraph graph)
	{
		// Each call adds new vertices. Calling it again for the same graph replaces segment.vertex
		// with the newest vertex.
		for (CompactionSegment segment : (Iterable<CompactionSegment>) graph.segments)
		{
			Node2 newVertex = network.createNode();
			segment.vertex = newVertex;

			nodeLookup.set(newVertex, segment);
		}
	}

	private String describeDependencies()
	{
		StringBuffer buf = new StringBuffer();

		SegmentDependencyGraph owner = this;
		buf.append("Dependencies: ");

		// Produces one line per dependency edge, in the form source -> target.
		ListCursor conList = owner.collectEdgePairs().cursor();
		while (conList.hasCurrent())
		{
			CompactionSegment[] conn = (CompactionSegment[]) conList.current();
			buf.append(conn[0] + " -> " + conn[1] + "\n");
			conList.advance();
		}

		return buf.toString();
	}

	private void relinkBothGraphs()
	{
		SegmentDependencyGraph owner = this;
		// link the neighbours of every Segment
		// in both query directions

		linkNeighbours(firstGraph, secondGraph);
		linkNeighbours(secondGraph, firstGraph);
	}

	// Helper methods

	private static void linkNeighbours(SegmentGraph discip, SegmentGraph partner)
	{
		for (final CompactionSegment segment : (Iterable<CompactionSegment>) discip.segments)
		{
			ListCursor cursor = segment.nodes.cursor();
			// prev comes from the partner Segment that holds this Segment's first node, and next
			// from the one that holds its last node. A single-node Segment gets the same partner
			// for both.
			Node2 prevNeighbour = (Node2) cursor.current();
			cursor.moveToLast();
			Node2 nextNeighbour = (Node2) cursor.current();

			CompactionSegment prev = partner.segmentOf(prevNeighbour);
			CompactionSegment next = partner.segmentOf(nextNeighbour);

			segment.prev = prev;
			segment.next = next;
		}
	}

	// dependency network between the Segments of both graphs
	protected Graph network;
	protected NodeMap nodeLookup;

	protected CompactionProblem problem;

	// graphs to insert
	protected SegmentGraph firstGraph;
	protected SegmentGraph secondGraph;

	// -- Service Methods

	public static int measureLength(CompactionProblem p, SegmentGraph g0, SegmentGraph g1)
	{
		int sum = 0;

		// For each mesh edge the position difference is added in g0 if it is horizontal and in g1
		// if it is vertical; an edge with both flags counts twice. Example: a horizontal edge from
		// position 2 to 5 adds 3. A target placed before its source adds a negative amount.
		EdgeCursor eItr = p.mesh.graph().edges.edgeCursor();
		while (eItr.hasCurrent())
		{
			Edge e = eItr.edge();

			if (p.edgeFlags(e).contains(Orientation.HORIZONTAL))
				sum += g0.segmentOf(e.target).position - g0.segmentOf(e.source).position;
			if (p.edgeFlags(e).contains(Orientation.VERTICAL))
				sum += g1.segmentOf(e.target).position - g1.segmentOf(e.source).position;

			eItr.advance();
		}

		return sum;
	}
}
