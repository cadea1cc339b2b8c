/*
 * Holds one breakpoint of the sweep shadow: the cross coordinate where a stretch begins and the
 * sweep position where it was last covered. Ordering uses coordinate alone.
 */
package fentaro;

final class SweepEntry implements Comparable {
	final double coordinate;
	final double value;

	SweepEntry(final double coordinate, final double value) {
		this.coordinate = coordinate;
		this.value = value;
	}
	public final String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("SweepEntry{");
		buf.append("coordinate=");
		buf.append(coordinate);
		buf.append(", value=");
		buf.append(value);
		buf.append('}');

		return buf.toString();
	}
	public final int compareTo(final Object o) {
		return Comparisons.compare(this.coordinate, ((SweepEntry) o).coordinate);
	}
}
