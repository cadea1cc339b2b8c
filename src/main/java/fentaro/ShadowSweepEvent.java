/*
 * Sweep events each carry a range from min to max and a coordinate c. An opener comes from the
 * three-value constructor; a closer comes from the constructor that takes an opener, and it points
 * back at that opener through closedBy. Sorting orders the events by c.
 */
package fentaro;

/**
 * Event that opens or closes a range during the sweep.
 * Sorts on the position of the event; at equal positions closing events
 * come before opening ones.
 **/
final class ShadowSweepEvent implements Comparable {
	/**
	 * Since equals is not overridden, a HashSet matches a closer to its opener by identity.
	 */
	final ShadowSweepEvent closedBy; // null means open, anything else is the opener
	final double c; // event coordinate
	final double min; // minimum coordinate
	final double max; // maximum coordinate

	/**
	 * A closer copies its opener's min and max, so it ends exactly the range that was opened.
	 */
	ShadowSweepEvent(final double close, final ShadowSweepEvent open) {
		// closedBy holds the opener, so isOpen is false for every closer; open must not be null,
		// since its min and max are read.
		this.closedBy = open;
		this.c = close;
		this.min = open.min;
		this.max = open.max;
	}

	ShadowSweepEvent(final double startCoord, final double min, final double max) {
		closedBy = null;
		this.c = startCoord;
		this.min = min;
		this.max = max;
	}

	final boolean isOpen() {
		return closedBy == null;
	}

	public final int compareTo(final Object o) {
		final ShadowSweepEvent other = (ShadowSweepEvent) o;
		int codeCompare = Comparisons.compare(c, other.c);
		if (codeCompare != 0) return codeCompare;

		// Example: a closer and an opener both at c = 5.0. The opener compares as 1 against the
		// closer and the closer as -1, so the closer sorts first; two openers or two closers at
		// the same c compare equal.
		return isOpen() != other.isOpen() ? (isOpen() ? 1 : -1) : 0;
	}

	public final String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("ShadowSweepEvent{");
		buf.append("open=");
		buf.append(isOpen());
		buf.append(", c=");
		buf.append(c);
		buf.append(", min=");
		buf.append(min);
		buf.append(", max=");
		buf.append(max);
		buf.append('}');

		return buf.toString();
	}
}
