package fentaro;

import java.util.Comparator;

/**
 * A Comparator for comparing <code>BorderLine</code> objects
 * by their position, their kind and the position of their Segment.
 *
 */
public final class BorderLineComparator implements Comparator
{
	public BorderLineComparator(SweepLineCompaction owner) {
		this.owner = owner;
	}

	// Comparator Interface

	@Override
	public final int compare(Object o1, Object o2)
	{
		final BorderLine ln1 = (BorderLine) o1;
		final BorderLine ln2 = (BorderLine) o2;

		// Events are ordered by position, then START before END, then by Segment position. Equal
		// events compare as 0.
		if (ln1.position < ln2.position)
			return -1;
		else if (ln1.position > ln2.position)
			return 1;
		// at equal positions start events come before end events
		else if (ln1.kind == BorderLineKinds.END && ln2.kind == BorderLineKinds.START)
			return 1;
		else if (ln1.kind == BorderLineKinds.START && ln2.kind == BorderLineKinds.END)
			return -1;
		
		// consider positions in other graph if both 
		// lines are of same kind
		
		else if (ln1.segment.position < ln2.segment.position)
			return -1;
		else if (ln1.segment.position > ln2.segment.position)
			return 1;

		return 0;
	}

	// -- Data

	final SweepLineCompaction owner;
}
