package fentaro;

/**
 * Computes a value for each node and picks the nodes in descending order of
 * this value, skipping nodes next to ones already picked.
 */
public final class PriorityOrderSolver extends BaseSolver {
    /**
     * Any node whose value falls below this is dropped.
     */
    private static final double MIN_THRESHOLD = -100.0;

    /**
     * Map from Node to double, stores the values of the nodes
     */
    NodeMap values;

    /**
     * Greedy selection: repeatedly takes the highest-valued node. It then lowers each still-queued
     * neighbour by the connecting edge weight times weightFactor(), and drops neighbours that fall
     * below MIN_THRESHOLD. The result lists the picked nodes in pick order.
     */
    private NodeList orderNodes(BaseStage[] stages) {
        NodeIterator nodeIter;
        NodeList result;
        SelectionHandler selectionHandler;
        boolean[] labeled;
        boolean[] removed;

        values = workspace.newNodeMap();

        //pre-process all nodes in the graph to compute their priority values
        nodeIter = workspace.graph.nodes();

        while (nodeIter.hasNext()) {
            Cell cell = (Cell) cells.get(nodeIter.current());
            values.put(nodeIter.current(), initialValue(cell));
            nodeIter.advance();
        }

        //all nodes in the sorting queue are "unlabeled" to begin with
        result = new NodeList();
        labeled = new boolean[stages.length];

        //we use a ScoreQueue to take the nodes from highest to lowest value
        //see the ScoreQueue class for more details
        selectionHandler = new ScoreQueue(this);
        selectionHandler.onChange(new NodeList(workspace.graph.nodes()));

        //nodes that have been removed from the sorting queue
        removed = new boolean[workspace.graph.nodeCount];

        //keep taking nodes off the queue
        while (!selectionHandler.isActive()) {
            //take the node with the highest value
            Node2 current = selectionHandler.getSelected();

            // With ScoreQueue, isActive reports an empty heap, so the loop drains the queue and
            // each node comes out at most once.
            if (!labeled[nodeIndex.indexOf(current)]) {
                result.add(current);
                labeled[nodeIndex.indexOf(current)] = true;

                EdgeCursor inCursor = current.outEdges();

                while (inCursor.hasNext()) {
                    Edge edge = inCursor.edge();
                    Node2 adjacent = edge.opposite(current);

                    // Removed nodes no longer have a heap entry, so setWeight must never be called
                    // on them.
                    if (!removed[adjacent.index()] && !labeled[nodeIndex.indexOf(adjacent)]) {
                        //lower the neighbour's value by the weight of the connecting edge
                        double penalty = values.getDouble(adjacent) - edgeWeights.get(edge) * weightFactor();

                        if (penalty < MIN_THRESHOLD) {
                            //value too low, drop the node from the queue
                            selectionHandler.deselect(adjacent);
                            // This flag must be set together with deselect, which nulls the node's
                            // entry; otherwise a later neighbour update would call setWeight on
                            // that null entry.
                            removed[adjacent.index()] = true;
                        } else {
                            //update the node's place in the queue
                            selectionHandler.setWeight(adjacent, penalty);
                        }
                    }

                    inCursor.advance();
                }
            }

            //the selected node is marked as removed
            removed[current.index()] = true;
        }

        // The workspace receives the values as lowered during selection.
        workspace.storeValues(values);

        return result;
    }

    @Override
    final NodeList solve(BaseStage[] stages) {
        // Mode 4 sorts once and never adjusts values. Nodes of enabled stages come first, the rest
        // follow by descending value, and every neighbour of a picked node is skipped.
        if (mode != 4) {
            return orderNodes(stages);
        } else {
            values = createValues();
            NodeList list = new NodeList(workspace.graph.nodes());
            list.sort(new ActiveFirstComparator(this, stages));

            NodeList ret = new NodeList();
            boolean[] labeled = new boolean[stages.length];
            boolean[] removed = new boolean[workspace.graph.nodeCount];

            NodeIterator iter = list.nodeIterator();

            while (iter.hasNext()) {
                Node2 node = iter.current();

                if (!removed[node.index()] && !labeled[nodeIndex.indexOf(node)]) {
                    ret.add(node);
                    labeled[nodeIndex.indexOf(node)] = true;

                    NodeIterator i2 = node.neighbors();

                    while (i2.hasNext()) {
                        Node2 node1 = i2.current();
                        removed[node1.index()] = true;
                        i2.advance();
                    }
                }

                iter.advance();
            }

            return ret;
        }
    }
}
