/*
 * Sweeps a line across a rectangular area along one axis and reports, through drawSegment,
 * rectangles that no node box or parallel edge segment covers. sweep turns nodes and path segments
 * into open and close event pairs with addShapes, addPaths and addEvent, clips them to the area,
 * sorts them and processes them in order. A sorted shadow list maps each stretch of the cross axis
 * to the sweep coordinate where it was last covered. Open events ask emitUncovered for the free
 * gaps behind them, and close events rewrite their stretch; horizontal and bounds must be set
 * before any add method runs.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

abstract class ShadowSweep
{
	final BusChannelRouter config;

	protected ShadowSweep(BusChannelRouter config)
	{
		this.config = config;
	}

	ArrayList events;
	boolean horizontal;
	Bounds2 bounds;

	// add the target shapes and paths to the shadowAreas.
	private void sweep(final LayoutGraph graph, final boolean horizontal, final Bounds2 extents, NodeIterator targets, EdgeCursor paths)
	{
		// Both cursors are rewound so the size test and the later walks start at the first
		// element.
		targets.toFirst(); paths.toFirst();
		if (targets.size() == 0 && paths.size() == 0) return; // nothing to do

		this.horizontal = horizontal;
		this.bounds = extents;

		events = new ArrayList((2 * targets.size() + paths.size() + 2) * 2);

		// Find all boxes of output shapes and edge paths
		// create a start and stop event
		addShapes(graph, targets);// add nodes
		addPaths(graph, paths); // add edges

		// A frame event pair spanning the whole cross range is placed one unit beyond the area on
		// each side of the sweep axis.
		if (horizontal)
		{
			// add endpoint
			final ShadowSweepEvent startEvent = new ShadowSweepEvent(bounds.getMaxX() + 1, bounds.getMinY(), bounds.getMaxY());
			events.add(startEvent);

			// add starting point
			final ShadowSweepEvent endEvent = new ShadowSweepEvent(bounds.getMinX() - 1, startEvent);
			events.add(endEvent);
		}
		else
		{
			// add endPoint
			final ShadowSweepEvent startEvent = new ShadowSweepEvent(bounds.getMaxY() + 1, bounds.getMinX(), bounds.getMaxX());
			events.add(startEvent);

			// add startPoint
			final ShadowSweepEvent endEvent = new ShadowSweepEvent(bounds.getMinY() - 1, startEvent);
			events.add(endEvent);
		}

		Collections.sort(events);

		final SortedList shadow = new SortedList();

		// sentinel entries at both ends
		shadow.add(new SweepEntry(-Double.MAX_VALUE, -Double.MAX_VALUE));
		// Both sentinels carry -Double.MAX_VALUE as never-covered and bound the list, so findCell
		// lands on an entry and cursor.next() below is non-null for any real coordinate.
		shadow.add(new SweepEntry(Double.MAX_VALUE, -Double.MAX_VALUE));

		final HashSet openLines = new HashSet();

		for (int i = 0, ii = events.size(); i < ii; i++)
		{
			final ShadowSweepEvent e = (ShadowSweepEvent) events.get(i);
			final SweepEntry target = new SweepEntry(e.min, e.c);

			// get an entry point into the shadow
			ListNode2 cursor = shadow.findCell(target), start = cursor;

			if (e.isOpen())
			{
				// register open
				for (; cursor != null; cursor = cursor.next())
				{
					// Stops at the first stretch that begins at or past the event's far cross end.
					if (((SweepEntry) cursor.value).coordinate >= e.max ) break;

					final SweepEntry me = (SweepEntry) cursor.value;

					// visible area
					emitUncovered(openLines, e, me, Math.min(e.max, ((SweepEntry) cursor.next().value).coordinate));
				}

				openLines.add(e);
			}
			else
			{
				// remove close from active
				openLines.remove(e.closedBy);

				// find range setting backward
				ListNode2 enter = shadow.findCell(new SweepEntry(e.max, Double.NaN));
				// contribution is the coverage value at the event's far end, which has to continue
				// unchanged beyond e.max.
				double contribution = ((SweepEntry) enter.value).value;

				final ListNode2 inserted = shadow.insert(start, target);
				// When both lookups hit the same cell, the far-end entry must be inserted after
				// the new one, not before it.
				if (start.equals(enter)) enter = inserted;

				// Restores the old value from e.max on, so the rewrite stays within e.min to
				// e.max.
				ListNode2 quit = shadow.insert(enter, new SweepEntry(e.max, contribution));

				// remove all and backtrack
				if (!inserted.next().equals(quit))
					shadow.removeRange(inserted.next(), quit.prev.prev == null ? null : quit.prev);
			}
		}
	}

	/**
	 * Emits the parts of the cross stretch from max(e.min, me.coordinate) to min2 that no open
	 * line covers, each reaching along the sweep axis from me.value to e.c. Example: stretch 0..10
	 * with one open line over 3..5 sorts as begin 0, min 3, max 5, end 10; at 3 no line is active
	 * so 0..3 is emitted, at 5 the count returns to zero and collecting restarts, and at the end
	 * 5..10 is emitted.
	 */
	final void emitUncovered(final HashSet openLines, final ShadowSweepEvent e, final SweepEntry me, double min2)
	{
		final double max = Math.max(e.min, me.coordinate);

		// check for trivial coverage
		if (e.c - me.value <= BusRouter2.EPSILON || min2 - max <= BusRouter2.EPSILON) return;

		// create minima list
		final ArrayList sl = new ArrayList();
		final SweepEvent2 begin = new SweepEvent2(max, true), end = new SweepEvent2(min2, false);
		sl.add(begin);
		sl.add(end);

		// add other overlaps
		SweepEvent2 cEvent;
		for (Iterator it= openLines.iterator(); it.hasNext();) // walk open events
		{
			final ShadowSweepEvent o = (ShadowSweepEvent) it.next();
			cEvent = new SweepEvent2(o.min, true);
			sl.add(cEvent);
			cEvent = new SweepEvent2(o.max, false);
			sl.add(cEvent);
		}

		Collections.sort(sl);

		boolean collecting = false;
		int collectors = 0;
		double collectTo = Double.NaN;

		for (int j = 0, jj = sl.size(); j < jj; j++)
		{
			SweepEvent2 ce = (SweepEvent2) sl.get(j);

			if (ce.equals(begin))
			{
				collecting = true;
				collectTo = max;
				continue;
			}

			// book stretch till here
			if (ce.equals(end))
			{
				if (collectors == 0)
				{
					emitSegment(me.value, collectTo, e.c - me.value, min2 - collectTo);
				}
				return; // done
			}

			// Open lines starting before begin have already raised collectors, so a covered start
			// is never emitted.
			if (ce.isMinimum)
			{
				// print segment from here to next (if different from start)
				if (collectors == 0 && collecting)
				{
					emitSegment(me.value, collectTo, e.c - me.value, ce.c - collectTo);
				}
				collectors++;
			}
			else
			{
				collectors--;

				// we entered it again
				if (collectors == 0)
				{
					collectTo = ce.c;
				}
			}
		}
	}

	/**
	 * Only segments parallel to the sweep line within nearlyEqual tolerance become events,
	 * horizontal ones in a horizontal sweep and vertical ones otherwise, each widened by the
	 * distance setting.
	 */
	final void addPaths(final LayoutGraph graph, EdgeCursor cursor)
	{
		cursor.toFirst();
		while (cursor.ok())
		{
			// find box
			final PointPath path = graph.getPath(cursor.edge());
			final Point[] plist = path.toArray();

			for (int sp = 1; sp < plist.length; sp++)
			{
				final Segment2D s = new Segment2D(plist[sp - 1].x, plist[sp - 1].y, plist[sp].x, plist[sp].y);
				final Bounds2 edgeCandidate = BusRouter2.segmentBounds(s, config.context.settings.getDistance());

				if (horizontal && BusRouter2.nearlyEqual(s.start.y, s.end.y) || !horizontal && BusRouter2.nearlyEqual(s.start.x, s.end.x))
					addEvent(edgeCandidate);
			}

			cursor.next();
		}
	}

	final void addShapes(final LayoutGraph graph, NodeIterator iterator)
	{
		// Plain nodes block their whole box grown by the larger of minSpacing and the distance
		// setting.
		final double pieceSize = Math.max(config.context.settings.minSpacing, config.context.settings.getDistance());
		final PropertyReader groupIds = graph.getProperty(GroupingKeys.GROUP_KEY);

		for (iterator.toFirst(); iterator.ok(); iterator.next())
		{
			final Node2 node = iterator.node();
			final Bounds4 box = graph.getNodeBounds(node);
			final Bounds2 myCandidate =  BusRouter2.rectWithMargin(box.getX(), box.getY(), box.getWidth(), box.getHeight(), pieceSize);

			// Nodes flagged in the group property block only thin boxes along their sides, all
			// four when config.dirty is set and otherwise two chosen by direction, leaving their
			// inside free.
			if (groupIds != null && groupIds.getBoolean(node))
			{
				if (config.dirty)
				{
					final Segment2D[] edges = BusRouter2.rectEdges(box);
					for (int i = 0; i < 4; i++)
					{
						final Bounds2 edgeCandidate = BusRouter2.segmentBounds(edges[i], config.context.settings.getDistance());
						addEvent(edgeCandidate);
					}
				}
				else
				{
					final Segment2D[] edges = BusRouter2.rectEdges(box);
					if (horizontal)
					{
						addEvent(BusRouter2.segmentBounds(edges[0], config.context.settings.getDistance()));
						addEvent(BusRouter2.segmentBounds(edges[2], config.context.settings.getDistance()));
					}
					else
					{
						addEvent(BusRouter2.segmentBounds(edges[1], config.context.settings.getDistance()));
						addEvent(BusRouter2.segmentBounds(edges[3], config.context.settings.getDistance()));
					}
				}
			}
			else
				addEvent(myCandidate);
		}
	}

	/**
	 * Boxes wholly outside the area add nothing; others are clipped and give an open event at
	 * their low sweep coordinate with their cross range, then a close event at their high one
	 * linked to it.
	 */
	private void addEvent(Bounds2 rect)
	{
		if (!bounds.intersects(rect)) return;	// skip if fully outside

		rect = bounds.intersection(rect);
		final ShadowSweepEvent minEvent;

		if (horizontal)
			minEvent = new ShadowSweepEvent(rect.getMinX(), rect.getMinY(), rect.getMaxY());
		else
			minEvent = new ShadowSweepEvent(rect.getMinY(), rect.getMinX(), rect.getMaxX());

		events.add(minEvent);
		final ShadowSweepEvent maxEvent = new ShadowSweepEvent(!horizontal ? rect.getMaxY() : rect.getMaxX(), minEvent);
		events.add(maxEvent);
	}

	private void emitSegment(final double cFrom, final double mFrom, final double mDiff, final double cDiff)
	{
		// Slivers thinner than EPSILON in either direction are dropped; the argument order below
		// then gives drawSegment x, y, width and height, since a horizontal sweep runs along x and
		// a vertical one along y.
		if (mDiff < BusRouter2.EPSILON || cDiff < BusRouter2.EPSILON) return;

		if (horizontal)
			drawSegment(cFrom, mFrom, mDiff, cDiff);
		else
			drawSegment(mFrom, cFrom, cDiff, mDiff);
	}

	protected abstract void drawSegment(double cFrom, double mFrom, double cDiff, double mDiff);
}
