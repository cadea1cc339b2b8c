/*
 * Holds an axis-parallel segment as two points plus an orientation flag, with accessors that pick
 * x or y according to that flag.
 */
package fentaro;

class Segment4 {
	public Point start;
	public Point end;
	EventPoint[] ends;
	protected boolean vertical;
	boolean routed;
	boolean marked;
	/**
	 * The range starts inverted, so any real float lies below minCoord and above maxCoord.
	 */
	float minCoord = Float.MAX_VALUE;
	float maxCoord = -Float.MAX_VALUE;

	public Segment4(double x1, double y1, double x2,
			double y2, boolean vert) {
		start = new Point(x1, y1);
		end = new Point(x2, y2);
		// Both end slots stay null until setEnds fills them.
		ends = new EventPoint[2];
		vertical = vert;
	}

	public final void setEnds(EventPoint p1, EventPoint p2) {
		ends[0] = p1;
		ends[1] = p2;
	}

	private void markRouted() {
		routed = true;
	}

	private EventPoint getFirstEnd() {
		return ends[0];
	}

	private EventPoint getSecondEnd() {
		return ends[1];
	}

	/**
	 * The result is signed (end minus start). Vertical gives the x span, horizontal the y span;
	 * e.g. vertical (0,0)-(4,10) gives length 4 and width 10.
	 */
	public final double getLength() {
		double sl;
		if (vertical) {
			sl = end.x - start.x;
		} else {
			sl = end.y - start.y;
		}
		return sl;
	}

	public final double getWidth() {
		double slw;
		if (vertical) {
			slw = end.y - start.y;
		} else {
			slw = end.x - start.x;
		}
		return slw;
	}

	public final double getCenterX() {
		return ((start.x + end.x) / 2.0);
	}

	public final double getCenterY() {
		return ((start.y + end.y) / 2.0);
	}

	/**
	 * Start and end coords read x for vertical segments and y for horizontal ones; the cross
	 * accessors read the other coordinate.
	 */
	public final double getStartCoord() {
		double result;
		if (vertical) {
			result = start.x;
		} else {
			result = start.y;
		}
		return result;
	}

	public final double getEndCoord() {
		double result;
		if (vertical) {
			result = end.x;
		} else {
			result = end.y;
		}
		return result;
	}

	public final double getStartCross() {
		if (vertical) {
			return (start.y);
		}
		return (start.x);
	}

	public final double getEndCross() {
		if (vertical) {
			return (end.y);
		}
		return (end.x);
	}

	public final boolean isVertical() {
		return (vertical);
	}

	private boolean isRouted() {
		return routed;
	}

	@Override
	public String toString() {
		return "[" + (vertical ? "vertical" : "horizontal") + ";" + "(" + this.start + ")" + "(" + this.end + ")" + "]";
	}

}
