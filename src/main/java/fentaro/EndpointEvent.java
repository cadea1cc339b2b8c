/*
 * A sweep-line event that carries an EdgeSegment and sorts by position first. At an equal
 * position, an end event (type 4) sorts before a start event (type 3).
 */
package fentaro;

final class EndpointEvent extends SweepLineEvent {

	EndpointEvent(byte type, double x, EdgeSegment seg) {
		super(type, x);
		segment = seg;
	}

	@Override
	public final int compareTo(Object o) {
		SweepLineEvent e = (SweepLineEvent) o;
		int r;
		if((r = Comparisons.compare(position, e.position)) != 0)
			return r;
		// At equal positions a start (3) compared with an end (4) returns 1, so the end is handled
		// first; any other type pairing returns 0.
		switch(type) {
		case 3: // start
			switch(e.type) {
			case 3: return 0;
			case 4: return 1;
			}
			break;
		
		case 4: // end
			switch(e.type) {
			case 3: return -1;
			case 4: return 0;
			}
			break;
		}
		return 0;
	}

	@Override
	public final String toString() {
		return new StringBuilder("x = ").append(position).append(", type = ").append(type == 3 ? "Start" : "End").toString();
	}

	private EdgeSegment getSegment() {
		return segment;
	}

	final EdgeSegment segment;

}
