/*
 * Describes one edge for grouping: an id, a fixed flag and group ids for its start and end, with
 * value equality over all four fields so specs can act as map or set keys. Every constructor ends
 * in the four-argument one, which, like the group setters, swaps a null group id for the shared
 * default marker, so group ids are never null. The edge id is not replaced that way, so it must be
 * non-null before equals or hashCode run.
 */
package fentaro;

public final class EdgeSpec {
	/**
	 * Shared marker for edges that name no group, so two specs without groups compare equal on
	 * these fields.
	 */
	private static final Object DEFAULT_GROUP_ID = "DEFAULT_EDGE_GROUP_ID";
	Object edgeId;
	Object groupStart;
	Object groupEnd;
	boolean fixed;

	public EdgeSpec(final Object id) {
		this(id, false, EdgeSpec.DEFAULT_GROUP_ID, EdgeSpec.DEFAULT_GROUP_ID);
	}

	private EdgeSpec(final Object id, final Object grStart, final Object grEnd) {
		this(id, false, grStart, grEnd);
	}

	private EdgeSpec(final Object id, final boolean fixed) {
		this(id, fixed, EdgeSpec.DEFAULT_GROUP_ID, EdgeSpec.DEFAULT_GROUP_ID);
	}

	public EdgeSpec(final Object id, final boolean fixed, final Object grStart, final Object grEnd) {
		this.edgeId = id;
		this.fixed = fixed;
		this.groupStart = grStart == null ? EdgeSpec.DEFAULT_GROUP_ID : grStart;
		this.groupEnd = grEnd == null ? EdgeSpec.DEFAULT_GROUP_ID : grEnd;
	}

	/**
	 * Compares exactly the fields that hashCode mixes, so equal specs always hash alike.
	 */
	public final boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final EdgeSpec edgeGroups = (EdgeSpec) o;

		if (fixed != edgeGroups.fixed) return false;
		if (!edgeId.equals(edgeGroups.edgeId)) return false;
		if (!groupStart.equals(edgeGroups.groupStart)) return false;
		if (!groupEnd.equals(edgeGroups.groupEnd)) return false;

		return true;
	}

	public final int hashCode() {
		// Folds the fields with the usual multiplier 31 in the order id, fixed, start group, end
		// group.
		int result = edgeId.hashCode();
		result = 31 * result + (fixed ? 1 : 0);
		result = 31 * result + groupStart.hashCode();
		result = 31 * result + groupEnd.hashCode();
		return result;
	}

	private Object getEdgeId() {
		return edgeId;
	}

	private void setEdgeId(final Object id) {
		this.edgeId = id;
	}

	private Object getGroupStart() {
		return groupStart;
	}

	private void setGroupStart(final Object cStart) {
		this.groupStart = cStart == null ? EdgeSpec.DEFAULT_GROUP_ID : cStart;
	}

	private Object getGroupEnd() {
		return groupEnd;
	}

	private void setGroupEnd(final Object cEnd) {
		this.groupEnd = cEnd == null ? EdgeSpec.DEFAULT_GROUP_ID : cEnd;
	}

	private boolean getFixed() {
		return fixed;
	}

	private void setFixed(final boolean fixed) {
		this.fixed = fixed;
	}

	public final String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("[");
		buf.append("ID=");
		buf.append(edgeId);
		buf.append(" groupIDs=");
		buf.append(groupStart);
		buf.append(",");
		buf.append(groupEnd);
		buf.append(" fixed=");
		buf.append(fixed);
		buf.append("]");

		return buf.toString();
	}
}
