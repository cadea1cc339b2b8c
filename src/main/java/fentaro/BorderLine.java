/*
 * An event for a sweep line: a position, a kind that is START or END, and the segment it belongs
 * to. The comparator and the sweep read its fields directly.
 */
package fentaro;

// lines of front line
final class BorderLine implements BorderLineKinds {
	public BorderLine(double position, int kind, CompactionSegment segment) {
		this.segment = segment;

		this.position = position;

		this.kind = kind;
	}

	@Override
	public final String toString() {
		if (kind == START)
			return "S: " + position + " " + segment;
		else if (kind == END)
			return "E: " + position + " " + segment;
		else
			return null;
	}

	private double getPosition() {
		return position;
	}

	private int getKind() {
		return kind;
	}

	private CompactionSegment getNode() {
		return segment;
	}

	// -- Data

	double position;
	int kind;

	CompactionSegment segment;
}
