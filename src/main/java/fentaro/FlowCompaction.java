package fentaro;

/**
 * <p>Compacts the positions of the Segments of a graph by
 * solving a min cost flow problem.</p>
 *
 */
public final class FlowCompaction implements CompactionStep
{
	@Override
	public final void apply(CompactionProblem p, SegmentGraph industry, SegmentGraph agriculture) {
		DebugLog.log(this, 3, "Flow Compaction");

		compact(industry);

		compact(agriculture);
	}

	public final void compact(SegmentGraph discipline)
	{
		Graph g = discipline.graph;

		// Calculates Demands of every Node

		int[] demand = new int[g.nodes.size];

		// Despite its name, doubles stores int lengths, and edgeLength is truncated by the cast.
		PropertyStore doubles = g.createEdgeMap();
		EdgeList edges = new EdgeList();

		// Calculating Weight of Multiedges

		int totalWeight = 0;

		EdgeCursor c = g.edges.edgeCursor();
		while (c.hasCurrent())
		{
			Edge sl;
			int hard = discipline.edgeLength(sl = c.edge());
			doubles.setInt(sl, hard);

			int weight = discipline.edgeWeight(sl);

			// Each edge moves its weight from source to target, so the demands of all nodes still
			// sum to zero.
			demand[sl.source.index()] -= weight;
			demand[sl.target.index()] += weight;

			totalWeight += weight;

			c.advance();
		}

		DebugLog.log(this, 5, "Total weight: " + totalWeight);

		// Calculate the Flows to Targets

		totalWeight ++;

		NodeIterator o = g.nodes.nodeCursor();
		while (o.hasCurrent())
		{
			Node2 cur = o.node();

			// Example: with totalWeight 11, a node with in-degree 2 and out-degree 1 gains 11. The
			// degrees here cover only the original edges, because pair edges are added afterwards.
			int d = cur.inDegree * totalWeight - cur.outDegree * totalWeight;
			demand[cur.index()] += d;

			o.advance();
		}

		// Inserting new corresponding edges

		NodeIterator d = g.nodes.nodeCursor();
		while (d.hasCurrent())
		{
			Node2 cur = d.node();

			// retrieve the Segment of the current node

			CompactionSegment basis = discipline.segmentOfVertex(cur);

			// retrieve the Segment pair which belongs
			// to the current Segment

			SegmentPair pair = discipline.pairOf(basis);

			// Only the pair's first Segment adds an edge, so each pair adds exactly one. It runs
			// from the second Segment's node to the first's, with the weight truncated, for
			// example 2.7 becoming 2.
			if (pair != null && pair.getFirst() == basis)
			{
				// Target is out of this Pair
				CompactionSegment target = pair.getSecond();

				// Create new Edge in skeleton of the discipline
				Edge newGEdge = g.createEdge(target.node, basis.node);

				// Make sure this edge has weight
				doubles.setInt(newGEdge, (int) pair.getWeight());

				// Mark this edge for deletion
				edges.add(newGEdge);
			}

			d.advance();
		}

		// Building the Dual

		IntProvider c1 = new ConstantProvider(this, totalWeight);
		IntProvider c2 = new ZeroProvider(this);

		NodeMap w1 = Containers.fromInts(demand);

		PropertyStore doubles2 = g.createEdgeMap();
		NodeMap w2 = g.createNodeMap();

		// Building Dual
		MinCostFlow.solve(g, c2, c1, doubles, w1, doubles2, w2);

		// Postprocess

		NodeIterator f = g.nodes.nodeCursor();
		while (f.hasCurrent())
		{
			Node2 cur = f.node();

			// copy the computed value to the Segment position
			CompactionSegment pos = discipline.segmentOfVertex(cur);
			int up = w2.getInt(cur);

			pos.position = up;

			f.advance();
		}

		// Deleting not needed edges

		EdgeCursor g1 = edges.cursor();
		while (g1.hasCurrent())
		{
			// remove not needed edge
			// (has just been inserted temporarily)

			g.removeEdge(g1.edge());
			g1.advance();
		}

		// free resources
		g.disposeEdgeMap(doubles);
		g.disposeEdgeMap(doubles2);
		g.disposeNodeMap(w2);
	}
}
