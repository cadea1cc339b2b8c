/*
 * Orders edges at node start by where their other end lies along nodeInfo's direction. It uses the
 * midpoint of the other node's segment in owner.nodeSegments; a node with no segment falls back to
 * the owner's endDummy when it is end, otherwise to startDummy, reading y when nodeInfo is
 * vertical and x otherwise.
 */
package fentaro;

import java.util.Comparator;

final class EndpointCenterComparator implements Comparator {
    final Node2 start;
    final Node2 end;
    final Segment4 nodeInfo;
    final OrthogonalEdgeRouter owner;

    EndpointCenterComparator(OrthogonalEdgeRouter _owner, Node2 node,
            Node2 node1, Segment4 segment) {
        this.owner = _owner;
        this.start = node;
        this.end = node1;
        this.nodeInfo = segment;
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        Node2 n1 = ((Edge) obj).opposite(start);
        Node2 n2 = ((Edge) obj1).opposite(start);
        Segment4 s1 = (Segment4) owner.nodeSegments.lookup(n1);
        Segment4 s2 = (Segment4) owner.nodeSegments.lookup(n2);
        double p1, p2;
        if (s1 == null) {
            Node2 snd = (n1 == end) ? owner.endDummy : owner.startDummy;
            if (nodeInfo.isVertical()) {
                p1 = owner.graph.getY(snd);
            } else {
                p1 = owner.graph.getX(snd);
            }
        } else {
            // E.g. a segment from 10 to 30 gives 20; the lower value sorts first.
            p1 = 0.5 * (s1.getStartCoord() + s1.getEndCoord());
        }
        if (s2 == null) {
            Node2 snd = (n2 == end) ? owner.endDummy : owner.startDummy;
            if (nodeInfo.isVertical()) {
                p2 = owner.graph.getY(snd);
            } else {
                p2 = owner.graph.getX(snd);
            }
        } else {
            p2 = 0.5 * (s2.getStartCoord() + s2.getEndCoord());
        }
        if (p1 > p2)
            return 1;
        else if (p1 < p2)
            return -1;
        return 0;
    }
}
