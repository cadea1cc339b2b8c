/*
 * Orders edges ascending by the owner's indices entry at each source node's index; equal entries
 * compare as zero.
 */
package fentaro;

import java.util.Comparator;

final class IndexComparator2 implements Comparator
{
	final LayerIndex owner;
	
	IndexComparator2( LayerIndex owner )
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final int compare( Object a, Object b )
	{
		return Comparisons.compare(
			this.owner.indices[ ((Edge)a).source.getIndex() ],
			this.owner.indices[ ((Edge)b).source.getIndex() ]
		);
	}
}
