/*
 * Event record of an orthogonal sweep: a fixed position, kind and id, plus a payload that can
 * change and a set of open segments.
 */
package fentaro;

/**
 * Event of the orthogonal sweep: a vertical stretch [yLow, yHigh] at x. payload is the node, edge or segment
 * (patch) the event belongs to; openSet collects the segments still open at the event.
 */
public class EventPoint
{
	public final double x;
	public final double yLow;
	public final double yHigh;
	public final byte kind;
	public final long id;
	public Object payload;
	public LinkedNodeList openSet;

	public EventPoint(final double x, final double yLow, final double yHigh, final byte kind, final long id)
	{
		this.x = x;
		this.yLow = yLow;
		this.yHigh = yHigh;
		this.kind = kind;
		this.id = id;
		// Each event gets its own empty open set, so segments added to one event never show up in
		// another.
		this.openSet = new LinkedNodeList();
	}

	public final void addOpen(final Segment4 segment)
	{
		openSet.add(segment);
	}

	public String toString()
	{
		return "EventPoint[x=" + x + ", y=" + yLow + ".." + yHigh + ", kind=" + kind + ", id=" + id + "]";
	}
}
