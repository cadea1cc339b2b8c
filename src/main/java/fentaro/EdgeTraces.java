/*
 * Records up to three edges that stand in for one bundled edge: the link at its source group node,
 * the link at its target group node, and the edge between them or to the ungrouped end. getTraces
 * lists the ones that are set in path order (source, original, target) and skips nulls.
 */
package fentaro;

final class EdgeTraces {
	Edge sourceTrace;

	Edge targetTrace;

	Edge originalTrace;

	final Edge[] getTraces() {
		EdgeList edgelist = new EdgeList();
		if (sourceTrace != null)
			edgelist.add(sourceTrace);
		if (originalTrace != null)
			edgelist.add(originalTrace);
		if (targetTrace != null)
			edgelist.add(targetTrace);
		return edgelist.toVector();
	}

	private void setSourceTrace(Edge edge) {
		sourceTrace = edge;
	}

	private Edge getSourceTrace() {
		return sourceTrace;
	}

	private void setTargetTrace(Edge edge) {
		targetTrace = edge;
	}

	private Edge getTargetTrace() {
		return targetTrace;
	}

	private void setOriginalTrace(Edge edge) {
		originalTrace = edge;
	}

	private Edge getOriginalTrace() {
		return originalTrace;
	}

	@Override
	public final String toString() {
		return (new StringBuilder()).append("\nedge contains:\n  source trace: ").append(sourceTrace).append(
				"\n  original trace: ").append(originalTrace).append("\n  target trace: ")
				.append(targetTrace).append("\n").toString();
	}

	EdgeTraces() {
	}
}
