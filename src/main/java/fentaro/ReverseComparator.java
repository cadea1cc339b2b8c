/*
 * Inverts a comparator's order by swapping the two arguments given to the delegate.
 */
package fentaro;

import java.util.Comparator;

final class ReverseComparator implements Sortable, Comparator
{
	Comparator delegate;
				
	public ReverseComparator(Comparator c)
	{
		this.delegate = c;
	}

	public final int compare(Object o1, Object o2)
	{
		return delegate.compare(o2, o1);
	}
}
