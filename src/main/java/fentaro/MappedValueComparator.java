package fentaro;

import java.util.Comparator;

/**
 * Ein Vergleichs-Objekt zur Sortierung von Knoten. Das Vergleichen von
 * Knoten erfolgt ueber ihre ganzzahlige Zuordnung in der Karte.
 */
final class MappedValueComparator implements Comparator
{
	/**
	 * Die Werte, die man vergleicht.
	 */
	final NodeMap values;

	final AspectRatioComponentLayerer owner;

	/**
	 * Initialize comparator.
	 *
	 * @param map die Zuordnung von Knoten zu ganzzahligen Werten, nach denen
	 *        verglichen wird
	 */
	MappedValueComparator(AspectRatioComponentLayerer owner, final NodeMap map)
	{
		this.owner = owner;
		values = map;
	}

	/**
	 * Ascending by the mapped int. Nodes sharing a value, such as one layer, compare equal.
	 */
	@Override
	public final int compare(final Object obj1, final Object obj2)
	{
		return Comparisons.compare(values.getInt(obj1),
			values.getInt(obj2));
	}

}
