/*
 * Orders LayerSlot records ascending by their position field; equal positions compare as zero.
 */
package fentaro;

import java.util.Comparator;

final class PositionComparator4 implements Comparator
{
	PositionComparator4() {}
	
	@Override
	public final int compare( Object a, Object b )
	{
		LayerSlot edgeA = (LayerSlot)a, edgeB = (LayerSlot)b;
		return Comparisons.compare( edgeA.position, edgeB.position ); 
	}
}
