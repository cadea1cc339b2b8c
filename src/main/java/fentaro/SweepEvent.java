/*
 * Base of sweep-line events keyed by x; sweepState holds the Column2 that a subclass's handle
 * assigns.
 */
package fentaro;

abstract class SweepEvent {
    double x;
    Column2 sweepState;

    protected SweepEvent(final double x) {
        this.x = x;
    }

    public abstract double getExtent();

    public abstract void handle(final LinkedNodeList order, final LinkedNodeList pending, final Column2 ss, final EdgeEvent[][] buckets, final Column2[] lists);

}
