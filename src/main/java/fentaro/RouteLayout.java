/*
 * Inserts a batch of nodes and edges into an existing layered arrangement: each new node gets a
 * row and a gap between neighbours, and edges are rerouted through gaps. insertItems copies each
 * layer's node list into working rows, builds per-row arrays of queue slots, places the batch's
 * nodes, routes edges whose ends both lie outside the batch, and writes the rows back. Placement
 * and routing run a shortest-path search over slots: enqueue seeds it, dequeueUntil pops the
 * cheapest slot and expands it by the direction bits in its state, and relax lowers costs and
 * links parents for collectRoute. A stamp counter versions slots, so bumping it makes every
 * earlier search's slot data stale, and stale slots are reset lazily when next touched.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every reference field below is assigned at the start of insertItems and nulled in its finally
 * block, so an instance keeps no graph objects between calls.
 */
final class RouteLayout {

    /**
     * When true, newSlot and newSlotFor copy the constraint of the matching edge end into the
     * slot, and edgeCost and relaxRow call moveEdge for the edges of a slot's vertex; insertItems
     * sets it and nothing here clears it.
     */
    private boolean tracking;

    /**
     * Supplies vertex and edge info; getVertexInfo(n).getDegree() serves throughout as the index
     * of the row that n lies in, and getEdgeInfo(e).isReversed() decides whether an edge feeds the
     * rank or the order counters.
     */
    EdgeVertexMapper evaluator;

    /* the 2d row arrangement */
    private NodeList[] rows;
    /**
     * Maps each row node to its cell in rows; filled by initRows and kept current by updateRow on
     * every insertion.
     */
    private NodeMap order;
    /**
     * Maps each row node to its 0-based position within its own row; updateRow shifts these by one
     * as nodes move right.
     */
    private IndexMap indexMap;
    /**
     * Search generation: a slot whose level differs from it is stale, so slotAt resets it and
     * newSlot may reuse it, and stamp++ begins a new search without clearing any array.
     */
    private int stamp;
    /**
     * Per row, entries 0..size are gap slots, entry k being the gap with k nodes to its left;
     * entries from size+1 onward hold extra slots that newSlot ties to a vertex of that row.
     */
    private QueueItem[][] slots;
    private int rowCount;
    /**
     * Priority queue of slots keyed by path cost; dequeueUntil drains it when it returns a target.
     */
    private KeyedHeap queue;
    private PropertyReader listener;
    private LayeringGraph sink;
    private LayerList sequence;
    private LayoutGraph network;

    public RouteLayout() {
    }

    /**
     * Returns at once on a null or empty batch, before network is checked for null. The batch may
     * hold only Node2 and Edge objects; anything else throws IllegalArgumentException, and the
     * finally block still releases both node maps.
     */
    private void insertItems(LayoutGraph network, LayerList sequence,
                             EdgeVertexMapper m, LayeringGraph sink,
                             List vec, PropertyReader listener) {
        if (vec == null || vec.size() <= 0) {
            return;
        }
        if (network == null) {
            throw new NullPointerException();
        }

        this.sequence = sequence;
        this.listener = listener;
        this.sink = sink;
        this.network = network;
        this.rowCount = sequence.size();
        this.evaluator = m;

        this.tracking = true;

        this.order = network.createNodeMap();

        NodeMap visited = network.createNodeMap();
        this.indexMap = new IndexMap(visited, visited);
        try {
            ZeroMetricAccessor mac = new ZeroMetricAccessor();
            this.queue = new KeyedHeap(network.nodes.count + this.rowCount,
                                       mac, mac);

            this.stamp = 1;

            // initialize the rows
            initRows();

            // Maps each batch node to the list of batch edges assigned to it; a value stays null
            // until the node's first edge arrives.
            Map nw = new HashMap();
            int ecount = 0;
            int ncount = 0;
            // First pass, from the end, registers every Node2 in nw and counts nodes and edges;
            // the counts only set the initial capacity of the two lists below.
            for (int k = vec.size() - 1; k >= 0; k--) {
                Object o = vec.get(k);
                if (o instanceof Node2) {
                    nw.put(o, null);
                    ncount++;
                } else if (o instanceof Edge) {
                    ecount++;
                }
            }
            List newNodes = new ArrayList(ecount);
            List edgesForNode = new ArrayList(ncount);

            // Second pass, also from the end: nodes are collected for placement in reverse batch
            // order, and each edge goes to whichever batch endpoint appears first in vec. Example:
            // for [A, B, A→B], indexOf(B)=1 is not below indexOf(A)=0, so the edge goes to A; for
            // [B, A, A→B] it goes to target B. Edges with neither end in the batch go to newNodes,
            // to be routed between existing nodes.
            for (int k = vec.size() - 1; k >= 0; k--) {
                Object o = vec.get(k);
                if (o instanceof Node2) {
                    if (!nw.containsKey(o)) {
                        // no edges for this node
                        placeNode((Node2) o, Collections.EMPTY_LIST, 1);
                    } else {
                        edgesForNode.add(o);
                    }
                } else if (o instanceof Edge) {
                    Edge e = (Edge) o;
                    // check if we already know one of the nodes
                    if (nw.containsKey(e.source)
                        && !(nw.containsKey(e.target)
                             && vec.indexOf(e.target) < vec.indexOf(e.source))) {
                        List incident = (List) nw.get(e.source);
                        if (incident == null) {
                            incident = new ArrayList();
                            nw.put(e.source, incident);
                        }
                        incident.add(e);
                    } else if (nw.containsKey(e.target)) {
                        List incident = (List) nw.get(e.target);
                        if (incident == null) {
                            incident = new ArrayList();
                            nw.put(e.target, incident);
                        }
                        incident.add(e);
                    } else {
                        newNodes.add(e);
                    }
                } else {
                    throw new IllegalArgumentException("Don't know how to insert " + o
                                                       + " incrementally!");
                }
            }

            // Each node is placed by a search over every row together with its assigned edges; the
            // list is null when no edge was assigned, which insertNodeRange treats as no edges and
            // answers by appending the node to row 0.
            for (int k = 0; k < edgesForNode.size(); k++) {
                Node2 n = (Node2) edgesForNode.get(k);
                List incident = (List) nw.get(n);
                // place the node
                insertNodeRange(n, incident, 0, rowCount - 1);
            }

            // Edges between two nodes outside the batch are routed only after every batch node has
            // been committed, so their searches run over the updated rows.
            for (int i = 0; i < newNodes.size(); i++) {
                Edge edge = (Edge) newNodes.get(i);
                routeEdge(edge);
            }

            // Writes each working row back into its layer; rows[k] belongs to sequence.getNode(k)
            // because initRows built the rows in that order.
            for (int k = 0; k < sequence.size(); k++) {
                sequence.getNode(k).commitAll(rows[k]);
            }

        } finally {
            // Runs on success and on exceptions alike: both node maps go back to network and every
            // reference field is dropped, so the next call starts from a fresh state.
            network.releaseNodeMap(this.order);
            network.releaseNodeMap(visited);
            this.indexMap = null;
            this.rows = null;
            this.queue = null;
            this.listener = null;
            this.evaluator = null;
            this.network = null;
            this.sequence = null;
            this.sink = null;
            this.indexMap = null;
            this.order = null;
            this.slots = null;
        }

    }

    /**
     * Needs indexMap, order, sequence and evaluator set first. Each slot array starts at twice the
     * row length, and at least 1, which leaves room for gaps and extra slots before growSlots has
     * to run.
     */
    private void initRows() {
        this.rows = new NodeList[sequence.size()];
        this.slots = new QueueItem[rowCount][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new NodeList(sequence.getNode(i).getNodes().copy());
            int position = 0;
            // Positions are 0-based within each row; every later cost calculation compares these
            // indices.
            for (ListNode2 vec = rows[i].head; vec != null; vec = vec.next) {
                Node2 n = (Node2) vec.value;
                this.indexMap.put(n, position++);
                this.order.put(n, vec);
            }
        }
        for (int i = 0; i < rows.length; i++) {
            slots[i] = new QueueItem[Math.max(rows[i].size() * 2, 1)];
        }

        // This pass seeds the gap counters. r (reversed edges) and o (other edges) run across the
        // whole row rather than per node: each edge of a node whose opposite end has a stored
        // position at or beyond the node's 1-based position adds one, and any other edge subtracts
        // one. The totals after the node at 0-based index p go to gap p+1, the gap just to its
        // right.
        for (int i = 0; i < sequence.size(); i++) {
            int position = 1;
            int r = 0;
            int o = 0;
            ListNode2 vec = rows[i].head;
            while (vec != null) {
                Node2 n = (Node2) vec.value;
                NodeView l = evaluator.getVertexInfo(n);
                // find edges that point back to this location
                for (ListNode2 edge = l.getFirstEdge(); edge != null;
                     edge = edge.next) {
                    Edge e2 = (Edge) edge.value;
                    Node2 target = e2.opposite(n);
                    int lposition = this.indexMap.get(target);
                    if (evaluator.getEdgeInfo(e2).isReversed()) {
                        if (lposition >= position) {
                            r++;
                        } else {
                            r--;
                        }
                    } else {
                        if (lposition >= position) {
                            o++;
                        } else {
                            o--;
                        }
                    }
                }
                // Counters are written only when one is positive. Example: the first node has two
                // forward edges whose ends sit at position 3, so o becomes 2 and gap 1 gets order
                // 2; the second node then has two such edges ending at position 0, so o drops back
                // to 0 and gap 2 is left untouched.
                if (r > 0 || o > 0) {
                    QueueItem lslotAt = slotAt(i, position);
                    lslotAt.rank = r;
                    lslotAt.order = o;
                }
                position++;
                vec = vec.next;
            }
        }
    }

    /**
     * Increments the rank (reversed edge) or order counter of every slot
     * in the given row that lies between the positions of e's end points.
     */
    private void addEdgeCost(int row, Edge e) {
        // Positions are taken from indexMap, so the range is measured in the rows of e's own ends
        // and then applied to the given row. Example: ends at positions 2 and 5, in either order,
        // increment gaps 3, 4 and 5; ends at equal positions touch no gap, because start p+1
        // exceeds end p.
        final int p = indexMap.get(e.source);
        final int q = indexMap.get(e.target);

        int end, start;
        if (p < q) {
            // edge goes down
            start = p + 1;
            end = q;
        } else {
            // or up
            start = q + 1;
            end = p;
        }

        if (evaluator.getEdgeInfo(e).isReversed()) {
            for (int i = start; i <= end; i++) {
                QueueItem slot = slotAt(row, i);
                slot.rank++;
            }
        } else {
            for (int i = start; i <= end; i++) {
                QueueItem slot = slotAt(row, i);
                slot.order++;
            }
        }
    }

    // relaxes the slots of v's row to the left and to the right of v
    private void propagateCost(QueueItem v) {
        // v.position must index a node of v's row. Each gap is charged v.cost plus the smaller of
        // the summed in-degrees and out-degrees of the nodes between v and that gap, with v's own
        // vertex left out of the sums.
        int max = rows[v.layer].size();
        int l = v.position;
        int r = v.position + 1;

        int nin = 0;
        int nout = 0;

        ListNode2 node = rows[v.layer].head;
        for (int i = 0; i < l; i++) {
            node = node.next;
        }
        // Leftward walk: gap i is charged after node i has been counted. Example: from position 2,
        // gap 2 counts node 2 and gap 1 counts nodes 2 and 1.
        for (int i = l; i >= 0; i--) {
            QueueItem slot = slotAt(v.layer, i);
            Node2 n;
            if ((n = (Node2) node.value) != v.vertex) {
                nin += n.inDegree();
                nout += n.outDegree();
            }
            relax(v, slot, v.cost + Math.min(nin, nout));
            node = node.prev;
        }

        nin = 0;
        nout = 0;
        node = rows[v.layer].head;
        for (int i = 0; i < r - 1; i++) {
            node = node.next;
        }
        // Rightward walk: gap i is charged after node i-1 has been counted, so this walk ends at
        // the last node when i reaches the row size.
        for (int i = r; i <= max; i++) {
            QueueItem slot = slotAt(v.layer, i);
            Node2 n;
            if ((n = (Node2) node.value) != v.vertex) {
                nin += n.inDegree();
                nout += n.outDegree();
            }
            relax(v, slot, v.cost + Math.min(nin, nout));
            node = node.next;
        }
    }

    private void placeNode(Node2 node, List incident, int layer) {
        // The strategy depends on how the edge count compares with the row's gap count, size+1.
        // Example: a row of 2 nodes has 3 gaps; 4 incident edges take the first branch, while 3 or
        // fewer take the second.
        if (rows[layer].size() + 1 < incident.size()) {
            // if there are more edges to the layer than possible slots,
            // then we need to find the optimal slot using costs
            int mp = -1;
            int mincost = Integer.MAX_VALUE;
            for (int k = 0; k < rows[layer].size() + 1; k++) {
                // for each slot, calculate the cost
                stamp++;
                // For each gap, under a fresh stamp, one extra slot is made per edge at its
                // opposite end. newSlot gives these state 24 (bits 16 and 8), so they are targets
                // that are never expanded.
                List paths = new ArrayList(incident.size());
                for (Iterator e = incident.iterator(); e.hasNext();) {
                    Edge ed = (Edge) e.next();
                    Node2 opposite = ed.opposite(node);
                    QueueItem newSlot = newSlot(ed, opposite);
                    paths.add(newSlot);
                }

                // The search from gap k stops once all incident.size() targets are popped, which
                // leaves each edge slot holding its path cost from gap k.
                enqueue(slotAt(layer, k), 0);
                dequeueUntil(incident.size());
                int cost = 0;
                // check the costs
                for (Iterator path = paths.iterator(); path.hasNext(); ) {
                    QueueItem item = (QueueItem) path.next();
                    cost += item.cost;
                }
                // The strict comparison keeps the leftmost gap on ties.
                if (cost < mincost) {
                    mincost = cost;
                    mp = k;
                }
            }
            commitNode(node, layer, mp, incident);

        } else {
            // for each potential slot, set up calculation and find the shortest edge
            stamp++;
            // initialize the scores
            for (int k = 0; k < rows[layer].size() + 1; k++) {
                // With the stamp just bumped, slotAt resets each gap before its state and score
                // are set; state 24 makes every gap a target that is not expanded.
                QueueItem slotAt = slotAt(layer, k);
                slotAt.state = 24;
                slotAt.score = 0;
            }

            // for every edge, insert the starting point, then calculate the costs
            for (Iterator it = incident.iterator(); it.hasNext();) {
                final Edge edge = (Edge) it.next();
                final Node2 opposite = edge.opposite(node);
                final QueueItem item = newSlotFor(edge, opposite);
                // The opposite end's slot may move only toward this row: state 1 (bit 1, toward
                // layer-1) when its row value is above layer, and state 2 (toward layer+1)
                // otherwise, including the same row.
                item.state = (layer < item.layer) ? (byte) 1 : (byte) 2;
                // add this item to the queue, then calculate the costs
                enqueue(item, 0);
                // propagate costs
                dequeueUntil(rows[layer].size() + 1);
                // add costs to slot score
                for (int k = 0; k < rows[layer].size() + 1; k++) {
                    // The search ran until all size+1 gaps were popped, so each gap's cost is its
                    // path cost from this edge's opposite end, and that cost is added to the gap's
                    // score.
                    QueueItem slotAt = slotAt(layer, k);
                    slotAt.score += slotAt.cost;
                }
                // clean up the slots
                stamp++;
                // slotAt calls reset on each gap under the new stamp, and the gap is made a target
                // again before the next edge's search.
                for (int k = 0; k < rows[layer].size() + 1; k++) {
                    slotAt(layer, k).state = 24;
                }
            }

            // find the shortest path
            int score = slotAt(layer, 0).score;
            int mp = 0;
            // The lowest score wins, with the first gap kept on ties; for example, scores 5, 3, 3
            // pick gap 1.
            for (int k = 1; k < rows[layer].size() + 1; k++) {
                QueueItem slotAt = slotAt(layer, k);
                if (slotAt.score < score) {
                    score = slotAt.score;
                    mp = k;
                }
            }
            commitNode(node, layer, mp, incident);
        }
    }

    /**
     * Searches the gaps of every row from min to max, with the bounds accepted in either order. A
     * node without edges leaves network and is appended to the end of row min, and a single-row
     * range is handed to placeNode. Otherwise each gap's score combines path costs from every
     * edge's opposite end with a per-row penalty, and commitNode places the node at the lowest
     * score.
     */
    private void insertNodeRange(Node2 node, List incident, int min, int max) {
        if (incident == null || incident.size() <= 0) {
            network.removeNode(node);
            updateRow(node, min, rows[min].size() + 1);
            return;
        }

        if (min == max) {
            placeNode(node, incident, min);
            return;
        }
        if (min > max) {
            int tmp = min;
            min = max;
            max = tmp;
        }
        // total number of slots in the range

        int totalCost = 0;
        // totalCost counts the gaps in the range and later serves as the stop count of each
        // search, so every gap must be reached. Example: rows of sizes 2 and 4 give 3+5=8.
        for (int i = min; i <= max; i++) {
            int length = rows[i].size();
            totalCost += rows[i].size() + 1;
            for (int k = 0; k < rows[i].size() + 1; k++) {
                slotAt(i, k).score = 0;
            }
        }
        // Each weight multiplies the one before by (edges+1)*(rows in range). Example: 2 edges
        // over 3 rows give rangeCost 1*3*3=9, crossingCost 9*3*3=81 and rangeUp 3*3*81=729.
        int fromCost = 1;
        int rangeCost = fromCost * (incident.size() + 1) * (max - min + 1);
        int crossingCost = rangeCost * (incident.size() + 1) * (max - min + 1);
        int rangeUp = (max - min + 1) * (incident.size() + 1) * crossingCost;
        stamp++;
        int netCost[] = new int[max - min + 1];
        // netCost is a per-row penalty summed over all edges. center is the row one past the
        // opposite end when that end is the source, and one before it when it is the target,
        // clamped to just outside the range. The opposite end's own row gets rangeCost. Rows
        // before center get |dif| for a target end but crossingCost+|dif| for a source end, and
        // rows after center the reverse. Example with the weights above: a source end in row 2 and
        // range 1..4 give center 3, so row 1 adds 83, row 2 adds 9, row 3 adds 0 and row 4 adds 1.
        for (Iterator it = incident.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            Node2 opposite = e.opposite(node);
            int l = evaluator.getVertexInfo(opposite).getDegree();
            boolean up = (opposite == e.source);
            int center = (up) ? l + 1 : l - 1;
            if (center < min) center = min - 1;
            if (center > max) center = max + 1;
            for (int i = min; i <= max; i++) {
                int dif = i - center;
                if (i == l) {
                    // add vertex cost
                    netCost[i - min] += rangeCost;
                } else if (dif < 0) {
                    if (up) {
                        netCost[i - min] -= (dif - crossingCost);
                    } else {
                        netCost[i -
                                min] -= (dif * fromCost);
                    }
                } else if (dif > 0) {

                    if (up) {
                        netCost[i - min] += (dif * fromCost);
                    } else {
                        netCost[i - min] += dif + crossingCost;
                    }
                }
            }

        }
        // Each edge runs a search from its opposite end over every gap in range. Bit 16 makes each
        // gap a target. A gap in a row past the end's row gets 18 (also expands to layer+1), one
        // in a row before it gets 17 (to layer-1), and one in the same row gets 24 (not expanded).
        // Bit 8 also stops expansion in row min when the end's row is at or past min, and in row
        // max when it is at or before max.
        for (Iterator it = incident.iterator(); it.hasNext();) {
            final Edge edge = (Edge) it.next();
            final Node2 opposite = edge.opposite(node);
            final QueueItem item = newSlotFor(edge, opposite);
            int itemrange = item.layer;
            for (int i = min; i <= max; i++) {
                boolean overflow = (i == min && itemrange >= min) ||
                    (i == max && itemrange <= max);
                for (int k = 0; k < rows[i].size() + 1; k++) {
                    QueueItem currslot = slotAt(i, k);
                    currslot.state = (byte) ((overflow ? 8 : 0)
                        | ((i > itemrange) ? 18
                           : ((i < itemrange) ? 17 : 24)));
                }
            }
            // The start expands toward the range: 2 (toward layer+1) from a row value below min, 1
            // from above max, and 7 (bits 4, 2 and 1: along its row and both ways) from inside the
            // range.
            if (itemrange < min) {
                item.state = 2;
            } else if (itemrange > max) {
                item.state = 1;
            } else {
                item.state = 7;
            }
            enqueue(item, 0);

            // The search stops once totalCost targets are popped.
            dequeueUntil(totalCost);
            for (int i = min; i <= max; i++) {
                // add the weighted path cost of this edge to every slot
                for (int k = 0; k < rows[i].size() + 1; k++) {
                    QueueItem itemAt = slotAt(i, k);
                    // A gap whose cost is still Integer.MAX_VALUE gets score MAX_VALUE, and the <
                    // check keeps later edges from changing it. In the opposite end's own row,
                    // gaps other than the two beside that node add their distance in gaps.
                    // Example: with the end at position 3, gaps 3 and 4 add nothing while gaps 1
                    // and 6 add 2 each. The path cost is then scaled by rangeUp.
                    if (itemAt.cost == Integer.MAX_VALUE) {
                        itemAt.score = Integer.MAX_VALUE;
                    } else if (itemAt.score < Integer.MAX_VALUE) {
                        if (itemAt.layer == item.layer) {
                            if (itemAt.position < item.position) {
                                itemAt.score += (item.position - itemAt.position) *
                                    fromCost;
                            } else if (itemAt.position > item.position + 1) {
                                itemAt.score += (itemAt.position - (item.position + 1)) * fromCost;
                            }
                        }
                        itemAt.score += itemAt.cost * rangeUp;
                    }
                }
            }
            stamp++;
        }

        // pick the slot with the lowest score
        int mincost = Integer.MAX_VALUE;
        int mpos = 0;
        int mlay = 0;
        // Adds each row's netCost to the finite scores and takes the minimum, scanning rows upward
        // from min and gaps left to right, so the first minimum found wins. If no gap has a finite
        // score, the defaults row 0, gap 0 are passed on.
        for (int i = min; i <= max; i++) {
            for (int k = 0; k < rows[i].size() + 1; k++) {
                QueueItem itemAt = slotAt(i, k);
                if (itemAt.score < Integer.MAX_VALUE) {
                    itemAt.score += netCost[i - min];
                    if (itemAt.score < mincost) {
                        mincost = itemAt.score;
                        mpos = k;
                        mlay = i;
                    }
                }
            }
        }
        commitNode(node, mlay, mpos, incident);
    }

    /**
     * Moves node from network into layer mlay at gap mpos, then reroutes its edges in one search
     * under a fresh stamp, seeded with a root slot at the node in state 3 (both row directions).
     * Each edge whose opposite end lies in another row gets an extra target slot there, and the
     * search runs until all of those are popped. Two edges to the same opposite node share one map
     * entry, which keeps the later slot.
     */
    private void commitNode(Node2 node, int mlay, int mpos, List edges) {
        // add node to the permanent data structures
        network.removeNode(node);
        (sequence.getNode(mlay)).addNode(node);
        updateRow(node, mlay, mpos);
        Map layerEdges = new HashMap();

        stamp++;
        QueueItem root = newSlotFor(null, node);
        enqueue(root, 0);
        root.state = 3;
        int crossings = 0;
        for (Iterator it = edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            Node2 opposite = e.opposite(node);
            if (evaluator.getVertexInfo(opposite).getDegree() == mlay) {
                continue;
            }
            QueueItem neighbor = newSlot(e, opposite);
            crossings++;
            layerEdges.put(opposite, neighbor);
        }
        if (crossings > 0) {
            dequeueUntil(crossings);
        }
        // The edges list is sorted in place by a comparator given the node, its row and the slots
        // found; routes are then applied in that order, with null for edges whose opposite end is
        // in row mlay.
        Comparisons.sort(edges,
                         new PathOrderComparator(this, node, mlay, layerEdges));
        for (Iterator it = edges.iterator(); it.hasNext();) {
            Edge e = (Edge) it.next();
            QueueItem oppositeItem = (QueueItem) layerEdges.get(
                e.opposite(node));
            if (oppositeItem != null) {
                LinkedNodeList points = collectRoute(
                    oppositeItem);
                applyRoute(e, points);
            } else {
                applyRoute(e, (LinkedNodeList) null);
            }
        }
    }

    /**
     * Edges with an end no longer in network are dropped; commitNode removes each node it places
     * from network, so edges touching placed nodes are skipped here. delta is the row distance
     * from source to target. Spans of two or more rows get a route searched from the end with the
     * smaller row value, while edges between adjacent rows or within one row only query sink.
     */
    private void routeEdge(Edge edge) {
        listener.getValue(edge);
        // if the edge does not fulfill the insertion criteria, drop it
        if (!network.containsNode(edge.source) ||
            !network.containsNode(edge.target)) {
            return;
        }

        final Node2 source = edge.source;
        final Node2 target = edge.target;
        final int delta = evaluator.getVertexInfo(target).getDegree() -
            evaluator.getVertexInfo(source).getDegree();

        if (delta > 1) {
            applyRoute(edge, routeBetween(edge, source, target));
        } else if (delta == 1) {
            sink.getEdgeInfo(edge);
        } else if (delta == 0) {
            sink.getEdgeInfo(edge);
        } else if (delta == -1) {
            sink.getEdgeInfo(edge);
        } else if (delta < 0) {
            applyRoute(edge, routeBetween(edge, target, source));
        }
    }

    /**
     * Does nothing when sink holds no list for the edge. Otherwise the existing list and the route
     * are walked backward together from their tails, and the source node of each existing entry is
     * moved to the row and gap of the matching route slot; the existing head is not moved. The
     * route needs at least as many cells as the existing list has after its head.
     */
    private void applyRoute(Edge edge, LinkedNodeList route) {
        LinkedNodeList existing;
        if ((existing = (LinkedNodeList) sink.getEdgeInfo(edge)) != null) {
            // traverse both lists
            ListNode2 cur1 = route.tail;
            ListNode2 eg = existing.tail;
            while (eg != existing.head) {
                Node2 gn = ((Edge) eg.value).source;
                QueueItem outerItem = (QueueItem) cur1.value;
                updateRow(gn, outerItem.layer, outerItem.position);
                eg = eg.prev;
                cur1 = cur1.prev;
            }
        }
    }

    /**
     * Searches from a fresh slot at source until the first target is popped; every gap of row is a
     * target that does not expand. The start moves toward row with state 2 toward higher row
     * values and state 1 toward lower ones, and the reached gap plus the vertexless slots before
     * it are returned.
     */
    private LinkedNodeList routeToRow(Edge edge, Node2 source, int row) {
        this.stamp++;
        final QueueItem item = newSlotFor(edge, source);
        enqueue(item, 0);

        for (int k = 0; k < rows[row].size() + 1; k++) {
            slotAt(row, k).state = 24;
        }
        item.state = (item.layer < row) ? (byte) 2 : (byte) 1;
        // find shortest edge, stop at row
        QueueItem shortest = dequeueUntil(1);
        return collectRoute(shortest);
    }

    /**
     * The target's slot comes from newSlot, which makes it a target that is never expanded. Every
     * gap of its row is set to 8 (neither expanded nor a target), so paths cannot spread along
     * that row. dequeueUntil(1) returns at the first popped slot with bit 16, and the route is
     * collected back from the target slot.
     */
    private LinkedNodeList routeBetween(Edge edge, Node2 source, Node2 target) {
        this.stamp++;
        final QueueItem itemSource = newSlotFor(edge, source);
        final QueueItem itemTarget = newSlot(edge, target);
        // do not expand beyond the slots of the target row
        int l = itemTarget.layer;
        for (int k = 0; k < rows[l].size() + 1; k++) {
            QueueItem itemAt = slotAt(l, k);
            itemAt.state = 8;
        }
        // allow down/up movement only for source
        itemSource.state = (l < itemSource.layer) ? (byte) 1 : (byte) 2;
        enqueue(itemSource, 0);
        // find shortest edge, stop at l
        dequeueUntil(1);
        return collectRoute(itemTarget);
    }

    private static void noOp() {
    }

    /**
     * Inserts n into row log at the given position, moving the slot
     * counters of the following positions one step to the right.
     */
    private void updateRow(Node2 n, int log, int position) {
        // position must be at least 0; any value at or beyond the row length appends the node. Gap
        // counters shift right together with the nodes, while the gap at position keeps its old
        // counters.
        NodeList layerSlot = rows[log];
        int length = layerSlot.size();
        // grow if needed
        if (slots[log].length < layerSlot.size() + 2) {
            // Growing to size+2 makes room for the gap index size+1 that exists once the node is
            // in; growSlots then doubles that figure.
            growSlots(log, layerSlot.size() + 2);
        }
        QueueItem[] lslots = slots[log];
        if (position >= length) {
            order.put(n, layerSlot.addLast(n));
            indexMap.put(n, length);
        } else {
            // shift the following nodes one position to the right, beginning at the end
            ListNode2 cursor = layerSlot.tail;
            // Walking from the tail, each node at index position or later gets index+1, and gap
            // length-1's counters are copied into gap length. Example: inserting X at 1 into [A,
            // B, C] sets C to 3 and B to 2, copies gap 2 into 3 and gap 1 into 2, then stops with
            // cursor at A and inserts X before B.
            while (position < length) {
                indexMap.put(cursor.value, length);
                if (length > 0 && (lslots[length - 1] != null)) {
                    QueueItem old = lslots[length - 1];
                    QueueItem current = slotAt(log, length);
                    current.rank = old.rank;
                    current.order = old.order;
                }
                length--;
                cursor = cursor.prev;
            }

            // cursor is null only when position is 0, since then the whole row has shifted and X
            // goes first.
            if (cursor == null) {
                order.put(n, layerSlot.addFirst(n));
            } else {
                order.put(n, layerSlot.insertBefore(n, cursor.next));
            }
            indexMap.put(n, position);
        }
    }

    /**
     * Returns a slot for the given vertex from the spare slots of its layer,
     * reusing one not taken in the current stamp or appending a new one.
     * @param vertex the vertex for which we want a slot
     */
    private QueueItem newSlot(Edge edge, Node2 vertex) {
        // Extra slots start at index size+1, after the gap slots. The scan skips entries already
        // used in this stamp and stops at the first empty or stale entry: a stale one is reset and
        // reused, while an empty or out-of-range index gets a new slot from newSlotFor. Both paths
        // set cost Integer.MAX_VALUE and state 24 (bits 16 and 8: a target that is never
        // expanded). When an edge is given and tracking is on, they also copy the constraint of
        // the edge end that vertex is.
        final int layer = evaluator.getVertexInfo(vertex).getDegree();
        // search for a non-matching slot and use that one or expand the
        // slot set
        final QueueItem[] lslots = slots[layer];
        int i = rows[layer].size() + 1;
        while (i < lslots.length && lslots[i] != null &&
               lslots[i].level == stamp) {
            i++;
        }
        if (i < lslots.length && lslots[i] != null) {
            final QueueItem item = lslots[i];
            item.reset();
            item.vertex = vertex;
            item.level = stamp;
            item.layer = layer;
            item.position = indexMap.get(vertex);
            item.cost = Integer.MAX_VALUE;
            item.state = 24;

            if (edge != null && tracking) {
                // transfer edge info into cost array
                item.edgeInfo =
                    (edge.source ==
                     vertex ? evaluator.getEdgeInfo(edge).getSourceConstraint()
                     : evaluator.getEdgeInfo(edge).getTargetConstraint());
            }
            return item;
        } else {
            QueueItem item = newSlotFor(null, vertex);
            item.level = stamp;
            item.cost = Integer.MAX_VALUE;
            item.state = 24;

            // growSlots(layer, i+3) makes the array length 2*(i+3), so index i fits; for example,
            // i=6 gives length 18.
            if (i >= lslots.length) {
                // grow slots!
                growSlots(layer, i + 3);
            }
            slots[layer][i] = item;

            if (edge != null && tracking) {
                // transfer edge info into cost array
                item.edgeInfo =
                    (edge.source ==
                     vertex ? evaluator.getEdgeInfo(edge).getSourceConstraint() :
                     evaluator.getEdgeInfo(edge).getTargetConstraint());
            }
            return item;
        }
    }

    /**
     * Capacity becomes twice len and the old entries are copied over; both callers pass a len
     * above the current length, so every entry fits.
     */
    private void growSlots(int layer, int len) {
        QueueItem[] tmp = new QueueItem[len * 2];
        System.arraycopy(slots[layer], 0, tmp, 0, slots[layer].length);
        slots[layer] = tmp;
    }

    /**
     * Collects the slots on the parent chain of item into a list.
     */
    private LinkedNodeList collectRoute(QueueItem item) {
        // item.parent must be non-null. The direction of the first step decides whether cells are
        // prepended or appended. The walk stops before the root (the slot without a parent), so
        // the search's starting slot is never part of the route, and the given item is included
        // only when it has no vertex. Every visited slot must carry the current stamp and every
        // intermediate slot must lack a vertex; otherwise IllegalStateException is thrown.
        boolean addFirst = item.layer > item.parent.layer;
        LinkedNodeList points = new LinkedNodeList();
        /* a starting slot without a vertex is part of the route */
        if (item.vertex == null) {
            if (item.level != stamp) {
                throw new IllegalStateException();
            }
            if (addFirst) {
                points.addFirst(item);
            } else {
                points.addLast(item);
            }
        }
        item = item.parent;
        while (item != null && item.parent != null) {
            if (item.level != stamp) {
                throw new IllegalStateException();
            }
            if (item.vertex != null) {
                throw new IllegalStateException();
            }
            if (addFirst) {
                points.addFirst(item);
            } else {
                points.addLast(item);
            }
            item = item.parent;
            if (item.level != stamp) {
                throw new IllegalStateException();
            }
        }
        return points;
    }

    private QueueItem dequeueUntil(int stopAt) {
        // Pops the cheapest slots. A popped slot with bit 16 counts as a target, and the stopAt-th
        // target ends the search and is returned; for example, stopAt 3 returns the third target
        // popped. Bit 8 suppresses expansion; otherwise bit 4 spreads along the row, bit 2 to
        // layer+1 and bit 1 to layer-1, so a target without bit 8 is still expanded. If the heap
        // empties first, the method throws while targets are still missing and returns null when
        // none were.
        while (!queue.heap.isEmpty()) {
            QueueItem current = dequeue();
            // we have reached a target slot
            if ((current.state & 16) == 16) {
                if (--stopAt <= 0) {
                    // Emptying the heap leaves no queued slot behind for the next search.
                    while (!queue.heap.isEmpty()) {
                        queue.poll();
                    }
                    queue.heap.clear();
                    return current;
                }
            }
            if ((current.state & 8) != 8) {
                // move left and right within the row
                if ((current.state & 4) == 4) {
                    propagateCost(current);
                }
                // move to the next row
                if ((current.state & 2) == 2) {
                    relaxRow(current, current.layer + 1);
                }
                // move to the previous row
                if ((current.state & 1) == 1) {
                    relaxRow(current, current.layer - 1);
                }
            }
        }

        if (stopAt > 0) {
            throw new IllegalStateException("Could not find route to " +
                                            stopAt + " items!");
        }
        return null;
    }

    private int edgeCost(QueueItem start, QueueItem end) {
        // count the crossings of the edges of end's row relative to
        // the position of start
        boolean down = end.layer < start.layer;
        // end.vertex must lie in end's row; down means end's row value is below start's. Nodes
        // before end.vertex are scanned first: each edge (incoming when down, outgoing otherwise)
        // whose looked-up end is before lt adds one to sum and subtracts one from csum, and any
        // other edge adds one to csum. After end.vertex only sum grows. Example: a single node
        // before end.vertex with one edge before lt and one after gives sum 1 and csum 0, and
        // start.rank or start.order is added at the end.
        int lt = start.position;
        int sum = 0;
        int csum = 0;
        ListNode2 node = rows[end.layer].head;

        while (node.value != end.vertex) {
            if (down) {
                for (Edge x = ((Node2) node.value).firstIn; x != null; x = x.nextIn) {
                    if (indexMap.get(x.target) < lt) {
                        sum++;
                        csum--;
                    } else {
                        csum++;
                    }
                }
            } else {
                for (Edge x = ((Node2) node.value).firstOut; x != null;
                     x = x.nextOut) {
                    if (indexMap.get(x.source) < lt) {
                        sum++;
                        csum--;
                    } else {
                        csum++;
                    }
                }
            }
            node = node.next;
        }

        if (tracking) {
            if (down) {
                for (Edge x = ((Node2) node.value).firstIn; x != null; x = x.nextIn) {
                    moveEdge(x.source, x);
                }
            } else {
                for (Edge x = ((Node2) node.value).firstOut; x != null;
                     x = x.nextOut) {
                    moveEdge(x.target, x);
                }
            }
        }

        node = node.next;
        while (node != null) {
            if (down) {
                for (Edge x = ((Node2) node.value).firstIn; x != null; x = x.nextIn) {
                    if (indexMap.get(x.target) < lt) {
                        sum++;
                    }
                }
            } else {
                for (Edge x = ((Node2) node.value).firstOut; x != null;
                     x = x.nextOut) {
                    if (indexMap.get(x.source) < lt) {
                        sum++;
                    }
                }
            }
            node = node.next;
        }

        return sum + csum + ((down) ? start.rank : start.order);
    }

    /**
     * Always returns 0.
     */
    private int moveEdge(Node2 source, Edge edge) {
        boolean outgoing = source == edge.source;
        indexMap.get(outgoing ? edge.target : edge.source);
        if (outgoing) {
            evaluator.getEdgeInfo(edge);
        } else {
            evaluator.getEdgeInfo(edge);
        }
        return 0;
    }

    /**
     * Does nothing when nextLayer is outside the rows. For each node of the next row, its edges
     * (incoming when moving to a smaller row value, outgoing otherwise) are compared with
     * start.position: an end before it adds one to sum and subtracts one from csum, and an end
     * after it adds one to csum, as does an equal end when start has no vertex. Gap i, after i
     * nodes, gets the running csum, and every gap then adds sum.
     */
    private void relaxRow(QueueItem start, int nextLayer) {
        if (nextLayer < 0 || nextLayer >= slots.length) {
            return;
        }

        boolean down = nextLayer < start.layer;
        int sum = 0;
        int csum = 0;
        int v = start.position;

        QueueItem first = slotAt(nextLayer, 0);
        first.group = 0;
        int i = 1;

        ListNode2 node = rows[nextLayer].head;
        while (node != null) {

            if (down) {
                for (Edge x = ((Node2) node.value).firstIn; x != null; x = x.nextIn) {
                    int diff = indexMap.get(x.target) - v;
                    if (diff < 0) {
                        sum++;
                        csum--;
                    } else if (diff > 0 || start.vertex == null) {
                        csum++;
                    }
                }
            } else {
                for (Edge x = ((Node2) node.value).firstOut; x != null;
                     x = x.nextOut) {
                    int diff = indexMap.get(x.source) - v;
                    if (diff < 0) {
                        sum++;
                        csum--;
                    } else if (diff > 0 || start.vertex == null) {
                        csum++;
                    }
                }
            }
            QueueItem slot = slotAt(nextLayer, i);
            slot.group = csum;
            node = node.next;
            i++;
        }

        // Example: with two nodes, the first having one edge before start and the second one
        // after, sum is 1 and csum runs -1 then 0, so gaps 0, 1 and 2 end at 1, 0 and 1 and the
        // gap between the nodes is cheapest. start.cost and the rank or order counters of start
        // and the gap are added on top.
        int max = rows[nextLayer].size() + 1;
        for (int slotpos = 0; slotpos < max; slotpos++) {
            QueueItem slot = slotAt(nextLayer, slotpos);
            slot.group += sum;
            if (down) {
                relax(start, slot,
                      slot.group + start.cost + start.rank + slot.order);
            } else {
                // total cost +
                relax(start, slot,
                      slot.group + start.cost + start.order + slot.rank);
            }
        }
        // Extra slots of this row made in the current stamp, which newSlot fills contiguously from
        // size+1, are relaxed with counts taken around each slot's vertex, as in edgeCost; each
        // such vertex must lie in that row. The local array shadows the field.
        QueueItem[] slots = this.slots[nextLayer];
        for (i = max;
             i < slots.length && slots[i] != null && slots[i].level == stamp;
             i++) {
            QueueItem slot = slots[i];
            QueueItem end = start;
            down = slot.layer < end.layer;
            sum = 0;
            csum = 0;
            node = rows[slot.layer].head;
            while (node.value != slot.vertex) {
                if (down) {
                    for (Edge x = ((Node2) node.value).firstIn; x != null;
                         x = x.nextIn) {
                        if (indexMap.get(x.target) < end.position) {
                            sum++;
                            csum--;
                        } else {
                            csum++;
                        }
                    }
                } else {
                    for (Edge x = ((Node2) node.value).firstOut; x != null;
                         x = x.nextOut) {
                        if (indexMap.get(x.source) < end.position) {
                            sum++;
                            csum--;
                        } else {
                            csum++;
                        }
                    }
                }
                node = node.next;
            }

            if (tracking) {
                if (down) {
                    for (Edge x = ((Node2) node.value).firstIn; x != null; x = x.nextIn) {
                        moveEdge(x.source, x);
                    }
                } else {
                    for (Edge x = ((Node2) node.value).firstOut; x != null;
                         x = x.nextOut) {
                        moveEdge(x.target, x);
                    }
                }
            }

            node = node.next;
            while (node != null) {
                if (down) {
                    for (Edge x = ((Node2) node.value).firstIn; x != null; x = x.nextIn) {
                        if (indexMap.get(x.target) < end.position) {
                            sum++;
                        }
                    }
                } else {
                    for (Edge x = ((Node2) node.value).firstOut; x != null;
                         x = x.nextOut) {
                        if (indexMap.get(x.source) < end.position) {
                            sum++;
                        }
                    }
                }
                node = node.next;
            }
            int cost = 0;
            int rank = ((down) ? end.rank : end.order);
            cost = sum + csum + rank;
            relax(start, slot, start.cost + cost);
        }
    }

    /**
     * A queued end is updated only when the new cost is strictly lower; otherwise the method
     * returns with the parent unchanged. An end already popped (flags 2) is never reopened. A new
     * end is queued at cost, and if it still allows both row directions (bits 1 and 2), those bits
     * are replaced by this step's direction: 1 toward a smaller row value, 2 toward a larger one,
     * and start's own direction bits for a step within one row. The parent is set last, so
     * collectRoute follows the cheapest path.
     */
    private void relax(QueueItem start, QueueItem end, int cost) {
        if (queue.contains(end)) {
            if (cost < end.cost) {
                end.cost = cost;
                requeue(end, cost);
            } else {
                return;
            }
        } else {
            // already dequeued
            if (end.flags == 2) {
                return;
            }

            enqueue(end, cost);
            if ((end.state & 3) == 3) {
                end.state &= ~3;
                int diff = end.layer - start.layer;
                end.state |= (diff < 0) ? 1
                    : ((diff > 0) ? 2 : start.state & 3);
            }
        }
        end.parent = start;
    }

    private final boolean queueEmpty() {
        return queue.heap.isEmpty();
    }

    private final boolean queueContains(QueueItem item) {
        return queue.contains(item);
    }

    /**
     * Tags the item with the current stamp and flags 1 (queued); dequeue later sets flags 2.
     */
    private final QueueItem enqueue(QueueItem item, int cost) {
        queue.add(item, cost);
        item.level = stamp;
        item.flags = 1;
        item.cost = cost;
        return item;
    }

    /**
     * relax calls this only with a strictly lower cost, which decreaseKey relies on.
     */
    private final QueueItem requeue(QueueItem item, int cost) {
        item.cost = cost;
        HeapNode entry = (HeapNode) queue.keyFunction.getValue(item);
        queue.heap.decreaseKey(entry, cost);
        return item;
    }

    /**
     * The heap must be non-empty; flags 2 marks the slot as settled, so relax will not touch it
     * again.
     */
    private final QueueItem dequeue() {
        QueueItem result = (QueueItem) queue.poll();
        result.flags = 2;
        return result;
    }

    /**
     * Provides access to the queue slot of the given layer column, creating
     * it if missing and resetting it if it belongs to an older stamp.
     * @param layer int
     * @param column int
     * @return the slot
     */
    private QueueItem slotAt(int layer, int column) {
        // column must be below the length of the row's slot array, since this method does not grow
        // it. A new slot gets its layer set; a stale slot keeps its layer and has its position and
        // stamp refreshed.
        QueueItem slot = slots[layer][column];
        if (slot == null) {
            slot = new QueueItem();
            slot.reset();
            slot.layer = layer;
            slot.position = column;
            slot.level = stamp;
            slots[layer][column] = slot;
        } else {
            if (slot.level != stamp) {
                slot.reset();
                slot.position = column;
                slot.level = stamp;
            }
        }
        return slot;
    }

    /**
     * Creates a fresh slot for the given vertex.
     * @param v the vertex for which we want a slot
     */
    private QueueItem newSlotFor(Edge edge, Node2 v) {
        // The slot is not stored in slots, so it is reachable only through the caller's reference
        // and parent links. Its position and layer come from indexMap and v's vertex info, and its
        // cost and state are left as reset leaves them for the caller to set.
        QueueItem ret = new QueueItem();
        ret.reset();
        ret.vertex = v;
        ret.position = indexMap.get(v);
        ret.layer = evaluator.getVertexInfo(v).getDegree();
        ret.level = this.stamp;

        if (edge != null && tracking) {
            // transfer edge info into cost array
            ret.edgeInfo =
                (edge.source ==
                 v ? evaluator.getEdgeInfo(edge).getSourceConstraint()
                 : evaluator.getEdgeInfo(edge).getTargetConstraint());
        }
        return ret;
    }

    private static Object placeholderE() {
        return null;
    }

    private static Object placeholderF() {
        return null;
    }

    private static Object placeholderG() {
        return null;
    }

    private static Object placeholderH() {
        return null;
    }

    private static Object placeholderI() {
        return null;
    }

    private static EdgeVertexMapper evaluatorOf(RouteLayout layout) {
        // Yields null outside an insertItems call, because that method's finally block clears the
        // field.
        return layout.evaluator;
    }
}
