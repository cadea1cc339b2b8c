/*
 * Compacts two segment graphs by turns. Each pass in apply sweeps one graph, first g1 and then g0,
 * alternating. The sweep adds separation edges to that graph and compacts it, and then the total
 * edge length over both graphs is measured. The loop stops after the first pass that does not
 * reduce the length. The sweep events come from each segment's prev and next partner positions.
 */
package fentaro;

/**
 * <p>For a given initial configuration this algorithm updates
 * positions of segments of both graphs.</p>
 */
public final class SweepLineCompaction implements CompactionStep {
	public final static int MODE_ALTERNATE = 0;
	public final static int MODE_FLOW = 1;
	public final static int MODE_LINEAR = 2;

	@Override
	public final void apply(CompactionProblem p, SegmentGraph g0, SegmentGraph g1) {
		// The constructor fills in each segment's prev and next from the partner graph, and
		// collectSweepEvents reads these. The object itself is not kept.
		new SegmentDependencyGraph(g0, g1).setProblem(p);

		boolean changed = true;
		// This local mode only chooses which graph is swept. The mode field chooses the compaction
		// strategy.
		int mode = MODE_FLOW;

		// Because worst starts at the maximum value, the first pass counts as an improvement. For
		// example, lengths 120, 100 and 100 give two more passes and then a stop.
		int worst = Integer.MAX_VALUE;

		int next = MODE_ALTERNATE;

		int length = 0;

		while (changed) {
			DebugLog.log(this, 5, "New Iteration: " + mode);
			changed = false;

			switch (mode) {
				case MODE_ALTERNATE:
					next = MODE_FLOW;
					sweepAndCompact(g0);

					length = SegmentDependencyGraph.measureLength(p, g0, g1);
					if (length < worst)
						changed = true;
					worst = length;

					break;

				case MODE_FLOW:
					next = MODE_ALTERNATE;
					sweepAndCompact(g1);

					length = SegmentDependencyGraph.measureLength(p, g0, g1);
					if (length < worst)
						changed = true;
					worst = length;

					break;
			}

			mode = next;

			DebugLog.log(this, 5, "Total Edge Length: " + length);
		}
	}

	private void setMode(int mode) {
		this.mode = mode;
	}

	private int getMode() {
		return mode;
	}

	private void sweepAndCompact(SegmentGraph g1) {
		g1.setBounds(g1.lower, g1.upper);
		LinkedNodeList y = collectSweepEvents(g1.segments.cursor());

		// sweep over the start and end events of all Segments
		// and connect each new Segment with its neighbours

		SweepLine sweepLine = new SweepLine(g1);
		ListCursor itr = y.cursor();
		while (itr.hasCurrent()) {
			final BorderLine line = (BorderLine) itr.current();

			switch (line.kind) {
				case BorderLineKinds.START: {
					final CompactionSegment current = line.segment;

					// insert the Segment into the sweep line ordered by
					// position and find its neighbours there
					ListNode2 cell = sweepLine.segments.head;
					ListNode2 before = null;
					// A linear scan finds the first active segment whose position is not smaller.
					// Inserting before it puts an equal-position segment ahead of existing ones.
					// before ends as the last smaller one.
					while (cell != null && ((CompactionSegment) sweepLine.segments.cellValue(cell)).position < current.position) {
						before = cell;
						cell = sweepLine.segments.nextCell(cell);
					}
					sweepLine.segments.insertBefore(current, cell);

					final CompactionSegment lower = (before != null) ? (CompactionSegment) sweepLine.segments.cellValue(before) : null;
					final CompactionSegment upper = (cell != null) ? (CompactionSegment) sweepLine.segments.cellValue(cell) : null;

					// A weight-1 edge is added only to a sweep neighbour at a different position
					// that isAdjacent does not report as already joined.
					if ((lower != null) && (lower.position != current.position) && (! isAdjacent(lower, current)))
						g1.addEdge(lower, current, 1);
					if ((upper != null) && (current.position != upper.position) && (! isAdjacent(current, upper)))
						g1.addEdge(current, upper, 1);

					break;
				}

				case BorderLineKinds.END:
					sweepLine.segments.remove(line.segment);
					break;
			}

			itr.advance();
		}
		
		// The field mode is MODE_FLOW unless setMode has changed it.
		switch (mode) {
			case MODE_ALTERNATE:
				AlternateCompaction c = new AlternateCompaction();
				c.compact(g1);
				break;

			case MODE_FLOW:
				FlowCompaction a = new FlowCompaction();
				a.compact(g1);
				break;
				
			case MODE_LINEAR:
				LinearCompaction b = new LinearCompaction();
				b.strongMode = true;
				b.compact(g1);
				break;
		}
	}

	// -- Service Methods

	private LinkedNodeList collectSweepEvents(ListCursor hItr) {
		LinkedNodeList result = new LinkedNodeList();

		while (hItr.hasCurrent()) {
			final CompactionSegment current = (CompactionSegment) hItr.current();

			// The START event sits at the prev partner's position and the END event at the next
			// partner's position, so each segment is active over that span.
			final BorderLine ll0 = new BorderLine(current.prev.position, BorderLineKinds.START, current);
			final BorderLine ll1 = new BorderLine(current.next.position, BorderLineKinds.END, current);

			result.add(ll0);
			result.add(ll1);

			hItr.advance();
		}

		result.sort(new BorderLineComparator(this));

		return result;
	}

	// -- Data

	int mode = MODE_FLOW;

	/**
	 * Returns true only when one segment's next equals the other's prev and the first one's last
	 * node has an edge to the second one's first node. Both orders are checked.
	 */
	private static boolean isAdjacent(CompactionSegment left, CompactionSegment right) {
		if (left.next == right.prev) {
			if (left.lastNode().edgeTo(right.firstNode()) != null)
				return true;
			else
				return false;
		}
		else if (right.next == left.prev) {
			if (right.lastNode().edgeTo(left.firstNode()) != null)
				return true;
			else
				return false;
		}

		return false;
	}
}
