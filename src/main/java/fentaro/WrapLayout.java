/*
 * Wraps a graph that is wider than wanted into stacked columns. Node x-intervals are swept from
 * left to right and cut at gaps into columns of bounded length, and each column is then shifted
 * below the one before it. Edges that cross a cut are rerouted around the side of the column
 * through a spaced channel. apply runs the steps in a fixed order: collect and sort sweep events,
 * find overlap blocks, add edge ports, partition, bind ports to columns, split long segments,
 * order crossings, size and place columns, rebuild bends, and move nodes. The edge-port table, the
 * per-node column array and each column's box, offsets, events and index are written by one step
 * and read by a later one. With stagger on, odd columns are turned half way round, so edges leave
 * and enter on alternating sides.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the delegate filter first and then rearranges its result; the fields hold only settings,
 * while all per-run state lives in locals passed between the private steps.
 */
public final class WrapLayout extends AbstractDelegatingFilter {
	/**
	 * Distance between neighbouring edge lanes in a routing channel, also used to pad channel
	 * widths by port count.
	 */
	double itemSpacing;
	private boolean flipped;
	/**
	 * Gap kept between stacked columns and between a column box and the edges routed around it.
	 */
	private double margin;
	/**
	 * When true, every odd column is turned half way round, mirroring both x and y.
	 */
	private boolean stagger;
	/**
	 * When true, columns are cut at targetWidth and aspectRatio is not searched for.
	 */
	private boolean fixedWidth;
	/**
	 * Wanted width/height ratio; wrapping runs only when the graph is wider than this, unless
	 * fixedWidth is set.
	 */
	private double aspectRatio;
	private double targetWidth;
	
	public WrapLayout() {
		super();
		this.margin = 10.0;
		this.itemSpacing = 5.0;
		this.stagger = true;
		this.flipped = false;
		this.fixedWidth = false;
		this.aspectRatio = 1.0;
		this.targetWidth = 500.0;
	}
	
	private double getItemSpacing() {
		return itemSpacing;
	}
	private void setItemSpacing(double itemSpacing) {
		this.itemSpacing = itemSpacing;
	}
	
	private boolean isFlipped() {
		return flipped;
	}
	private void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	private double getMargin() {
		return margin;
	}
	private void setMargin(double margin) {
		this.margin = margin;
	}
	
	private boolean isStagger() {
		return stagger;
	}
	
	private boolean isFixedWidth() {
		return fixedWidth;
	}
	private void setFixedWidth(boolean fixedWidth) {
		this.fixedWidth = fixedWidth;
	}
	
	private double getAspectRatio() {
		return aspectRatio;
	}
	private void setAspectRatio(double aspect) {
		this.aspectRatio = aspect;
	}
	
	/**
	 * Returns the target width which is used when fixedWidth = true.
	 */
	private double getTargetWidth() {
		return targetWidth;
	}
	/**
	 * Sets the target width which is used when fixedWidth = true.
	 */
	private void setTargetWidth(double width) {
		this.targetWidth = width;
	}
	
	private void setStagger(boolean stagger) {
		this.stagger = stagger;
	}
	
	@Override
	public final boolean accept(LayoutGraph graph) {
		// Accepts exactly when there is no delegate or the delegate accepts; the wrap step itself
		// places no condition on the graph.
		return (getFilter()==null || getFilter().accept(graph)) && true;
	}
	@Override
	public final void apply(LayoutGraph graph) {
		// The delegate lays the graph out first, so the bounding box and node boxes read below are
		// its result.
		if (getFilter() != null) getFilter().apply(graph);
		if (graph == null || graph.nodes.count <= 0) return;
		
		double aspect = aspectRatio;
		PartitionOrientationLayouter pol1 = null, pol2 = null;
		// Two orientation transforms are applied here and undone in reverse order at the end; the
		// target aspect is inverted to match the transformed frame.
		if (flipped) {
			pol1 = new PartitionOrientationLayouter((byte) 2);
			pol2 = new PartitionOrientationLayouter((byte) 1);
			pol1.transformGraph(graph);
			pol2.transformGraph(graph);
			aspect = 1/aspectRatio;
		}
		
		Dimension size = graph.getBoundingBox();
		double current = size.width/size.height;
		EventComparator3 comparator = new EventComparator3((byte) 0);
		// For example, a target of 1.0 and a 2000 by 400 box give current 5.0, so wrapping runs.
		if (fixedWidth || aspect < current) {
			// Indexed by edge index; collectPorts fills each slot with that edge's source, bend
			// and target ports.
			EdgeEvent[][] edgePorts = new EdgeEvent[graph.edges.count][];
			
			//sweep
			LinkedNodeList sweep = collectEvents(graph);
			sweep.sort(comparator);

			//blocks
			List blocks = new ArrayList();
			{
				// blockCount counts node intervals open at the current event. A block starts when
				// it rises from 0 and ends when it falls back to 0, so blocks are runs of
				// overlapping intervals. BlockEvent markers are spliced in at both ends, and the
				// node returned by insertAfter becomes ln so the loop steps past the inserted end
				// marker.
				int blockCount = 0;
				double start = ((SweepEvent2)sweep.head.value).x;
				BlockEvent currentBlock = null;
				for (ListNode2 ln=sweep.head; ln!=null; ln=ln.next) {
					SweepEvent2 s = (SweepEvent2)ln.value;
					if (s.start) {
						if (blockCount==0) {
							currentBlock = new BlockEvent(s.x, true);
							sweep.insertBefore(currentBlock, ln);
							start = s.x;
						}
						blockCount++;
					}
					else {
						blockCount--;
						if (blockCount==0) {
							currentBlock.extent = s.x;
							currentBlock = null;
							ln = sweep.insertAfter(new BlockEvent(s.x, false), ln);
							blocks.add(new double[] { start, s.x });
						}
					}
				}
			}
			// A single block has no gap between nodes to cut at, so nothing is wrapped.
			if (blocks.size() > 1) {
				// Edge ports join the sweep only now and are sorted in with the node and block
				// events that partition reads.
				collectPorts(graph, edgePorts, sweep);
				sweep.sort(comparator);
				// filled by the sweep events with the column of each node
				Column2[] nodeColumns = new Column2[graph.nodes.count];
				Column2[] columns;
				if (fixedWidth) {
					columns = partition(sweep, edgePorts, nodeColumns, targetWidth);
				}
				else {
					columns = balanceRows(sweep, edgePorts, nodeColumns, aspect);
				}
				
				// The order matters: ports need their columns before long segments are split,
				// segments must be split before crossings are filed by column, and columns must be
				// sized and placed before bends and nodes are moved by their offsets.
				linkEdges(graph, nodeColumns, edgePorts);
				insertDummyPorts(graph, edgePorts, columns);
				linkPorts(graph, edgePorts);
				
				sortAndSizeColumns(columns);
				positionColumns(columns);
				assignBoxes(graph, edgePorts, columns);
				applyOffsets(columns, graph);
				(new EdgeBendRemover()).removeCollinearBends(graph);
			}
		}
		
		// Undo the transforms in the reverse of the order they were applied.
		if (flipped) {
			pol2.restoreGraph(graph);
			pol1.restoreGraph(graph);
		}
	}
	
	/**
	 * Searches for a column length whose wrapped result, measured by computeBounds, comes closest
	 * to aspect. Length 50 is tried first and returned if the result is still wider than wanted.
	 * The upper bound is 1000 plus the sweep's full x span, returned if the result is still
	 * narrower than wanted. Otherwise the closer end seeds the best guess, and up to 20 bisection
	 * steps narrow the range, stopping once it is under 10 wide.
	 */
	private Column2[] balanceRows(LinkedNodeList sweep, EdgeEvent[][] edgePorts, Column2[] columns, double aspect) {
		double lowerLimit = 50;
		double upperLimit = 1000;
		Column2[] lowColumns = partition(sweep, edgePorts, columns, lowerLimit);
		Rectangle3 all = computeBounds(lowColumns);
		double aAspect = all.width/all.height;
		if (aspect < aAspect) return lowColumns;
		upperLimit += ((SweepEvent)sweep.tail.value).x - ((SweepEvent)sweep.head.value).x;
		Column2[] highColumns = partition(sweep, edgePorts, columns, upperLimit);
		all = computeBounds(highColumns);
		double bAspect = all.width/all.height;
		if (aspect > bAspect) return highColumns;
		double bestLimit, ba;
		// Closeness is relative error. For example, with target 1.5, a result of 1.2 gives 0.2 and
		// a result of 2.1 gives 0.4, so the lower limit wins.
		if (Math.abs(aAspect/aspect-1.0) < Math.abs(bAspect/aspect-1.0)) {
			bestLimit = lowerLimit;
			ba = aAspect;
		}
		else {
			bestLimit = upperLimit;
			ba = bAspect;
		}
		// bisect the column width until the resulting aspect ratio is close enough
		for (int i=0; i<20; i++) {
			double middleLimit = upperLimit*0.5 + lowerLimit*0.5;
			Column2[] m = partition(sweep, edgePorts, columns, middleLimit);
			all = computeBounds(m);
			double mAspect = all.width/all.height;
			if (Math.abs(mAspect/aspect-1.0) < Math.abs(ba/aspect-1.0)) {
				bestLimit = middleLimit;
				ba = mAspect;
			}
			// A result wider than wanted means the columns are too long, so the upper bound comes
			// down; otherwise the lower bound goes up.
			if (mAspect > aspect) upperLimit = middleLimit;
			else lowerLimit = middleLimit;
			if (upperLimit-lowerLimit < 10) break;
		}
		// Every trial refills the shared node-column array, and only the last call's state is used
		// afterwards, so the best limit is partitioned once more even if it was already tried.
		return partition(sweep, edgePorts, columns, bestLimit);
	}
	/**
	 * Measures a candidate partition. It positions the columns and merges each shifted box widened
	 * by its channel of blocks.size()*itemSpacing+margin (3 ports, spacing 5 and margin 10 add
	 * 25). It then clears every offset so positionColumns can run again from zero.
	 */
	private Rectangle3 computeBounds(Column2[] columns) {
		positionColumns(columns);
		Rectangle3 rect = new Rectangle3(0, 0, -1, -1);
		for (int i=0; i<columns.length; i++) {
			Column2 col = columns[i];
			Rectangle3 colb = (Rectangle3)col.box.clone();
			colb.x += col.offsetX;
			colb.y += col.offsetY;
			if (col.blocks!=null && col.blocks.size()>0) {
				// Odd columns are mirrored under stagger, so their channel lies on the left and
				// the box is moved left before widening.
				if (stagger && (i&1)==1) colb.x -= itemSpacing*col.blocks.size() + margin;
				colb.width += itemSpacing*col.blocks.size() + margin;
			}
			// Without stagger, the previous column's channel also runs beside this one, extending
			// left for even indices and right for odd ones.
			if (i>0 && !stagger) {
				Column2 ocol = columns[i-1];
				if (ocol.blocks!=null && ocol.blocks.size()>0) {
					if ((i&1)==0) colb.x -= itemSpacing*ocol.blocks.size() + margin;
					colb.width += itemSpacing*ocol.blocks.size() + margin;
				}
			}
			GeometryUtil.merge(rect, colb, rect);
		}
		for (int i=0; i<columns.length; i++) {
			Column2 col = columns[i];
			col.offsetX = col.offsetY = 0;
		}
		return rect;
	}
	
	/**
	 * Each node gives two events, an opening one at its left edge and a closing one at its right
	 * edge; sorting is left to the caller.
	 */
	private static LinkedNodeList collectEvents(LayoutGraph graph) {
		LinkedNodeList sweep = new LinkedNodeList();
		NodeIterator nitr = graph.nodes.iterator();
		while (nitr.hasNext()) {
			Node2 node = nitr.current();
			Bounds4 box = graph.nodeBox(node);
			sweep.add(new SweepEvent2(node, box.x(), true));
			sweep.add(new SweepEvent2(node, box.x()+box.width(), false));
			nitr.advance();
		}
		return sweep;
	}
	/**
	 * A port's third argument is its position among the bends: source 0, bends 0 to n-1, target n.
	 * With two bends, slots 0 to 3 hold source, bend 0, bend 1 and target. Every port is also
	 * appended to the sweep list.
	 */
	private static void collectPorts(LayoutGraph graph, EdgeEvent[][] edgePorts, LinkedNodeList list) {
		EdgeCursor epitr = graph.edges.cursor();
		while (epitr.hasNext()) {
			Edge e = epitr.current();
			EdgeEvent[] ports = new EdgeEvent[graph.getBends(e).size()+2];
			edgePorts[e.index()] = ports;
			// port types: 0 = source, 1 = bend point, 2 = target
			list.add(ports[0] = new EdgeEvent(e, graph.sourcePoint(e), 0, (byte) 0));
			LinkedNodeList llst = graph.getPointList(e);
			int bi=0;
			for (ListNode2 pn=llst.head; pn!=null; pn=pn.next) {
				Point p = (Point)pn.value;
				ports[bi+1] = new EdgeEvent(e, p, bi, (byte) 1);
				list.add(ports[bi+1]);
				bi++;
			}
			list.add(ports[bi+1] = new EdgeEvent(e, graph.targetPoint(e), bi, (byte) 2));
			epitr.advance();
		}
	}
	/**
	 * Moves node boxes by their column's offsets; column 0 is left where it is.
	 */
	private void applyOffsets(Column2[] columns, LayoutGraph graph) {
		for (int ci=1; ci<columns.length; ci++) {
			Column2 column = columns[ci];
			if ((ci&1)!=0 && stagger) {
				// odd columns are mirrored when staggering
				for (ListNode2 ln=column.nodes.head; ln!=null; ln=ln.next) {
					Node2 node = (Node2)ln.value;
					Bounds4 box = graph.nodeBox(node);
					// Each node is turned inside the column box and then shifted. With a box from
					// x 100 to 300 and a node spanning 120 to 150, the node lands at 250 plus
					// offsetX, and y is reflected the same way.
					box.setPosition(column.box.x+column.offsetX+(column.box.right()-(box.x()+box.width())),
							column.offsetY+column.box.y+(column.box.y+column.box.height)-(box.y()+box.height()));
					
					// Port offsets are negated so the edge ends stay on the same spots of the
					// turned node.
					for (Edge e=node.firstOut; e!=null; e=e.nextOut) {
						Point off = graph.getSourcePortOffset(e);
						graph.setSourcePortOffset(e, new Point(-off.x, -off.y));
					}
					for (Edge e=node.firstIn; e!=null; e=e.nextIn) {
						Point off = graph.getTargetPortOffset(e);
						graph.setTargetPortOffset(e, new Point(-off.x, -off.y));
					}
				}
			}
			else {
				double x = column.offsetX, y = column.offsetY;
				for (ListNode2 ln=column.nodes.head; ln!=null; ln=ln.next) {
					Node2 node = (Node2)ln.value;
					Bounds4 box = graph.nodeBox(node);
					box.setPosition(box.x()+x, box.y()+y);
				}
			}
		}
	}
	/**
	 * Rebuilds every edge's bends in final coordinates. For each old bend, it first adds detour
	 * bends for any boundary between the previous point and this one, then adds the bend moved by
	 * its column's offset, or turned with an odd column under stagger. evls[bi] matches this bend
	 * because insertDummyPorts put bends into both lists at matching places.
	 */
	private void assignBoxes(LayoutGraph graph, EdgeEvent[][] edgePorts, Column2[] columns) {
		EdgeCursor epitr = graph.edges.cursor();
		while (epitr.hasNext()) {
			Edge e = epitr.current();
			
			int bi=1;
			LinkedNodeList oldBends = graph.getPointList(e);
			LinkedNodeList bends = new LinkedNodeList();
			EdgeEvent[] evls = edgePorts[e.index()];
			Column2 currentCol = evls[0].sweepState;
			Point pre = graph.sourcePoint(e);
			for (ListNode2 pn=oldBends.head; pn!=null; pn=pn.next) {
				Point p = (Point)pn.value;
				EdgeEvent evt = evls[bi++];
				Column2 column = evt.sweepState;
				// evt.tag is the port's rank inside its column, set by sortAndSizeColumns, and
				// picks the lane of the detour.
				routeSegment(column, currentCol, columns, pre, p, bends, evt.tag);
				pre = p;
				currentCol = column;
				if (stagger) {
					if ((column.index&1)==0) bends.add(new Point(p.x+column.offsetX, p.y+column.offsetY));
					else {
						double oy = column.box.y+column.offsetY+(column.box.y+column.box.height-p.y);
						double ox = column.box.x+column.offsetX+(column.box.right()-p.x);
						bends.add(new Point(ox, oy));
					}
				}
				else bends.add(new Point(p.x+column.offsetX, p.y+column.offsetY));
			}
			Point dst = graph.targetPoint(e);
			EdgeEvent evt = evls[evls.length-1];
			Column2 column = evt.sweepState;
			// The target point itself is not added; only a boundary crossed before it needs bends.
			if (evls[evls.length-1].sweepState!=currentCol) {
				routeSegment(column, currentCol, columns, pre, dst, bends, evt.tag);
			}
			graph.setBends(e, bends);
			epitr.advance();
		}
	}
	/**
	 * Sets each column's index and offsets so its box starts at the left of the previous placed
	 * box and sits below it; columns with negative box width keep their new index but are not
	 * moved. Without stagger, the gap also leaves room for the previous channel: with 3 ports,
	 * spacing 5 and margin 10 it is 15-5+20=30.
	 */
	private void positionColumns(Column2[] columns) {
		for (int ci=1; ci<columns.length; ci++) {
			Column2 preColumn = columns[ci-1];
			Column2 column = columns[ci];
			column.index = ci;
			if (column.box.width<0) continue;
			double offsetX = (preColumn.box.x+preColumn.offsetX-column.box.x);
			double offsetY;
			if (stagger) {
				offsetY = preColumn.box.bottom()+preColumn.offsetY-column.box.y+margin;
			}
			else {
				int para = preColumn.blocks.size();
				if (para>0) offsetY = preColumn.offsetY+preColumn.box.bottom()-column.box.y+para*itemSpacing-itemSpacing+margin*2;
				else offsetY = preColumn.offsetY+preColumn.box.bottom()-column.box.y+margin;
			}
			column.offsetX = offsetX;
			column.offsetY = offsetY;
		}
		// A second pass shifts columns right past a channel that is (ports-1)*itemSpacing+margin
		// wide, 20 for 3 ports. Without stagger the previous column's channel is used; with
		// stagger, an odd column uses its own and an even one uses the previous column's.
		if (!stagger) {
			for (int ci=1; ci<columns.length; ci++) {
				Column2 preColumn = columns[ci-1];
				Column2 column = columns[ci];
				int para = preColumn.blocks.size();
				if (para>0) column.offsetX += para*itemSpacing-itemSpacing + margin;
			}
		}
		else {
			for (int ci=1; ci<columns.length; ci++) {
				Column2 preColumn = columns[(ci&1)==1 ? ci : ci-1];
				Column2 column = columns[ci];
				if (preColumn.blocks!=null) {
					int para = preColumn.blocks.size();
					if (para>0) column.offsetX += para*itemSpacing-itemSpacing + margin;
				}
			}
		}
	}
	/**
	 * Orders each column's crossing ports with EventComparator2 and stores each rank in tag. It
	 * then grows boxes by a zero-width strip over the ports' sortKey range: this column at the
	 * previous column's x and at its own x, and the next column at this x. That way both columns
	 * on a boundary cover the crossings. A column with no ports keeps its box, since min and max
	 * would still be infinities.
	 */
	private void sortAndSizeColumns(Column2[] columns) {
		for (int ci=0; ci<columns.length; ci++) {
			Column2 col = columns[ci];
			EventComparator2 comparator = new EventComparator2(this);
			col.events.sort(comparator);
			
			int index = 0;
			double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
			for (ListNode2 ln=col.events.head; ln!=null; ln=ln.next, index++) {
				EdgeEvent evt = (EdgeEvent)ln.value;
				evt.tag = index;
				max = Math.max(max, evt.sortKey);
				min = Math.min(min, evt.sortKey);
			}
			if (col.events.size()>0) {
				if (ci > 0) {
					GeometryUtil.merge(col.box, new Rectangle3(columns[ci-1].x, min, 0, max-min), col.box);
					GeometryUtil.merge(col.box, new Rectangle3(col.x, min, 0, max-min), col.box);
				}
				else GeometryUtil.merge(col.box, new Rectangle3(col.x, min, 0, max-min), col.box);
				if (ci<columns.length-1) {
					GeometryUtil.merge(columns[ci+1].box, new Rectangle3(col.x, min, 0, max-min), columns[ci+1].box);
				}
			}
		}
	}
	/**
	 * Files each port whose segment from the previous port changes column into the lower-indexed
	 * of the two columns, whose x is the boundary between them. Its sortKey is the y where the
	 * segment crosses that x. After insertDummyPorts, the column difference here is 1 or -1.
	 */
	private static void linkPorts(LayoutGraph graph, EdgeEvent[][] edgePorts) {
		EdgeCursor epitr = graph.edges.cursor();
		while (epitr.hasNext()) {
			Edge e = epitr.current();
			EdgeEvent[] evls = edgePorts[e.index()];
			EdgeEvent last = evls[0];
			for (int i=1; i<evls.length; i++) {
				EdgeEvent port = evls[i];
				int dir = port.sweepState.index-last.sweepState.index;
				if (dir!=0) {
					Point p = last.point, s = port.point;
					Column2 baseColumn = (dir>0 ? last.sweepState : port.sweepState);
					port.sortKey = interpolateY(s, p, baseColumn);
					baseColumn.events.add(port);
				}
				last = port;
			}
			epitr.advance();
		}
	}
	/**
	 * Splits a segment spanning more than one boundary by adding a bend on each intermediate
	 * boundary. The bend goes into the port array and into the graph's bend list at i-1, since
	 * bends sit one slot behind ports, and later ports are renumbered. From column 1 to column 4,
	 * diff 3 adds points at the x of columns 1 and 2, assigned to columns 2 and 3. i moves with
	 * each insertion so it still points at the original port.
	 */
	private static void insertDummyPorts(LayoutGraph graph, EdgeEvent[][] edgePorts, Column2[] columns) {
		EdgeCursor epitr = graph.edges.cursor();
		while (epitr.hasNext()) {
			Edge e = epitr.current();
			EdgeEvent[] evls = edgePorts[e.index()];
			EdgeEvent last = evls[0];
			for (int i=1; i<evls.length; i++) {
				EdgeEvent port = evls[i];
				int diff = port.sweepState.index-last.sweepState.index;
				while (diff>1 || diff<-1) {
					if (diff>0) {
						//insert a bend point at the border of the next column
						List lst = new ArrayList(Arrays.asList(evls));
						Column2 col = columns[last.sweepState.index+1];
						double y = interpolateY(port.point, last.point, last.sweepState);
						Point point = new Point(last.sweepState.x, y);
						EdgeEvent ne = new EdgeEvent(e, point, i, (byte) 1);
						ne.sweepState = col;
						lst.add(i, ne);
						LinkedNodeList blst = graph.getPointList(e);
						blst.add(i-1, point);
						graph.setBends(e, blst);
						
						for (int si=i+1; si<lst.size(); si++) {
							((EdgeEvent)lst.get(si)).index = si;
						}
						evls = (EdgeEvent[])lst.toArray(new EdgeEvent[lst.size()]);
						// The array was replaced, so the shared table must point at the new one.
						edgePorts[e.index()] = evls;
						
						last = ne;
						diff--;
						i++;
						
					}
					else {
						//insert a bend point at the border of the previous column
						List lst = new ArrayList(Arrays.asList(evls));
						Column2 col = columns[last.sweepState.index-1];
						double y = interpolateY(port.point, last.point, col);
						Point point = new Point(col.x, y);
						EdgeEvent ne = new EdgeEvent(e, point, i, (byte) 1);
						ne.sweepState = col;
						lst.add(i, ne);
						LinkedNodeList blst = graph.getPointList(e);
						blst.add(i-1, point);
						graph.setBends(e, blst);
						
						for (int si=i+1; si<lst.size(); si++) {
							((EdgeEvent)lst.get(si)).index = si;
						}
						evls = (EdgeEvent[])lst.toArray(new EdgeEvent[lst.size()]);
						edgePorts[e.index()] = evls;
						
						last = ne;
						diff++;
						i++;
					}
				}
				// Read from the rebuilt array, where i now indexes the original port.
				last = evls[i];
			}
			epitr.advance();
		}
	}
	/**
	 * Binds each edge's first port to its source node's column and its last port to its target
	 * node's column, looked up by node index in the array the partition filled.
	 */
	private static void linkEdges(LayoutGraph graph, Column2[] columns, EdgeEvent[][] edgePorts) {
		NodeIterator nitr = graph.nodes.iterator();
		while (nitr.hasNext()) {
			Node2 node = nitr.current();
			Column2 col = columns[node.index()];
			for (Edge e=node.firstOut; e!=null; e=e.nextOut) {
				edgePorts[e.index()][0].sweepState = col;
			}
			for (Edge e=node.firstIn; e!=null; e=e.nextIn) {
				EdgeEvent[] events = edgePorts[e.index()];
				events[events.length-1].sweepState = col;
			}
			nitr.advance();
		}
	}
	/**
	 * Walks the sorted sweep and starts a new column only at a gap, where an event lies right of
	 * both the previous event and every extent seen so far. A column's length is blockWidth minus
	 * the previous and current channel padding, but never under 100. Padding for p open ports is
	 * (p-1)*itemSpacing+margin, so width 500, 3 ports, spacing 5 and margin 10 end a column 480
	 * past its start. The while loop may start several columns when the event is far away.
	 */
	private Column2[] partition(LinkedNodeList sweep, EdgeEvent[][] edgePorts, Column2[] columns, double blockWidth) {
		ArrayList arr = new ArrayList();
		LinkedNodeList columnBlocks = new LinkedNodeList();
		LinkedNodeList blocks = new LinkedNodeList();
		double lastX = -Double.MAX_VALUE;
		double blockStart = ((SweepEvent)sweep.head.value).x;
		double blockSpacing = 0;
		Column2 column = new Column2();
		arr.add(column);
		double lastExtent = blockStart, blockEnd;
		for (ListNode2 n=sweep.head; n!=null; n=n.next) {
			SweepEvent currentEvt = (SweepEvent)n.value;
			if (lastX < currentEvt.x && currentEvt.x > lastExtent) {
				int para = blocks.size();
				double padding = (para>0 ? para*itemSpacing-itemSpacing + margin : 0);
				blockEnd = Math.max(blockWidth-blockSpacing-padding, 100);
				while (currentEvt.x >= blockStart+blockEnd) {
					//a new block is started
					LinkedNodeList oldBlocks = blocks;
					// The closing column keeps the old list and the next one starts from a copy,
					// so later changes don't reach the finished column.
					blocks = new LinkedNodeList(blocks);
					
					lastX = Math.max(lastX, blockStart+blockEnd);
					blockSpacing = padding;
					blockStart = lastX;
					blockEnd = Math.max(Math.max(blockWidth-blockSpacing-padding, 100), blockStart - currentEvt.getExtent() + 1);
					column.blocks = oldBlocks;
					column.x = lastX;
					column = startBlock(column, arr, blocks, lastX);
				}
				//an event reaching beyond the block end starts a new block at its own position
				if (currentEvt.x > blockStart && currentEvt.getExtent() > blockStart+blockEnd) {
					LinkedNodeList oldBlocks = blocks;
					blocks = new LinkedNodeList(blocks);
					
					blockSpacing = padding;
					blockStart = currentEvt.x;
					if (column.box.height >= 0) {
						currentEvt.getExtent();
						column.blocks = oldBlocks;
						column.x = blockStart;
						column = startBlock(column, arr, blocks, blockStart);
					}
				}
			}
			lastExtent = Math.max(lastExtent, currentEvt.getExtent());
			lastX = currentEvt.x;
			
			// Every event, cut or not, is handed to its own handler with the current column and
			// the shared arrays.
			currentEvt.handle(columnBlocks, blocks, column, edgePorts, columns);
		}
		// The last column ends at the last event's x.
		column.x = lastX;
		return (Column2[])arr.toArray(new Column2[arr.size()]);
	}
	
	/**
	 * Appends a new column indexed by its list position. When ports are open, it finds where each
	 * open edge crosses column.x, pairing the port's point with the second path point for a source
	 * port or the path point at the port's index otherwise. It grows the closing column's box by a
	 * 1-wide strip over that y range and gives the new column the same strip at lastX. Callers set
	 * column.x to lastX first, so both strips lie on one boundary.
	 */
	private static Column2 startBlock(Column2 column, ArrayList arr, LinkedNodeList columnBlocks, double lastX) {
		Column2 next = new Column2();
		next.index = arr.size();
		arr.add(next);
		if (columnBlocks.size()>0) {
			double clusterOffsetMin = Double.MAX_VALUE, clusterOffsetMax = -Double.MAX_VALUE;
			for (ListNode2 ln=columnBlocks.head; ln!=null; ln=ln.next) {
				EdgeEvent port = (EdgeEvent)ln.value;
				Edge edge = port.edge;
				LinkedNodeList pll = ((LayoutGraph)edge.graph).getPathList(edge);
				Point part1b = port.point, part2b = (port.type==0 ? (Point)pll.get(1) : (Point)pll.get(port.index));
				double intersectY = interpolateY(part1b, part2b, column);
				clusterOffsetMin = Math.min(clusterOffsetMin, intersectY);
				clusterOffsetMax = Math.max(clusterOffsetMax, intersectY);
			}
			Rectangle3 combined = column.box;
			GeometryUtil.merge(combined, new Rectangle3(column.x, clusterOffsetMin, 1, clusterOffsetMax-clusterOffsetMin), combined);
			next.box.setRect(lastX, clusterOffsetMin, 1, clusterOffsetMax-clusterOffsetMin);
		}
		return next;
	}
	/**
	 * Appends detour bends for each boundary between preColumn and currentCol, one at a time in
	 * the direction of travel; a same-column segment adds nothing. Detours run at margin outside
	 * the column box in a lane shifted by the port's rank times itemSpacing. With 4 ports, rank 2
	 * and spacing 5, the lane lies 15-10=5 beyond the margin, so crossing edges don't overlap.
	 */
	private void routeSegment(Column2 currentCol, Column2 preColumn, Column2[] columns, Point pre, Point p, LinkedNodeList bends, int treeIndex) {
		int colDir = currentCol.index-preColumn.index;
		if (colDir==0) return;
		
		double dispTreeY = treeIndex * itemSpacing;
		if (colDir>0) {
			for (int ci=preColumn.index; ci<currentCol.index; ci++) {
				Column2 lastCol = columns[ci];
				double blockLength = lastCol.events.size() * itemSpacing - itemSpacing;
				double y = interpolateY(pre, p, lastCol);
				Column2 column = columns[ci+1];
				Rectangle3 colbox = lastCol.box;
				if (stagger) {
					// Entering an odd, turned column routes out past the right side of both boxes
					// and comes back with y reflected inside the next column; entering an even
					// column leaves the turned one on its left side.
					if ((currentCol.index&1)==1) {
						bends.add(new Point(lastCol.x+lastCol.offsetX, y+lastCol.offsetY));
						double mx = Math.max(lastCol.box.right()+lastCol.offsetX+margin, column.box.right()+column.offsetX+margin);
						bends.add(new Point(mx+blockLength-dispTreeY, y+lastCol.offsetY));
						double flippedY = column.offsetY+column.box.y+(column.box.y+column.box.height-y);
						bends.add(new Point(mx+blockLength-dispTreeY, flippedY));
						bends.add(new Point(column.offsetX+column.box.x+(column.box.right()-lastCol.x), flippedY));
					}
					else {
						double flippedY = colbox.y+lastCol.offsetY+(colbox.y+colbox.height-y);
						bends.add(new Point(lastCol.box.x+lastCol.offsetX+(colbox.right()-lastCol.x), flippedY));
						double mx = Math.min(lastCol.box.x+lastCol.offsetX-margin, column.box.x+column.offsetX-margin);
						bends.add(new Point(mx-dispTreeY, flippedY));
						double nextY = y+column.offsetY;
						bends.add(new Point(mx-dispTreeY, nextY));
						bends.add(new Point(lastCol.x+column.offsetX, nextY));
					}
				}
				else {
					// Without stagger, the edge goes right of the column, below its bottom, left
					// past the next column's left side and back to the crossing y there.
					bends.add(new Point(lastCol.x+lastCol.offsetX, y+lastCol.offsetY));
					double mx = colbox.right()+lastCol.offsetX+margin;
					bends.add(new Point(mx+blockLength-dispTreeY, y+lastCol.offsetY));
					double belowY = lastCol.offsetY+colbox.bottom()+margin+blockLength-dispTreeY;
					bends.add(new Point(mx+blockLength-dispTreeY, belowY));
					bends.add(new Point(column.box.x+column.offsetX-margin-dispTreeY, belowY));
					bends.add(new Point(column.box.x+column.offsetX-margin-dispTreeY, y+column.offsetY));
					bends.add(new Point(lastCol.x+column.offsetX, y+column.offsetY));
				}
			}
		}
		else {
			// Backward travel mirrors these routes, with the lower-indexed column as the boundary
			// column.
			for (int ci=preColumn.index; ci>currentCol.index; ci--) {
				Column2 lastCol = columns[ci];
				Column2 column = columns[ci-1];
				double blockLength = column.events.size() * itemSpacing - itemSpacing;
				double y = interpolateY(p, pre, column);
				if (stagger) {
					Rectangle3 colbox = column.box;
					if ((currentCol.index&1)==1) {
						double flippedY = colbox.y+column.offsetY+(colbox.y+colbox.height-y);
						bends.add(new Point(column.x+lastCol.offsetX, y+lastCol.offsetY));
						double mx = Math.min(column.box.x+column.offsetX, lastCol.box.x+lastCol.offsetX);
						bends.add(new Point(mx-margin-dispTreeY, y+lastCol.offsetY));
						bends.add(new Point(mx-margin-dispTreeY, flippedY));
						bends.add(new Point(column.offsetX+column.box.x+(column.box.right()-column.x), flippedY));
					}
					else {
						double nextY = y+column.offsetY;
						double flippedY = lastCol.offsetY+lastCol.box.y+(lastCol.box.y+lastCol.box.height-y);
						double mx = Math.max(lastCol.box.right()+lastCol.offsetX, column.box.right()+column.offsetX);
						bends.add(new Point(lastCol.offsetX+lastCol.x+lastCol.box.right()-lastCol.x, flippedY));
						bends.add(new Point(mx+margin+blockLength-dispTreeY, flippedY));
						bends.add(new Point(mx+margin+blockLength-dispTreeY, nextY));
						bends.add(new Point(column.x+column.offsetX, nextY));
					}
				}
				else {
					bends.add(new Point(column.x+lastCol.offsetX, y+lastCol.offsetY));
					bends.add(new Point(lastCol.box.x+lastCol.offsetX-margin-dispTreeY, y+lastCol.offsetY));
					double belowY = column.offsetY+column.box.bottom()+margin+blockLength-dispTreeY;
					bends.add(new Point(lastCol.box.x+lastCol.offsetX-margin-dispTreeY, belowY));
					bends.add(new Point(column.box.right()+column.offsetX+margin+blockLength-dispTreeY, belowY));
					bends.add(new Point(column.box.right()+column.offsetX+margin+blockLength-dispTreeY, y+column.offsetY));
					bends.add(new Point(column.x+column.offsetX, y+column.offsetY));
				}
			}
		}
	}
	/**
	 * Returns the y of the line through p and s at x = column.x; p (0,0), s (10,20) and x 5 give
	 * 10. A vertical segment gives the mean of the two y values instead of dividing by zero.
	 */
	private static double interpolateY(Point p, Point s, Column2 column) {
		double y;
		if (p.x == s.x) {
			y = (s.y+p.y)*0.5;
		}
		else {
			y = s.y + (p.y-s.y)*(column.x-s.x)/(p.x-s.x);
		}
		return y;
	}
}
