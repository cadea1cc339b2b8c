/*
 * Orders Integer objects numerically for FixedSizeNodeSplitterStage, which sorts side coordinates
 * with it before taking a median.
 */
package fentaro;

import java.util.Comparator;

final class IntegerComparator implements Comparator
{
	final FixedSizeNodeSplitterStage stage;

	IntegerComparator( FixedSizeNodeSplitterStage stage )
	{
		this.stage = stage;
	}

	@Override
	public final int compare( final Object a, final Object b )
	{
		Integer i1 = (Integer) a;
		Integer i2 = (Integer) b;
		return Comparisons.compare(i1.intValue(),i2.intValue());
	}
}
