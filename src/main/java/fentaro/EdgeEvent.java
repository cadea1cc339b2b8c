/*
 * Sweep event at one point of an edge's path, where index numbers the segment. SOURCE and TARGET
 * events end a segment, while an INTERMEDIATE event joins segments index and index + 1. handle
 * pairs events through the shared pending list, moves matched ones into the current Column2 and
 * grows its bounds to cover the point. getExtent tells how far right the event reaches.
 */
package fentaro;

final class EdgeEvent extends SweepEvent {
	final Edge edge;
	final Point point;
    int index;
    final byte type;
    /**
     * Ordering key read by EventComparator2; nothing in this class sets it.
     */
    double sortKey;
    int tag;
    
    static final byte SOURCE = 0;
    static final byte INTERMEDIATE = 1;
    static final byte TARGET = 2;
    
    public EdgeEvent(final Edge edge, final Point point, final int index, final byte type)
    {
        super(point.x);
        this.edge = edge;
        this.point = point;
        this.index = index;
        this.type = type;
    }

    @Override
    public final double getExtent() {
        // An intermediate point adds no width. End events reach to the right side of their node's
        // box; e.g. x 10 against a box spanning 5 to 40 gives 40.
        if (type == INTERMEDIATE) {
            return x;
        }
        if (type == SOURCE) {
        	Node2 a = edge.source;
        	final Graph g = a.graph;
			final Bounds4 rect = ((LayoutGraph)g).getNodeBox((Object) a);
            return Math.max(x, rect.getX() + rect.getWidth());
        }
        if (type == TARGET) {
        	Node2 b = edge.target;
        	final Graph g = b.graph;
			final Bounds4 rect = ((LayoutGraph)g).getNodeBox((Object) b);
            return Math.max(x, rect.getX() + rect.getWidth());
        }
        return x;
    }

	@Override
	public final void handle(LinkedNodeList events, LinkedNodeList pending, Column2 column, EdgeEvent[][] eventTable, Column2[] columns)
	{
        sweepState = column;
        // Grows the column's bounds in place by a 1x1 box at the point.
        GeometryUtil.merge(sweepState.bounds, new Rectangle3(point.x, point.y, 1, 1), sweepState.bounds);
        if (type == EdgeEvent.SOURCE || type == EdgeEvent.TARGET) {
            // An end event waits in pending until the event with the same edge and index arrives;
            // then the waiting one is removed and only this one enters the column.
            for (ListNode2 node = pending.head; node != null; node = node.next) {
            	final EdgeEvent res = (EdgeEvent) node.value;
                if (res.edge == edge && res.index == index) {
                    pending.removeNode(node);
                    column.events.add(this);
                    return;
                }
            }
            pending.add(this);
        }
        else if(type == EdgeEvent.INTERMEDIATE)
        {
            Edge thisEdge = edge;
            // Also assigns the column to the table's event for the next segment, so eventTable
            // needs a slot at index + 1 for every intermediate event.
            eventTable[thisEdge.index()][index + 1].sweepState = column;
            boolean foundThis = false;
            boolean foundNext = false;
            for (ListNode2 node = pending.head; node != null; node = node.next) {
            	final EdgeEvent ee = (EdgeEvent) node.value;
                if (ee.edge == edge) {
                    if (ee.index == index)
                    {
                        pending.removeNode(node);
                        column.events.add(this);
                        foundThis = true;
                        if (foundThis && foundNext) break;
                    }
                    if (ee.index == index + 1)
                    {
                        pending.removeNode(node);
                        column.events.add(ee);
                        foundNext = true;
                        if (foundThis && foundNext) break;
                    }
                }
            }
            
            // Each unmatched half is parked in pending, and the next segment gets a new SOURCE
            // event at this same point, to be paired later.
            if (!foundThis) pending.add(this);
            if (!foundNext) pending.add(new EdgeEvent(edge, point, index + 1, EdgeEvent.SOURCE));
        }
	}

    @Override
    public final String toString()
    {
        return "EdgeEvent{" +
                "edge=" + this.edge +
                ", point=" + this.point +
                ", index=" + this.index +
                ", type=" + this.type +
                ", x=" + this.x +
                '}';
    }
  
}
