/*
 * A sort key that orders nodes by the centre of their box in a layout graph and breaks ties by the
 * order number. A key without a node sorts before every key that has one.
 */
package fentaro;

final class ScheduleKey implements Comparable {
    private final LayoutGraph context;
    private final Node2 node;
    private int order;

    public ScheduleKey(final LayoutGraph layoutGraph, final Node2 n, int o) {
		this.context = layoutGraph;
		this.node = n;
		this.order = o;
    }

	@Override
	public final int compareTo(final Object obj) {
		int status;
        final ScheduleKey scheduleKey = ( ScheduleKey )obj;
		if ( node == null ) {
			if (obj == this || scheduleKey.node == null)
				return 0;
            else
				return -1;
        } else if (scheduleKey.node == null)
            return 1;

        final Bounds4 thisBox = context.getBox( node );
        final Bounds4 thatBox = context.getBox( scheduleKey.node );

        // The centre is start plus half the length, so start 10 and length 4 give 12.
        if ((status = ArraySorter.compareDoubles(
			thisBox.start() + 0.5D * thisBox.length(),
			thatBox.start() + 0.5D * thatBox.length())) == 0)
		    return ArraySorter.compareInts( order, scheduleKey.order );
		else
			return status;
    }
}
