/*
 * Compacts two segment graphs, g0 and g1, independently. Each first gets its longest path
 * positions. When strongMode is set, one backward pass then pulls out-heavy Segments later.
 * Finally its bounds run from 0 to the largest position. moveEarly is the mirror pass and
 * weightedLength the measure it lowers. All passes read the positions held in the
 * CompactionSegments that segmentOfVertex returns, and write them back in place.
 */
package fentaro;

import java.util.ArrayList;

/**
 * <p>Compacts the positions of the Segments of a graph along
 * their longest constraint paths.</p>
 *
 * <p>Every Segment is placed as early as its constraints allow. In strong mode the Segments
 * whose outgoing constraints weigh more than their incoming ones are then moved as late as
 * allowed, which shortens the weighted edge length.</p>
 */
public final class LinearCompaction implements CompactionStep
{
	@Override
	public final void apply(CompactionProblem p, SegmentGraph g0, SegmentGraph g1)
	{
		compact(g0);
		compact(g1);
	}

	public final void compact(SegmentGraph g)
	{
		g.computeLongestPaths();

		// strongMode is a package-visible field with no initializer, so it is false until set, and
		// then only the longest path positions are kept.
		if (strongMode)
			moveLate(g, g.topologicalOrder());

		g.setBounds(0, maxPosition(g));
	}

	/**
	 * Moves every Segment whose outgoing weight exceeds its incoming weight as late as its
	 * successors allow, last Segments first. Returns whether a Segment moved.
	 */
	static boolean moveLate(SegmentGraph g, ArrayList order)
	{
		boolean moved = false;
		// Walking the topological order from its end settles every successor before its
		// predecessors, so each latest bound reads final successor positions.
		for (int i = order.size() - 1; i >= 0; i--)
		{
			Node2 v = (Node2) order.get(i);
			// Sinks have no successor to bound them, and Segments whose outgoing weight is not
			// larger would gain nothing by moving later, so both are skipped.
			if (v.outDegree == 0 || weight(g, v.outEdges()) <= weight(g, v.inEdges()))
				continue;

			int latest = Integer.MAX_VALUE;
			for (EdgeCursor ec = v.outEdges(); ec.hasCurrent(); ec.advance())
			{
				Edge e = ec.edge();
				// Example: successors at 10 and 14 with edge lengths 3 and 2 give latest = min(7,
				// 12) = 7, and a Segment at 4 moves to 7.
				latest = Math.min(latest, g.segmentOfVertex(e.target).position - g.edgeLength(e));
			}

			CompactionSegment s = g.segmentOfVertex(v);
			// A Segment only ever moves later in this pass, never earlier.
			if (latest > s.position)
			{
				s.position = latest;
				moved = true;
			}
		}
		return moved;
	}

	/**
	 * Moves every Segment whose incoming weight exceeds its outgoing weight as early as its
	 * predecessors allow, first Segments first. Returns whether a Segment moved.
	 */
	static boolean moveEarly(SegmentGraph g, ArrayList order)
	{
		boolean moved = false;
		for (int i = 0; i < order.size(); i++)
		{
			Node2 v = (Node2) order.get(i);
			// Mirror of moveLate: sources and Segments whose incoming weight is not larger are
			// skipped, and the first Segments are settled first.
			if (v.inDegree == 0 || weight(g, v.inEdges()) <= weight(g, v.outEdges()))
				continue;

			int earliest = Integer.MIN_VALUE;
			for (EdgeCursor ec = v.inEdges(); ec.hasCurrent(); ec.advance())
			{
				Edge e = ec.edge();
				// Example: predecessors at 2 and 5 with edge lengths 4 and 3 give earliest =
				// max(6, 8) = 8, so a Segment at 12 moves to 8.
				earliest = Math.max(earliest, g.segmentOfVertex(e.source).position + g.edgeLength(e));
			}

			CompactionSegment s = g.segmentOfVertex(v);
			if (earliest < s.position)
			{
				s.position = earliest;
				moved = true;
			}
		}
		return moved;
	}

	/**
	 * Returns the sum of weight times length over all constraints.
	 */
	static long weightedLength(SegmentGraph g)
	{
		long sum = 0;
		for (EdgeCursor ec = g.graph.edges(); ec.hasCurrent(); ec.advance())
		{
			Edge e = ec.edge();
			// The cast to long keeps the product of weight and position difference from
			// overflowing int before it is summed.
			sum += (long) g.edgeWeight(e) * (g.segmentOfVertex(e.target).position - g.segmentOfVertex(e.source).position);
		}
		return sum;
	}

	static int maxPosition(SegmentGraph g)
	{
		// Starting at 0 makes an empty graph, or one whose positions are all negative, report 0.
		int max = 0;
		for (CompactionSegment s : (Iterable<CompactionSegment>) g.segments)
			max = Math.max(max, s.position);
		return max;
	}

	private static int weight(SegmentGraph g, EdgeCursor ec)
	{
		int sum = 0;
		// This loop consumes the cursor, which is why callers pass a fresh outEdges or inEdges
		// cursor each time.
		for (; ec.hasCurrent(); ec.advance())
			sum += g.edgeWeight(ec.edge());
		return sum;
	}

	// -- Data

	boolean strongMode;
}
