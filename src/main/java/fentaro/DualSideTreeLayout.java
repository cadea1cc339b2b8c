/*
 * Splits a tree node's children over two sides and builds the node's box from their boxes. layout
 * writes a side hint for each child into the hints map. place cuts the out-edges into four
 * consecutive groups. The two upper groups are aligned to the node's top and attached from its
 * left edge and to its right edge. The two lower groups go in a row below, on either side of the
 * centre. All child connectors share one path constraint, and placePorts adds the node's ports
 * once every child box is in place.
 */
package fentaro;

import java.util.Comparator;

public final class DualSideTreeLayout extends AbstractTreeLayout {
    public DualSideTreeLayout() {
        super(LayoutOption.DEFAULT);
    }

    private DualSideTreeLayout(LayoutOption option) {
        super(option);
    }

    /**
     * Always throws IllegalStateException, so a caller asking this layout for one port side fails;
     * sides come per child from the hints that layout writes.
     */
    @Override
    protected final byte getPortSide() {
        throw new IllegalStateException("Should not reach");
    }

    /**
     * Only writes hints and places nothing. With outDegree 5, half is 2: the first two children
     * get side 2 and the other three side 0, so an odd child lands on side 0. half is the same
     * outDegree / 2 that place uses as upperCount.
     */
    @Override
    public final void layout(Node2 node, PropertyMap hints) {
        int half = node.outDegree / 2;
        // The graph field is set only for this call; the finally block clears it even if hintFor
        // throws.
        graph = (LayoutGraph) node.graph;
        try {
            int index = 0;
            for (Edge edge = node.firstOut; edge != null; edge = edge.nextOut) {
                Node2 child = edge.target;
                // first half of the children goes to one side, the rest to the other
                int side;
                if (index < half) {
                    side = 2;
                } else {
                    side = 0;
                }
                hints.put(child, hintFor((byte) side));
                index++;
            }
        } finally {
            graph = null;
        }
    }

    @Override
    protected final Box place(Node2 node, byte side) {
        Box box = newBox(node);
        if (node.outDegree == 0) {
            placePorts(node, side, box);
            return box;
        }
        // These are the anchors the children are placed against. below lies two spacings under the
        // top for the lower row, and centerLeft and centerRight sit half a spacing either side of
        // the core centre, one spacing apart in total.
        Interval top = new Interval(box.getTop());
        Interval below = new Interval(box.getTop() + spacing + spacing);
        Interval left = new Interval(box.getLeft());
        Interval right = new Interval(box.getRight());
        Interval centerLeft = new Interval(box.core.center() - spacing / 2.0);
        Interval centerRight = new Interval(box.core.center() + spacing / 2.0);
        Constraint constraint;
        if ((constraint = constraintOf(node)).isLeft() || constraint.isRight()) {
            left.extend(spacing);
        }
        if (constraint.isTop()) {
            right.extend(-spacing);
        }
        // This path constraint is anchored one spacing below the centre of the node's top, and
        // every child's connector shares it.
        PathConstraint pathConstraint = new PathConstraint(new Point(box.core.center(), box.getTop() + spacing));
        // Edges are split by position. With outDegree 7: upperCount 3, lowerCount 4, upperSplit 1,
        // lowerSplit 2. Edge 0 goes to the first group, 1–2 to the second, 3–4 to the third and
        // 5–6 to the fourth. A single edge lands in the fourth group.
        int upperCount = node.outDegree / 2;
        int lowerCount = node.outDegree - upperCount;
        int upperSplit = upperCount / 2;
        int lowerSplit = lowerCount / 2;
        EdgeList firstGroup = new EdgeList();
        EdgeList secondGroup = new EdgeList();
        EdgeList thirdGroup = new EdgeList();
        EdgeList fourthGroup = new EdgeList();
        int index = 0;
        EdgeCursor outEdges = node.outEdges();
        while (outEdges.hasCurrent()) {
            Edge edge = outEdges.current();
            if (index < upperCount) {
                if (index < upperSplit) {
                    firstGroup.add(edge);
                } else {
                    secondGroup.add(edge);
                }
            } else if (index < upperCount + lowerSplit) {
                thirdGroup.add(edge);
            } else {
                fourthGroup.add(edge);
            }
            index++;
            outEdges.advance();
        }
        // The second group is placed before the first. Each child is aligned to the top, offset to
        // its connector's start and attached from the left anchor. Its connector is finished and
        // applied in direction 0, and the child's core is refreshed before the box is added.
        Box lastSecond = null;
        EdgeCursor secondCursor = secondGroup.firstValue();
        while (secondCursor.hasCurrent()) {
            Edge edge = secondCursor.current();
            Box childBox = boxFor(edge.target);
            SubtreeConnector compactor;
            (compactor = createCompactor(edge, childBox)).setConstraint(pathConstraint);
            childBox.alignTo(top);
            childBox.setOffset(compactor.getStart());
            childBox.attachFrom(left, spacing);
            childBox.alignFrom(left);
            compactor.finish();
            compactor.setDirection(0);
            compactor.apply();
            lastSecond = childBox;
            childBox.core.refresh();
            box.addChild(childBox);
            secondCursor.advance();
        }
        // Mirrors the second group against the right anchor, attaching to it and aligning the
        // child's end to it.
        Box lastFirst = null;
        EdgeCursor firstCursor = firstGroup.firstValue();
        while (firstCursor.hasCurrent()) {
            Edge edge = firstCursor.current();
            Box childBox = boxFor(edge.target);
            SubtreeConnector compactor;
            (compactor = createCompactor(edge, childBox)).setConstraint(pathConstraint);
            childBox.alignTo(top);
            childBox.setOffset(compactor.getStart());
            childBox.attachTo(right, spacing);
            childBox.alignEnd(right);
            compactor.finish();
            compactor.setDirection(0);
            compactor.apply();
            lastFirst = childBox;
            childBox.core.refresh();
            box.addChild(childBox);
            firstCursor.advance();
        }
        // A gap interval from the last first-group box's min edge to the last second-group box's
        // max edge is added one spacing below the top anchor's end. This happens only when both
        // groups are non-empty and the start lies below the end.
        if (lastSecond != null && lastFirst != null && lastFirst != lastSecond) {
            double gapStart = lastFirst.core.minEdge();
            double gapEnd = lastSecond.core.maxEdge();
            if (gapStart < gapEnd) {
                box.addGap(new Interval(gapStart, gapEnd, top.getEnd() + spacing));
            }
        }
        // Lower children are attached under the below anchor with no extra distance and offset to
        // the connector's end, not its start. setMode(1) takes the place of finish; the fourth
        // group runs from centerLeft.
        Box lastFourth = null;
        EdgeCursor fourthCursor = fourthGroup.firstValue();
        while (fourthCursor.hasCurrent()) {
            Edge edge = fourthCursor.current();
            Box childBox = boxFor(edge.target);
            SubtreeConnector compactor;
            (compactor = createCompactor(edge, childBox)).setConstraint(pathConstraint);
            childBox.attachBelow(below, 0.0);
            childBox.setOffset(compactor.getEnd());
            childBox.attachFrom(centerLeft, spacing);
            childBox.alignFrom(centerLeft);
            compactor.setMode(1);
            compactor.setDirection(0);
            compactor.apply();
            lastFourth = childBox;
            childBox.core.refresh();
            box.addChild(childBox);
            fourthCursor.advance();
        }
        Box lastThird = null;
        EdgeCursor thirdCursor = thirdGroup.firstValue();
        while (thirdCursor.hasCurrent()) {
            Edge edge = thirdCursor.current();
            Box childBox = boxFor(edge.target);
            SubtreeConnector compactor;
            (compactor = createCompactor(edge, childBox)).setConstraint(pathConstraint);
            childBox.attachBelow(below, 0.0);
            childBox.setOffset(compactor.getEnd());
            childBox.attachTo(centerRight, spacing);
            childBox.alignEnd(centerRight);
            compactor.setMode(1);
            compactor.setDirection(0);
            compactor.apply();
            lastThird = childBox;
            childBox.core.refresh();
            box.addChild(childBox);
            thirdCursor.advance();
        }
        // Same gap rule for the lower row, using the last third- and fourth-group boxes, at the
        // same height as the upper gap.
        if (lastFourth != null && lastThird != null && lastThird != lastFourth) {
            double gapStart = lastThird.core.minEdge();
            double gapEnd = lastFourth.core.maxEdge();
            if (gapStart < gapEnd) {
                box.addGap(new Interval(gapStart, gapEnd, top.getEnd() + spacing));
            }
        }
        placePorts(node, side, box);
        return box;
    }

    /**
     * The adjuster is created and the core refreshed before the root check, so the root still gets
     * both. For other nodes, constraint sides 2 clears the ports, then adds what sides 4 adds;
     * sides 8 uses right ports where 4 uses left ones.
     */
    private void placePorts(Node2 node, byte side, Box box) {
        PortAdjuster adjuster = createAdjuster(node, box);
        box.core.refresh();
        // the root has no incoming edge and needs no ports
        if (node.firstIn == null) {
            return;
        }
        Constraint constraint = constraintOf(node);
        // Side 3 ends with finishSide(1), side 0 adds a top port, side 1 a centre port and side 2
        // calls finishAll. Any other side adds no ports but still refreshes the core.
        switch (side) {
            case 3:
                switch (constraint.sides) {
                    case 2:
                        adjuster.resetPorts();
                        adjuster.addLeft(0);
                        adjuster.addBottom(1);
                        break;
                    case 4:
                        adjuster.addLeft(0);
                        adjuster.addBottom(1);
                        break;
                    case 8:
                        adjuster.addRight(0);
                        adjuster.addBottom(1);
                        break;
                    default:
                        adjuster.addBottom(1);
                        break;
                }
                adjuster.finishSide(1);
                break;
            case 0:
                switch (constraint.sides) {
                    case 2:
                        adjuster.resetPorts();
                        adjuster.addLeft(0);
                        break;
                    case 4:
                        adjuster.addLeft(0);
                        break;
                    case 8:
                        adjuster.addRight(0);
                        break;
                    default:
                        break;
                }
                adjuster.addTop(1);
                break;
            case 1:
                switch (constraint.sides) {
                    case 2:
                        adjuster.resetPorts();
                        adjuster.addLeft(0);
                        adjuster.addBottom(1);
                        break;
                    case 4:
                        adjuster.addLeft(0);
                        adjuster.addBottom(1);
                        break;
                    case 8:
                        adjuster.addRight(0);
                        adjuster.addBottom(1);
                        break;
                    default:
                        adjuster.addBottom(1);
                        break;
                }
                adjuster.addCenter(1);
                break;
            case 2:
                switch (constraint.sides) {
                    case 2:
                        adjuster.resetPorts();
                        adjuster.addLeft(0);
                        adjuster.addBottom(1);
                        adjuster.addLeft(1);
                        break;
                    case 4:
                        adjuster.addLeft(0);
                        adjuster.addBottom(1);
                        adjuster.addLeft(1);
                        break;
                    case 8:
                        adjuster.addRight(0);
                        adjuster.addBottom(1);
                        adjuster.addRight(1);
                        break;
                    default:
                        adjuster.addBottom(1);
                        adjuster.addRight(1);
                        break;
                }
                adjuster.finishAll();
                break;
            default:
                break;
        }
        box.core.refresh();
    }

    /**
     * Supplies no comparator; the groups in layout and place depend only on each edge's position
     * in the out-edge list.
     */
    @Override
    public final Comparator getChildComparator() {
        return null;
    }
}
