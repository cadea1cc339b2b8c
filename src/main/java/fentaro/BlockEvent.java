/*
 * Sweep event that carries a blocking flag and an extent, which starts at x and is what getExtent
 * returns.
 */
package fentaro;

final class BlockEvent extends SweepEvent {
    boolean blocking;
    double extent;

    protected BlockEvent(final double x, final boolean blocking) {
        super(x);
        this.blocking = blocking;
        extent = x;
    }

    @Override
    public final double getExtent() {
        return extent;
    }

	/**
	 * Handling this event changes nothing: no list, column or table is touched.
	 */
	@Override
	public final void handle(LinkedNodeList order2, LinkedNodeList pending, Column2 column, EdgeEvent[][] lists, Column2[] buckets)
	{
	}

    @Override
    public final String toString() {
        // The blocking flag is printed under the label begin.
        return "BlockEvent{" +
                "x = " + x + ", " +
                "begin=" + blocking +
                ", extent=" +extent +
                '}';
    }
}
