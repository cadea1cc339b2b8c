/*
 * Implemented by compaction strategies; CompactionRun calls apply once per pass after the Segment
 * graphs are built.
 */
package fentaro;

/**
 * One step of the compaction of a CompactionProblem: it updates the positions of the Segments of
 * the horizontal graph g0 and the vertical graph g1.
 */
public interface CompactionStep
{
	public void apply(CompactionProblem p, SegmentGraph g0, SegmentGraph g1);
}
