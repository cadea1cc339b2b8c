/*
 * Orders LayerSlot records by weight, descending, because the arguments are swapped before
 * comparing.
 */
package fentaro;

import java.util.Comparator;

final class WeightComparator2 implements Comparator
{
	WeightComparator2() {}
	
	@Override
	public final int compare( Object a, Object b )
	{
		return Comparisons.compare(((LayerSlot)b).weight, ((LayerSlot)a).weight);
	}
}
