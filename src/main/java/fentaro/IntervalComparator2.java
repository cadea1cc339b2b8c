/*
 * Orders SweepEvent7 intervals by type first, then by rules that depend on the type. These rules
 * use nesting, then start, then end. For identical intervals it defers to the wrapped comparator
 * on the payloads, and with no comparator it returns 0.
 */
package fentaro;

import java.util.Comparator;

final class IntervalComparator2 implements Sortable, Comparator {

	public IntervalComparator2(Comparator c) {
		cmp = c;
	}
	
	@Override
	public final int compare(Object o1, Object o2) {
		SweepEvent7 sb1 = (SweepEvent7) o1;
		SweepEvent7 sb2 = (SweepEvent7) o2;
		byte t1 = sb1.type;
		byte t2 = sb2.type;
		if(t1 != t2)
			return Comparisons.compare(t1, t2);
		int value = 0;
		switch(t1) {
		
		// A contained interval sorts first, so [2,3] against [1,5] gives -1; otherwise the smaller
		// start sorts first.
		case SweepEvent7.TYPE_CLOSED:
			if (sb1.start == sb2.start && sb1.end == sb2.end) {
				if(cmp != null)
					value = cmp.compare(sb1.payload, sb2.payload);
			} 
			else if (sb1.start >= sb2.start && sb1.end <= sb2.end) {
				value = -1;
			} else if (sb2.start >= sb1.start && sb2.end <= sb1.end) {
				value = 1;
			} else if (sb1.start < sb2.start) {
				value = -1;
			} else if (sb2.start < sb1.start) {
				value = 1;
			}
			break;
	
		// A strictly contained interval sorts after its container, so [2,3] against [1,5] gives 1.
		// With equal starts the smaller end comes first; with equal ends the smaller start comes
		// first.
		case SweepEvent7.TYPE_OPEN_END:
			if (sb1.start == sb2.start && sb1.end == sb2.end) {
				if(cmp != null)
					value = cmp.compare(sb1.payload, sb2.payload);
			} 
			else if (sb1.start > sb2.start && sb1.end < sb2.end) {
				value = 1;
			} else if (sb2.start > sb1.start && sb2.end < sb1.end) {
				value = -1;
			} else if (sb2.start == sb1.start) {
				if(sb1.end < sb2.end)
					value = -1;
				else 
					value = 1;
			} else if (sb2.end == sb1.end) {
				if (sb1.start < sb2.start)
					value = -1;
				else
					value = 1;
			} else if (sb1.start < sb2.start) {
				value = -1;
			} else if (sb2.start < sb1.start) {
				value = 1;
			}
			break;
		
		// Each result here is the reverse of the OPEN_END case: a contained interval sorts first,
		// and with equal starts the larger end comes first.
		case SweepEvent7.TYPE_OPEN_START:
			if (sb1.start == sb2.start && sb1.end == sb2.end) {
				if(cmp != null)
					value = cmp.compare(sb1.payload, sb2.payload);
			} 
			else if (sb1.start > sb2.start && sb1.end < sb2.end) {
				value = -1;
			} else if (sb2.start > sb1.start && sb2.end < sb1.end) {
				value = 1;
			} else if (sb2.start == sb1.start) {
				if(sb1.end < sb2.end)
					value = 1;
				else 
					value = -1;
			} else if (sb2.end == sb1.end) {
				if (sb1.start < sb2.start)
					value = 1;
				else
					value = -1;
			} else if (sb1.start < sb2.start) {
				value = 1;
			} else if (sb2.start < sb1.start) {
				value = -1;
			}
			break;
			
		// The ordering matches CLOSED, except that the payload tie-break swaps its arguments and
		// so reverses the payload order.
		case SweepEvent7.TYPE_MIXED:
			if (sb1.start == sb2.start && sb1.end == sb2.end) {
				if(cmp != null)
					value = cmp.compare(sb2.payload, sb1.payload);
			} 
			else if (sb1.start >= sb2.start && sb1.end <= sb2.end) {
				value = -1;
			} else if (sb2.start >= sb1.start && sb2.end <= sb1.end) {
				value = 1;
			} else if (sb1.start < sb2.start) {
				value = -1;
			} else if (sb2.start < sb1.start) {
				value = 1;
			}
			break;
		}
		return value;
	}

	private Comparator cmp;

}
