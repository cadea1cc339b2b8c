package fentaro;

/**
 * Kinds of BorderLine events used by the
 * sweepline algorithm.
 *
 */
interface BorderLineKinds
{
	/** Starting Point of a Segment */

	static final int START = 0;

	/** Ending Point of a Segment */

	static final int END = 1;
}
