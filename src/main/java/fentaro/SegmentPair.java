package fentaro;

/**
 * A Data Object holding a pair of Segments
 * together with a weight
 */
public final class SegmentPair
{
	/**
	 * FlowCompaction truncates the weight to an int when it uses it as an edge length.
	 */
	public SegmentPair(CompactionSegment one, CompactionSegment two, double w)
	{
		first = one;
		second = two;
		weight = w;
	}

	public final CompactionSegment getFirst()
	{
		return first;
	}

	public final CompactionSegment getSecond()
	{
		return second;
	}

	/**
	 * Returns the weight of this pair.
	 */
	public final double getWeight()
	{
		return weight;
	}

	// -- Data

	protected CompactionSegment first;
	protected CompactionSegment second;
	protected double weight;
}
