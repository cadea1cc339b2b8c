/*
 * Alternates late and early moves over the segments until the weighted length stops dropping, then
 * sets the graph bounds from 0 to the largest position.
 */
package fentaro;

import java.util.ArrayList;

/**
 * <p>Compacts the positions of the Segments of a graph by
 * alternately moving Segments late and early.</p>
 *
 * <p>Starting from the longest path positions, Segments pulled more by their outgoing
 * constraints move as late as allowed and those pulled more by their incoming constraints as
 * early as allowed, as long as the weighted edge length drops.</p>
 */
public final class AlternateCompaction
{
	public final void compact(SegmentGraph g)
	{
		g.computeLongestPaths();

		ArrayList order = g.topologicalOrder();
		long length = LinearCompaction.weightedLength(g);

		// every round either shortens the weighted length or ends the loop
		for (int round = 0; round <= g.segmentCount; round++)
		{
			// A snapshot, so that a round that lengthens the layout can be undone.
			int[] saved = positions(g);

			boolean moved = LinearCompaction.moveLate(g, order);
			moved |= LinearCompaction.moveEarly(g, order);

			long newLength = LinearCompaction.weightedLength(g);
			if (! moved || newLength >= length)
			{
				// A round that leaves the length equal keeps its moves; only a longer result is
				// rolled back.
				if (newLength > length)
					restore(g, saved);
				break;
			}
			length = newLength;
		}

		g.setBounds(0, LinearCompaction.maxPosition(g));
	}

	private static int[] positions(SegmentGraph g)
	{
		// Indexed by segment id, so ids must lie in 0 to segmentCount - 1.
		int[] result = new int[g.segmentCount];
		for (CompactionSegment s : (Iterable<CompactionSegment>) g.segments)
			result[s.id] = s.position;
		return result;
	}

	private static void restore(SegmentGraph g, int[] saved)
	{
		for (CompactionSegment s : (Iterable<CompactionSegment>) g.segments)
			s.position = saved[s.id];
	}
}
