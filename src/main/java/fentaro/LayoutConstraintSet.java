/*
 * Constraints are recorded as Entry values in insertion order and read through entries. The
 * constructor registers a provider whose getValue returns this set for any key, so of(graph) finds
 * it by asking with the graph itself. apply must be called once the constraints have been used,
 * else the provider stays on the graph.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer constraints of a graph. While in use the set is registered on the graph under KEY,
 * where a LayerSequencer finds it; apply takes it off the graph again and restores what was
 * registered there before.
 */
final class LayoutConstraintSet implements ConstraintSet
{
	public static final Object KEY = "LayoutConstraintSet.KEY";

	// kinds of the recorded constraints
	static final byte DISTANCE = 0;
	static final byte EQUAL = 1;
	static final byte PIN_FIRST = 2;
	static final byte PIN_LAST = 3;

	/**
	 * One constraint: for DISTANCE rank(below) - rank(above) >= distance, with the weight of
	 * keeping that distance short; EQUAL ties above and below; the pins use above only.
	 */
	static final class Entry
	{
		final byte kind;
		final Object above;
		final Object below;
		final int distance;
		final double weight;

		Entry(final byte kind, final Object above, final Object below, final int distance, final double weight)
		{
			this.kind = kind;
			this.above = above;
			this.below = below;
			this.distance = distance;
			this.weight = weight;
		}
	}

	private final LayoutGraph graph;
	private final PropertyReader previous;
	final List<Entry> entries = new ArrayList<Entry>();

	LayoutConstraintSet(final LayoutGraph graph)
	{
		this.graph = graph;
		// The previous provider is saved before being replaced, so apply can put it back; nested
		// sets restore in reverse order of creation.
		this.previous = graph.getDataProvider(KEY);
		final LayoutConstraintSet set = this;
		graph.setDataProvider(KEY, new PropertyReader()
		{
			public Object getValue(final Object key)
			{
				return set;
			}

			public int getInt(final Object key)
			{
				// Numeric reads report the entry count instead of a per-key value.
				return set.entries.size();
			}

			public double getDouble(final Object key)
			{
				return set.entries.size();
			}

			public boolean getBoolean(final Object key)
			{
				return true;
			}
		});
	}

	// The set registered on the graph, or null.
	static LayoutConstraintSet of(final Graph graph)
	{
		final PropertyReader reader = graph.getDataProvider(KEY);
		final Object set = reader == null ? null : reader.getValue(graph);
		// Any other object stored under KEY yields null.
		return set instanceof LayoutConstraintSet ? (LayoutConstraintSet) set : null;
	}

	// Plain constraints count with weight 1.
	public void addAtLeast(final Object above, final Object below, final int distance)
	{
		addAtLeastWeighted(above, below, distance, 1);
	}

	public void addAtLeastWeighted(final Object above, final Object below, final int distance, final double weight)
	{
		// A null end drops the constraint without notice; every add method behaves this way.
		if (above != null && below != null)
		{
			entries.add(new Entry(DISTANCE, above, below, distance, weight));
		}
	}

	public void addAtMost(final Object below, final Object above, final int distance)
	{
		// Only the parameter order differs from addAtLeast; the same DISTANCE entry with weight 1
		// is recorded.
		addAtLeastWeighted(above, below, distance, 1);
	}

	public void addAtMostWeighted(final Object below, final Object above, final int distance, final double weight)
	{
		addAtLeastWeighted(above, below, distance, weight);
	}

	public void addEqual(final Object a, final Object b)
	{
		if (a != null && b != null)
		{
			// Distance and weight are 0 for EQUAL and the pins, since LayerSequencer reads only
			// above and below there.
			entries.add(new Entry(EQUAL, a, b, 0, 0));
		}
	}

	public void addPin(final Object node)
	{
		if (node != null)
		{
			entries.add(new Entry(PIN_FIRST, node, null, 0, 0));
		}
	}

	public void addPinLast(final Object node)
	{
		if (node != null)
		{
			entries.add(new Entry(PIN_LAST, node, null, 0, 0));
		}
	}

	public void addSequence(final Object first, final Object second)
	{
		// A sequence is a distance of at least 1 with weight 1.
		addAtLeastWeighted(first, second, 1, 1);
	}

	public void apply()
	{
		// Removes this set's provider and restores the saved one; entries are then cleared, so the
		// set holds nothing afterwards.
		graph.removeDataProvider(KEY);
		if (previous != null)
		{
			graph.setDataProvider(KEY, previous);
		}
		entries.clear();
	}
}
