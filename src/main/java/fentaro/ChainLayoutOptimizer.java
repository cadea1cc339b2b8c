/*
 * Reorders the nodes inside each layer of a layered graph to lower a pair-counting cost, keeping
 * one linked list (chain) per layer plus per-node position and lock arrays. layoutNodes adds a
 * temporary helper node for each link that starts at a node, builds an OrderingFactory over
 * per-edge state arrays, and presorts the chains. It then runs optimize once from a traversal
 * order and again from random restarts until the round limit, the time limit or a zero cost stops
 * it, keeping the cheapest positions. optimize alternates runSweeps, which places layers outward
 * from a start layer, with computeTotalCost. Fields hold per-call scratch state that the finally
 * block clears after it removes the helpers.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * All working arrays and comparators live in instance fields that layoutNodes sets up and clears,
 * so one instance can serve only one layoutNodes call at a time.
 */
public final class ChainLayoutOptimizer implements SequenceLayouter {
    /**
     * Orientation states stored per edge in frontState and backState. The cost code tallies them
     * in counts[state + 2], which maps UNSET, DOWN, NONE and UP to slots 0, 1, 2 and 3; for
     * example UP (1) lands in counts[3].
     */
    static final byte DOWN = -1;
    static final byte NONE = 0;
    static final byte UP = 1;
    /**
     * UNSET is the one state the comparison code skips: an edge pair with either state UNSET keeps
     * its default order in countInversions, and forwardCost and backwardCost then count by
     * position alone.
     */
    static final byte UNSET = -2;
    /**
     * runSweeps and the placeFrom methods read mode: MODE_FIRST takes the neighbor mean from
     * estimateMean, MODE_SECOND the weighted median from estimatePos.
     */
    public static final byte MODE_FIRST = 0;
    public static final byte MODE_SECOND = 1;
    /**
     * These values match the orientation numbers runSweeps tests: 0 starts in the lower half of
     * the layers, 1 in the upper half, 2 anywhere.
     */
    private static final int START_LOWER_HALF = 0;
    private static final int START_UPPER_HALF = 1;
    private static final int START_ANYWHERE = 2;
    /**
     * Bits returned by the sweep passes: FLAG_A when a swapped pair had out-edges, FLAG_B when it
     * had in-edges, FLAG_C when any swap was made; FLAG_AB is the first two ORed. sweepAll repeats
     * passes while FLAG_C comes back.
     */
    private static final byte FLAG_AB = 3;
    private static final byte FLAG_A = 1;
    private static final byte FLAG_B = 2;
    private static final byte FLAG_C = 4;

    /**
     * When true, runSweeps follows each layer placement with an adjacent-swap pass and layoutNodes
     * ends with sweepAll.
     */
    public boolean polish = true;
    /**
     * In group mode the adjacent-swap passes in runSweeps and the placeFrom methods run only while
     * this is true.
     */
    private boolean flag = false;
    private byte mode = MODE_FIRST;
    /**
     * Milliseconds, as layoutNodes compares it against differences of System.currentTimeMillis;
     * the default allows ten seconds of restarts.
     */
    long timeLimit = 10000;
    /**
     * Upper bound on restart rounds after the first optimize call; each round calls optimize once
     * more.
     */
    public int iterationLimit = 50;
    /**
     * Orders nodes by their entry in weights; sortChain uses it to place a layer after its weights
     * are set.
     */
    private Comparator weightComparator;
    /**
     * leftOrder and rightOrder come from orderer.orderComparator(false/true) and sort in-edges and
     * out-edges respectively before the next layer is placed.
     */
    private Comparator leftOrder;
    private Comparator rightOrder;
    /**
     * Swap comparators that sweepAll and the placement passes apply to edge lists before
     * countInversions merges them.
     */
    private Comparator leftSwap;
    private Comparator rightSwap;
    /**
     * Copies of leftOrder and rightOrder that computeTotalCost applies to the whole graph, so
     * every cost is counted over the same edge order.
     */
    private Comparator initialLeft;
    private Comparator initialRight;
    /**
     * One float per node index; runSweeps writes placement estimates here, the restart rounds
     * write random values, and weightComparator reads them.
     */
    float[] weights;
    /**
     * Buffer for estimatePos, sized maxDegree + 2 so one slot per in- or out-edge of any node
     * fits.
     */
    private float[] scratchValues;
    /**
     * Sized to the node count after helpers are added, so any chain fits; sortChain and
     * restoreOrder use it as a scratch array indexed by position.
     */
    private Node2[] nodeBuffer;
    /**
     * Filled by constraints.fillRanges; a constrained node's weight w becomes w / maxWeight *
     * scales + offsets, which keeps it inside its own range.
     */
    private int[] offsets;
    private int[] scales;
    /**
     * Set only inside the try block of layoutNodes; reorderNodeEdges moves edges through it.
     */
    private LayoutGraph graph;
    /**
     * One list per layer in layer order; each cell's value is a node, and the swap passes exchange
     * values between cells instead of relinking cells.
     */
    private LinkedNodeList[] chains;
    /**
     * Per node index: the layer number (0 or more) for real nodes and -(layer + 1) for helper
     * nodes, so any negative entry marks a helper; a helper in layer 0 gets -1.
     */
    private int[] lockState;
    /**
     * Per node index: the node's place in its chain, from 0. Helpers start at -1. Every sort and
     * swap keeps this array in step with the chain order.
     */
    private int[] positions;
    /**
     * Group index per node, -1 for nodes outside any group; null when no grouping is in use.
     */
    int[] groups;
    /**
     * Per layer, the highest group index; runSweeps scales ungrouped weights by groupLimits + 1 so
     * they can spread across all group bands.
     */
    int[] groupLimits;
    Comparator groupComparator;
    /**
     * Looked up from the graph; when non-null it decides fixed adjacent pairs and the final chain
     * order, and groups are then never set up.
     */
    private LayerConstraintHandler constraints;
    /**
     * Per edge index, the orientation state seen from the edge's source (frontState) and from its
     * target (backState); presortChains reads frontState for out-edges and backState for in-edges.
     */
    private byte[] frontState;
    private byte[] backState;
    /**
     * Per edge index tie-break strengths paired with the states; a positive frontBias makes
     * forwardCost count every open edge before the closing one.
     */
    private int[] frontBias;
    private int[] backBias;
    /**
     * Sweep lists for computeTotalCost: scratchA holds edges opened from the right chain, scratchB
     * edges opened from the left chain, scratchC and scratchD link edges opened on the left and
     * right side.
     */
    private LinkedNodeList scratchA;
    private LinkedNodeList scratchB;
    private LinkedNodeList scratchC;
    private LinkedNodeList scratchD;
    /**
     * One detached list cell per edge index. A null value means the edge is not open in any
     * scratch list; a non-null value means one end was already met and the cell sits in a scratch
     * list.
     */
    private ListNode2[] slots;
    /**
     * Node data by node index, filled only in group mode; swap passes skip pairs where either
     * entry is null.
     */
    private NodeView[] nodeInfos;
    private SequenceGraph context;
    /**
     * Per-call tally of newly opened edges by state, shared by forwardCost and backwardCost and
     * reset at the start of each call.
     */
    final int[] counts = new int[4];

    private void disablePolish() {
        polish = false;
    }

    private boolean isPolish() {
        return polish;
    }

    private void setFlag(boolean value) {
        flag = value;
    }

    private boolean isFlag() {
        return flag;
    }

    /**
     * Accepts only MODE_FIRST and MODE_SECOND; any other value throws IllegalArgumentException and
     * leaves the mode unchanged.
     */
    private void setMode(byte value) {
        if (value == MODE_FIRST || value == MODE_SECOND) {
            mode = value;
            return;
        }
        throw new java.lang.IllegalArgumentException();
    }

    private byte getMode() {
        return mode;
    }

    private long getTimeLimit() {
        return timeLimit;
    }

    private int getIterationLimit() {
        return iterationLimit;
    }

    private void resetIterations() {
        // Lowers the round limit to 20, below the default of 50.
        iterationLimit = 20;
    }

    private void setTimeLimit(long value) {
        timeLimit = value;
    }

    /**
     * Builds the orderer from the top-down and bottom-up edge states.
     */
    private OrderingFactory buildPlan(final LayoutGraph g, final LayerList layerList, final EdgeVertexMapper edgeIndex, final int[] positions, final int[] scores) {
        // constructing the orderer with the top/down and bottom-up sequences
        frontState = new byte[g.edges.count];
        // Every array is sized by the edge count after the helper nodes have added their edges,
        // and is indexed by edge index.
        frontBias = new int[g.edges.count];
        backState = new byte[g.edges.count];
        backBias = new int[g.edges.count];
        // The factory receives the field arrays themselves, so the cost and sweep code read
        // whatever states it leaves in them.
        return OrderingFactory.fromGraph(g, layerList, edgeIndex, scores, positions, frontState, frontBias, backState, backBias);
    }

    /**
     * Like buildPlan, but performs a second pass for orienting partly-oriented edges.
     */
    private OrderingFactory buildPlanChecked(final LayoutGraph g, final LayerList layerList, final EdgeVertexMapper edgeIndex, final int[] positions, final int[] scores) {
        // constructing the orderer with the top/down and bottom-up sequences
        frontState = new byte[g.edges.count];
        frontBias = new int[g.edges.count];
        backState = new byte[g.edges.count];
        backBias = new int[g.edges.count];
        // Same setup as buildPlan; the loop below then adjusts states on edges that end at helper
        // nodes.
        OrderingFactory orderer = OrderingFactory.fromGraph(g, layerList, edgeIndex, scores, positions, frontState, frontBias, backState, backBias);

        // copying the orientation of edges into helper nodes onto their partner edges
        for (final EdgeCursor c = g.edges.cursor(); c.ok(); c.next()) {
            // Each edge is tried twice with the arrays swapped, so an orientation set on either
            // side of a link can be copied to the partner edge.
            final Edge e = c.current();
            tryFlipEdge(e, frontState, backState, scores);
            tryFlipEdge(e, backState, frontState, scores);
        }
        return orderer;
    }

    /**
     * Flips an edge if deemed as swappable.
     */
    private static void tryFlipEdge(final Edge e, final byte[] states, final byte[] opposite, final int[] scores) {
        // scores is lockState here, so a negative target score means the edge ends at a helper
        // node.
        final int ei = e.index();
        // Only UP or DOWN edges go further; NONE, UNSET and any other value leave all arrays
        // unchanged.
        if (Math.abs(states[ei]) != UP) return;
        if (scores[e.target.index()] < 0) {
            // The partner edge is taken from prevOut, or prevIn when prevOut is null; it is the
            // edge the code treats as leaving the same helper.
            final int pi = (e.prevOut == null ? e.prevIn : e.prevOut).index();
            // Nothing is copied when the partner already has an opposite state. For example, after
            // a first call with frontState UP, the second call with arrays swapped finds
            // frontState[pi] DOWN and returns.
            if (opposite[pi] != UNSET) return;
            // Worked case with states[ei] = UP: opposite[ei] becomes DOWN, opposite[pi] UP and
            // states[pi] DOWN, so both sides of the link carry mirrored orientations.
            opposite[ei] = (byte) -states[ei];
            opposite[pi] = states[ei];
            states[pi] = (byte) -states[ei];
        }
    }

    private void randomizeWeights(final Graph g, final ShuffleRandom rand) {
        // Each node gets a random int as a float weight; only the relative order matters to the
        // comparators.
        for (final NodeIterator c = g.nodes.cursor(); c.ok(); c.next())
            weights[c.node().index()] = rand.nextInt();
        // Both comparators receive this instance, so the edges are sorted by the weights just
        // written.
        g.sortEdges(new InEdgeWeightComparator(this), new OutEdgeWeightComparator(this));
    }

    private int computeTotalCost() {
        // The sweep passes leave edges sorted by the swap comparators; sorting again by the
        // initial comparators makes the count below independent of that.
        sortGraphEdges(graph, initialLeft, initialRight);
        int temp = 0;
        // Walks neighboring chain pairs from the last pair down; with fewer than two chains the
        // cost stays 0.
        for (int ci = chains.length - 1; ci > 0; ci--) {
            final LinkedNodeList leftChain = chains[ci - 1];
            final LinkedNodeList rightChain = chains[ci];
            ListNode2 n0 = leftChain.head;
            ListNode2 n1 = rightChain.head;
            // All four sweep lists start empty for each pair, so no open edge carries over from
            // one pair to the next.
            scratchA.clear();
            scratchB.clear();
            scratchC.clear();
            scratchD.clear();
            int temp2 = 0;
            // Left and right nodes are fed alternately, so each edge is opened at whichever end
            // comes first and closed at the other. Example: left [a,b], right [c,d], edges a-d and
            // b-c: a opens a-d, c opens b-c, b closes b-c while a-d is still open in scratchB,
            // adding 1; d closes a-d with nothing else open, so the pair costs 1.
            while (n0 != null && n1 != null) {
                temp2 += (forwardCost((Node2) n0.value, scratchA, scratchC, scratchB) + backwardCost((Node2) n1.value, scratchB, scratchD, scratchA));
                n0 = n0.next;
                n1 = n1.next;
            }
            // Once one chain runs out, the rest of the other chain is fed alone so its edges still
            // close.
            while (n0 != null) {
                temp2 += forwardCost((Node2) n0.value, scratchA, scratchC, scratchB);
                n0 = n0.next;
            }
            while (n1 != null) {
                temp2 += backwardCost((Node2) n1.value, scratchB, scratchD, scratchA);
                n1 = n1.next;
            }
            temp += temp2;
        }
        return temp;
    }

    /**
     * Same count as one iteration of computeTotalCost, for a single chain pair and without sorting
     * the edges first.
     */
    private int countPairCost(final LinkedNodeList leftChain, final LinkedNodeList rightChain) {
        ListNode2 n0 = leftChain.head;
        ListNode2 n1 = rightChain.head;
        scratchA.clear();
        scratchB.clear();
        scratchC.clear();
        scratchD.clear();
        int temp = 0;
        while (n0 != null && n1 != null) {
            temp += (forwardCost((Node2) n0.value, scratchA, scratchC, scratchB) + backwardCost((Node2) n1.value, scratchB, scratchD, scratchA));
            n0 = n0.next;
            n1 = n1.next;
        }
        while (n0 != null) {
            temp += forwardCost((Node2) n0.value, scratchA, scratchC, scratchB);
            n0 = n0.next;
        }
        while (n1 != null) {
            temp += backwardCost((Node2) n1.value, scratchB, scratchD, scratchA);
            n1 = n1.next;
        }
        return temp;
    }

    /**
     * Processes the out-edges of a left-chain node during the sweep. An edge whose slot is empty
     * is opened here; one whose slot is set was opened by backwardCost or by the link's far end
     * and is closed here, adding the open edges it passes to the cost.
     */
    private int forwardCost(final Node2 n0, final LinkedNodeList tempLeft, final LinkedNodeList edgesA, final LinkedNodeList edgesB) {
        int temp = 0;
        // i0 is compared with the source positions of still-open edges to decide which of them the
        // closing edge passes.
        final int i0 = positions[n0.index()];
        counts[3] = 0;
        counts[2] = 0;
        counts[1] = 0;
        counts[0] = 0;
        for (Edge e = n0.firstOut; e != null; e = e.nextOut) {
            final int ei = e.index();
            final ListNode2 e0 = slots[ei];
            // Null value: this is the first end of the edge the sweep has met.
            if (e0.value == null) {
                // The target is a helper, so the edge is part of a link; the partner edge's slot
                // is opened in edgesA and waits for the link's far node in this same chain.
                if (lockState[e.target.index()] < 0) {
                    final Edge t;
                    final ListNode2 te;
                    edgesA.addFirst(te = slots[(t = e.prevOut == null ? e.prevIn : e.prevOut).index()]);
                    te.value = t;
                } else {
                    // A plain edge passes every link opened on this side, one cost unit each, and
                    // is then opened in edgesB until its target in the right chain closes it.
                    temp += edgesA.size();
                    edgesB.addFirst(e0);
                    e0.value = e;
                }
                // Only edges opened in this call are tallied; the switch below subtracts those
                // with the same state as a closing edge.
                counts[frontState[ei] + 2]++;
            } else {
                // The slot is already set, so this end closes an edge opened earlier.
                if (lockState[e.target.index()] < 0) {
                    // The partner link edge was opened by the link's other node; closing it counts
                    // the cells that follow it in edgesA.
                    edgesA.unlink(e0);
                    e0.value = null;
                    for (ListNode2 e2 = e0.next; e2 != null; e2 = e2.next)
                        temp++;
                } else {
                    // Closes an edge opened by backwardCost from the right chain.
                    tempLeft.unlink(e0);
                    e0.value = null;
                    // With a positive bias every cell before the closing one counts, plus all
                    // edges opened on this side.
                    if (frontBias[ei] > 0) {
                        for (ListNode2 e2 = e0.prev; e2 != null; e2 = e2.prev)
                            temp++;
                        temp += edgesB.size();
                        temp += edgesA.size();
                    } else {
                        // Without bias, a cell before the closing one counts only when its source
                        // lies after n0 or, with a set state, its state ranks above es.
                        final byte es = frontState[ei];
                        for (ListNode2 e2 = e0.prev; e2 != null; e2 = e2.prev) {
                            final Edge e3 = (Edge) e2.value;
                            if (positions[e3.source.index()] > i0 || (es != UNSET && frontState[e3.index()] > es))
                                temp++;
                        }
                        // Edges opened earlier in this call are part of these sizes, hence the
                        // per-state subtraction that follows.
                        temp += edgesB.size();
                        temp += edgesA.size();
                        // Example: es = UP subtracts counts[3], the earlier-opened out-edges of n0
                        // that are also UP. UNSET matches no case and subtracts nothing.
                        switch (es) {
                            case DOWN: {
                                temp -= counts[1];
                                break;
                            }
                            case NONE: {
                                temp -= counts[2];
                                break;
                            }
                            case UP: {
                                temp -= counts[3];
                                break;
                            }
                        }
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Mirror of forwardCost for the in-edges of a right-chain node, using backState and backBias,
     * the edge's source to find helpers, and nextOut or nextIn for the partner edge.
     */
    private int backwardCost(final Node2 n0, final LinkedNodeList edgesA, final LinkedNodeList tempRight, final LinkedNodeList edgesB) {
        int temp = 0;
        final int i0 = positions[n0.index()];
        counts[3] = 0;
        counts[2] = 0;
        counts[1] = 0;
        counts[0] = 0;
        for (Edge e = n0.firstIn; e != null; e = e.nextIn) {
            final int ei = e.index();
            final ListNode2 e0 = slots[ei];
            // Null value: the edge is opened here, or, for a link, its partner edge is opened in
            // tempRight.
            if (e0.value == null) {
                if (lockState[e.source.index()] < 0) {
                    final Edge t;
                    final ListNode2 te;
                    tempRight.addFirst(te = slots[(t = e.nextOut == null ? e.nextIn : e.nextOut).index()]);
                    te.value = t;
                } else {
                    // A plain in-edge passes each open link on the right side, then waits in
                    // edgesB for its source in the left chain.
                    temp += tempRight.size();
                    edgesB.addFirst(e0);
                    e0.value = e;
                }
                // Tallies new in-edges by state, as forwardCost does for out-edges.
                counts[backState[ei] + 2]++;
            } else {
                // Link partner already opened from its other node: close it and count the cells
                // after it in tempRight.
                if (lockState[e.source.index()] < 0) {
                    tempRight.unlink(e0);
                    e0.value = null;
                    for (ListNode2 e2 = e0.next; e2 != null; e2 = e2.next)
                        temp++;
                } else {
                    // Closes an edge that forwardCost opened from the left chain.
                    edgesA.unlink(e0);
                    e0.value = null;
                    if (backBias[ei] > 0) {
                        for (ListNode2 e2 = e0.prev; e2 != null; e2 = e2.prev)
                            temp++;
                        temp += edgesB.size();
                        temp += tempRight.size();
                    } else {
                        final byte es = backState[ei];
                        // A cell before the closing one counts when its target lies after n0 or
                        // its state ranks above es.
                        for (ListNode2 e2 = e0.prev; e2 != null; e2 = e2.prev) {
                            final Edge e3 = (Edge) e2.value;
                            if (positions[e3.target.index()] > i0 || (es != UNSET && backState[e3.index()] > es))
                                temp++;
                        }
                        temp += edgesB.size();
                        temp += tempRight.size();
                        // Subtracts edges opened earlier in this call with the same state, as in
                        // forwardCost.
                        switch (es) {
                            case DOWN: {
                                temp -= counts[1];
                                break;
                            }
                            case NONE: {
                                temp -= counts[2];
                                break;
                            }
                            case UP: {
                                temp -= counts[3];
                                break;
                            }
                        }
                    }
                }
            }
        }
        return temp;
    }

    private byte sweepAll(final int[] positions) {
        byte state = NONE;
        int runs;
        // True for any non-empty chains array, so the branch below it runs only for an empty one.
        if (chains.length - 1 >= 0) {
            boolean flag = true;
            // runs starts at 20 and is pre-decremented, so at most 19 passes run.
            for (runs = 20; flag && --runs > 0; ) {
                flag = false;
                for (int i = 0; i <= chains.length - 1; i++) {
                    // Each chain's edges are sorted by the swap comparators first, since
                    // countInversions merges edge lists in that order.
                    sortChainEdges(chains[i], leftSwap, rightSwap);
                    final byte flagState;
                    // flag is overwritten for every chain, so whether another pass runs depends on
                    // the last chain of the pass; state still ORs the flags of all chains.
                    flag = ((flagState = sweepChain(chains[i], true, true, positions)) & FLAG_C) != 0;
                    state |= flagState;
                }
            }
        } else {
            boolean flag = true;
            for (runs = 20; flag && --runs > 0; ) {
                flag = false;
                for (int i = 0; i >= chains.length - 1; i--) {
                    sortChainEdges(chains[i], leftSwap, rightSwap);
                    final byte flagState;
                    flag = ((flagState = sweepChain(chains[i], true, true, positions)) & FLAG_C) != 0;
                    state |= flagState;
                }
            }
        }
        return state;
    }

    /**
     * Same pass loop as sweepAll but over chains 0 up to range.
     */
    private byte sweepRange(final int range, final int[] positions) {
        byte state = NONE;
        int runs;
        // For a non-negative range the chains 0 to range are swept.
        if (range >= 0) {
            boolean flag = true;
            for (runs = 20; flag && --runs > 0; ) {
                flag = false;
                for (int i = 0; i <= range; i++) {
                    sortChainEdges(chains[i], leftSwap, rightSwap);
                    final byte flagState;
                    flag = ((flagState = sweepChain(chains[i], true, true, positions)) & FLAG_C) != 0;
                    state |= flagState;
                }
            }
        } else {
            boolean flag = true;
            for (runs = 20; flag && --runs > 0; ) {
                flag = false;
                for (int i = 0; i >= range; i--) {
                    sortChainEdges(chains[i], leftSwap, rightSwap);
                    final byte flagState;
                    flag = ((flagState = sweepChain(chains[i], true, true, positions)) & FLAG_C) != 0;
                    state |= flagState;
                }
            }
        }
        return state;
    }

    /**
     * A head-to-tail pass over the chain followed by a tail-to-head pass.
     */
    private byte sweepChain(final LinkedNodeList chain, final boolean noLefts, final boolean noRights, final int[] scores) {
        // Despite its name, sweepChainBackward walks head to tail; sweepChainReverse then walks
        // tail to head over the order the first pass left.
        final byte forward = sweepChainBackward(chain, noLefts, noRights, scores);
        // The flags of both passes are ORed, so FLAG_C is set if either pass swapped.
        return (byte) (forward | sweepChainReverse(chain, noLefts, noRights, scores));
    }

    /**
     * Compares each adjacent pair from head to tail, swapping when the current order costs more
     * inversions, or on a tie when computeDeltaForward favors it. Because a swap moves the left
     * node one cell on, the same node can be carried several cells in one pass.
     */
    private byte sweepChainBackward(final LinkedNodeList chain, final boolean noLefts, final boolean noRights, final int[] scores) {
        boolean flagD = false;
        boolean flagB = false;
        boolean flagA = false;
        ListNode2 n0 = chain.head;
        // A chain of n nodes has n - 1 adjacent pairs; chains of size 0 or 1 do nothing.
        for (int i = 0; i < chain.size() - 1; i++) {
            final ListNode2 prev = n0;
            n0 = n0.next;
            final Node2 leftVertex = (Node2) prev.value;
            final Node2 rightVertex = (Node2) n0.value;
            // When constraints exist only they decide fixed pairs; group indices are consulted
            // only when constraints is null.
            if (this.constraints != null) {
                if (this.constraints.isFixedPair(leftVertex, rightVertex)) {
                    continue;
                }
            } else if (this.groups != null) {
                // Nodes from two different groups never swap. Example: groups 1 and 2 are skipped,
                // while -1 and 2 may swap because -1 means no group.
                final int lg = this.groups[leftVertex.index()];
                final int rg = this.groups[rightVertex.index()];
                if (lg >= 0 && rg >= 0 && lg != rg) {
                    continue;
                }
            }
            // In group mode a pair may swap only when both nodes have data, share one owner, and
            // neither has kind 12 or 13.
            if (this.context.options.groupMode) {
                if (this.nodeInfos[rightVertex.index()] == null || this.nodeInfos[leftVertex.index()] == null) {
                    continue;
                }
                if (this.nodeInfos[leftVertex.index()].owner() != this.nodeInfos[rightVertex.index()].owner()) {
                    continue;
                }
                // nodes of kind 12 and 13 keep their place
                final byte tl = this.nodeInfos[leftVertex.index()].kind();
                final byte tr = this.nodeInfos[rightVertex.index()].kind();
                if (tl == 12 || tl == 13) {
                    continue;
                }
                if (tr == 12 || tr == 13) {
                    continue;
                }
            }
            // lr is the cost with leftVertex first (the current order), rl the cost with
            // rightVertex first.
            int lr = 0;
            int rl = 0;
            // noLefts enables counting over in-edges, noRights over out-edges; with both on, the
            // two counts are summed.
            if (noLefts) {
                lr = this.countInversionsReverse(leftVertex, rightVertex, scores);
                // When only in-edges count and lr is 0, rl is left at 0, so the pair goes to the
                // tie-break below.
                if (noRights || lr > 0) {
                    rl = this.countInversionsReverse(rightVertex, leftVertex, scores);
                }
            }
            if (noRights) {
                lr += this.countInversions(leftVertex, rightVertex, scores);
                if (noLefts || lr > 0) {
                    rl += this.countInversions(rightVertex, leftVertex, scores);
                }
            }
            // The current order costs more, so the two nodes trade places.
            if (lr > rl) {
                flagD = true;
                // Scores are exchanged with the cell values, keeping the scores in step with the
                // chain order.
                final int t = scores[leftVertex.index()];
                scores[leftVertex.index()] = scores[rightVertex.index()];
                scores[rightVertex.index()] = t;
                // Only cell values move; the cells stay linked as before, so the loop cursor n0
                // now holds leftVertex and the next pair compares it with its new right neighbor.
                prev.value = rightVertex;
                n0.value = leftVertex;
                // The degree flags tell the caller that edge lists on the out or in side were
                // touched.
                flagA |= (leftVertex.outDegree > 0 || rightVertex.outDegree > 0);
                flagB |= (leftVertex.inDegree > 0 || rightVertex.inDegree > 0);
                // Both nodes get their edge lists repaired with the comparators of the enabled
                // sides; fromLeft is true for the node that was on the left.
                reorderNodeEdges(leftVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, true);
                reorderNodeEdges(rightVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, false);
            } else if ((lr == rl)) {
                // Tie on inversions: computeDeltaForward sums the signs of link partner positions;
                // the node whose partners lie further right should go right. Example: lr2 = 1 and
                // rl2 = 0 swaps.
                final int lr2 = computeDeltaForward(leftVertex, rightVertex, scores);
                final int rl2 = computeDeltaForward(rightVertex, leftVertex, scores);
                // With both sides enabled, an exact tie still swaps.
                if (rl2 < lr2 || (rl2 == lr2 && noLefts && noRights)) {
                    final int t = scores[leftVertex.index()];
                    scores[leftVertex.index()] = scores[rightVertex.index()];
                    scores[rightVertex.index()] = t;
                    prev.value = rightVertex;
                    n0.value = leftVertex;
                    flagA |= (leftVertex.outDegree > 0 || rightVertex.outDegree > 0);
                    flagB |= (leftVertex.inDegree > 0 || rightVertex.inDegree > 0);
                    reorderNodeEdges(leftVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, true);
                    reorderNodeEdges(rightVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, false);
                }
            }
        }
        return (byte)((flagD ? FLAG_C : NONE) | (flagB ? FLAG_B : NONE) | (flagA ? FLAG_A : NONE));
    }

    /**
     * Tail-to-head pass with the same rules as sweepChainBackward. Here rightVertex is the earlier
     * cell and leftVertex the later one, so rl is the cost of the current order and a swap happens
     * when rl exceeds lr.
     */
    private byte sweepChainReverse(final LinkedNodeList chain, final boolean noLefts, final boolean noRights, final int[] scores) {
        boolean flagD = false;
        boolean flagB = false;
        boolean flagA = false;
        // Starts at the tail; each step steps n0 back, so prev is the later cell of the pair.
        ListNode2 n0 = chain.tail;
        for (int i = chain.size() - 2; i >= 0; i--) {
            final ListNode2 prev = n0;
            n0 = n0.prev;
            final Node2 rightVertex = (Node2) n0.value;
            final Node2 leftVertex = (Node2) prev.value;
            // The constraint check takes the earlier node first, matching the argument order of
            // the forward pass.
            if (this.constraints != null) {
                if (this.constraints.isFixedPair(rightVertex, leftVertex)) {
                    continue;
                }
            } else if (this.groups != null) {
                final int rg = this.groups[rightVertex.index()];
                final int lg = this.groups[leftVertex.index()];
                if (rg >= 0 && lg >= 0 && rg != lg) {
                    continue;
                }
            }
            // Same group-mode filters as the forward pass: both nodes need data and one owner, and
            // kinds 12 and 13 stay in place.
            if (this.context.options.groupMode) {
                if (this.nodeInfos[leftVertex.index()] == null || this.nodeInfos[rightVertex.index()] == null) {
                    continue;
                }
                if (this.nodeInfos[leftVertex.index()].owner() != this.nodeInfos[rightVertex.index()].owner()) {
                    continue;
                }
                // nodes of kind 12 and 13 keep their place
                final byte tr = this.nodeInfos[rightVertex.index()].kind();
                final byte tl = this.nodeInfos[leftVertex.index()].kind();
                if (tr == 12 || tr == 13) {
                    continue;
                }
                if (tl == 12 || tl == 13) {
                    continue;
                }
            }
            // rl counts with rightVertex (the earlier node) first, which is the current order.
            int rl = 0;
            int lr = 0;
            if (noLefts) {
                rl = this.countInversionsReverse(rightVertex, leftVertex, scores);
                if (noRights || rl > 0) {
                    lr = this.countInversionsReverse(leftVertex, rightVertex, scores);
                }
            }
            if (noRights) {
                rl += this.countInversions(rightVertex, leftVertex, scores);
                if (noLefts || rl > 0) {
                    lr += this.countInversions(leftVertex, rightVertex, scores);
                }
            }
            // Cell values and scores are exchanged as in the forward pass, moving the later node
            // one cell toward the head.
            if (rl > lr) {
                flagD = true;
                final int t = scores[rightVertex.index()];
                scores[rightVertex.index()] = scores[leftVertex.index()];
                scores[leftVertex.index()] = t;
                prev.value = rightVertex;
                n0.value = leftVertex;
                flagA |= (rightVertex.outDegree > 0 || leftVertex.outDegree > 0);
                flagB |= (rightVertex.inDegree > 0 || leftVertex.inDegree > 0);
                reorderNodeEdges(rightVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, true);
                reorderNodeEdges(leftVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, false);
            } else if ((rl == lr)) {
                // On equal counts the later node moves forward when its link partners score lower
                // on the sign sum, or on an exact tie with both sides enabled.
                final int rl2 = computeDeltaForward(rightVertex, leftVertex, scores);
                final int lr2 = computeDeltaForward(leftVertex, rightVertex, scores);
                if (lr2 < rl2 || (lr2 == rl2 && noLefts && noRights)) {
                    final int t = scores[rightVertex.index()];
                    scores[rightVertex.index()] = scores[leftVertex.index()];
                    scores[leftVertex.index()] = t;
                    prev.value = rightVertex;
                    n0.value = leftVertex;
                    flagA |= (rightVertex.outDegree > 0 || leftVertex.outDegree > 0);
                    flagB |= (rightVertex.inDegree > 0 || leftVertex.inDegree > 0);
                    reorderNodeEdges(rightVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, true);
                    reorderNodeEdges(leftVertex, noLefts ? leftSwap : null, noRights ? rightSwap : null, false);
                }
            }
        }
        return (byte)((flagD ? FLAG_C : NONE) | (flagB ? FLAG_B : NONE) | (flagA ? FLAG_A : NONE));
    }

    /**
     * Moves edges of a swapped node until its first and last edges are in comparator order again.
     */
    private void reorderNodeEdges(final Node2 v, final Comparator leftComp, final Comparator rightComp, final boolean fromLeft) {
        // After a swap the first and last edges at v may compare out of order; each loop moves the
        // offending end edge through repositionEdge and rereads that end until the comparator puts
        // first before last.
        if (fromLeft) {
            // Only in-edges with leftComp, and only when there are at least two of them; a null
            // comparator disables that side.
            if (leftComp != null && v.inDegree > 1) {
                final Edge first = v.firstIn;
                for (Edge last = v.lastIn; leftComp.compare(first, last) > 0; last = v.lastIn) {
                    // The neighbor argument is nextOut when present, otherwise nextIn, with the
                    // integer flags chosen to match which one was used.
                    if (last.nextOut != null) this.graph.repositionEdge(last, last.nextOut, first, 1, 1);
                    else this.graph.repositionEdge(last, last.nextIn, first, 0, 1);
                }
            }
            // Out-edges are handled the same way with rightComp, passing prevOut or, when null,
            // prevIn.
            if (rightComp != null && v.outDegree > 1) {
                final Edge first = v.firstOut;
                for (Edge last = v.lastOut; rightComp.compare(first, last) > 0; last = v.lastOut) {
                    if (last.prevOut != null) this.graph.repositionEdge(last, first, last.prevOut, 1, 1);
                    else this.graph.repositionEdge(last, first, last.prevIn, 1, 0);
                }
            }
        } else {
            // For the node that came from the right, the first edge is the one moved while it
            // compares after the last.
            if (leftComp != null && v.inDegree > 1) {
                final Edge last = v.lastIn;
                for (Edge first = v.firstIn; leftComp.compare(first, last) > 0; first = v.firstIn) {
                    if (first.nextOut != null) this.graph.repositionEdge(first, first.nextOut, last, 1, 0);
                    else this.graph.repositionEdge(first, first.nextIn, last, 0, 0);
                }
            }
            // Out-edge counterpart for the node from the right, moving firstOut until order holds.
            if (rightComp != null && v.outDegree > 1) {
                final Edge last = v.lastOut;
                for (Edge first = v.firstOut; rightComp.compare(first, last) > 0; first = v.firstOut) {
                    if (first.prevOut != null) this.graph.repositionEdge(first, last, first.prevOut, 0, 1);
                    else this.graph.repositionEdge(first, last, first.prevIn, 0, 0);
                }
            }
        }
    }

    /**
     * Sums, over leftVertex's links, the sign of each partner's score minus leftVertex's score: +1
     * when the partner lies after it, -1 before, 0 level. Example: leftVertex at 2 with partners
     * at 5 and 0 gives 0.
     */
    private int computeDeltaForward(final Node2 leftVertex, final Node2 rightVertex, final int[] scores) {
        int temp = 0;
        final int leftScore = scores[leftVertex.index()];
        for (Edge e = leftVertex.firstIn; e != null; e = e.nextIn) {
            // Only in-edges from helpers take part; their partner is reached through nextOut, or
            // nextIn when nextOut is null.
            if (lockState[e.source.index()] < 0) {
                final Node2 t = e.nextOut == null ? e.nextIn.target : e.nextOut.target;
                // A link to the node it is being compared with is left out, since swapping the two
                // does not change which side that partner is on.
                if (t != rightVertex) {
                    final int distance2 = scores[t.index()] - leftScore;
                    temp += (distance2 > 0 ? 1 : (distance2 < 0 ? -1 : 0));
                }
            }
        }
        int temp2 = 0;
        final int leftScore2 = scores[leftVertex.index()];
        // Out-edges to helpers are handled the same way, reaching the partner's source through
        // prevOut or prevIn.
        for (Edge e = leftVertex.firstOut; e != null; e = e.nextOut) {
            if (lockState[e.target.index()] < 0) {
                final Node2 t = e.prevOut == null ? e.prevIn.source : e.prevOut.source;
                if (t != rightVertex) {
                    final int distance = scores[t.index()] - leftScore2;
                    temp2 += (distance > 0 ? 1 : (distance < 0 ? -1 : 0));
                }
            }
        }
        // Positive totals mean most partners lie after leftVertex.
        return temp + temp2;
    }

    /**
     * The in-edge half of computeDeltaForward on its own.
     */
    private int computeDeltaLeft(final Node2 leftVertex, final Node2 rightVertex, final int[] scores) {
        int temp = 0;
        final int leftScore = scores[leftVertex.index()];
        for (Edge e = leftVertex.firstIn; e != null; e = e.nextIn) {
            if (lockState[e.source.index()] < 0) {
                final Node2 t = e.nextOut == null ? e.nextIn.target : e.nextOut.target;
                if (t != rightVertex) {
                    final int distance2 = scores[t.index()] - leftScore;
                    temp += (distance2 > 0 ? 1 : (distance2 < 0 ? -1 : 0));
                }
            }
        }
        return temp;
    }

    /**
     * The out-edge half of computeDeltaForward on its own.
     */
    private int computeDeltaRight(final Node2 leftVertex, final Node2 rightVertex, final int[] scores) {
        int temp = 0;
        final int leftScore = scores[leftVertex.index()];
        for (Edge e = leftVertex.firstOut; e != null; e = e.nextOut) {
            if (lockState[e.target.index()] < 0) {
                final Node2 t = e.prevOut == null ? e.prevIn.source : e.prevOut.source;
                if (t != rightVertex) {
                    final int distance2 = scores[t.index()] - leftScore;
                    temp += (distance2 > 0 ? 1 : (distance2 < 0 ? -1 : 0));
                }
            }
        }
        return temp;
    }

    /**
     * Counts the pairs (left out-edge, right out-edge) in which the right edge's end comes first,
     * which is the inversion cost of placing left before right. It merges the two out-edge lists,
     * so both must already be sorted by the same comparator.
     */
    private int countInversions(final Node2 left, final Node2 right, final int[] positions) {
        int temp = 0;
        int simCost = 0;
        // Example with plain edges: left's targets at positions 1 and 4, right's at 2. 1 before 2
        // adds 0; 2 before 4 raises simCost to 1; right runs out and the trailing loop adds 1 for
        // the edge at 4, giving 1.
        Edge e0 = left.firstOut;
        Edge e1 = right.firstOut;
        while (e0 != null && e1 != null) {
            boolean leftSideFirst = true;
            // Three cases follow: left edge is a link, only the right edge is a link, or both are
            // plain edges into the next layer.
            if (lockState[e0.target.index()] < 0) {
                final Edge t0;
                final Node2 n0;
                // The far end of a link is found through the partner edge; a link joining left and
                // right themselves is skipped, as the swap cannot change it.
                if ((n0 = (t0 = e0.prevOut == null ? e0.prevIn : e0.prevOut).source) == right) {
                    e0 = e0.nextOut;
                    continue;
                }
                // nn0 tells whether left's link points back toward the start of the chain.
                final boolean nn0 = positions[n0.index()] < positions[left.index()];
                if (lockState[e1.target.index()] < 0) {
                    final Edge t2;
                    final Node2 n2;
                    if ((n2 = (t2 = e1.prevOut == null ? e1.prevIn : e1.prevOut).source) == left) {
                        e1 = e1.nextOut;
                        continue;
                    }
                    final boolean nn2 = positions[n2.index()] < positions[right.index()];
                    // Links pointing the same way are ordered by far-end position, the larger
                    // first; equal far ends fall to states and biases.
                    if (nn2 == nn0) {
                        final int distance = positions[n0.index()] - positions[n2.index()];
                        if (distance == 0) {
                            final int ei = t0.index();
                            final int e2 = frontState[ei];
                            final int ei2 = t2.index();
                            final int e3 = frontState[ei2];
                            // With both states set, the higher frontState goes first; equal states
                            // go by frontBias unless either bias is 0, and with either state UNSET
                            // left stays first.
                            if (e2 != UNSET && e3 != UNSET) {
                                if (e2 >= e3) {
                                    leftSideFirst = (e2 != e3 || frontBias[ei] == 0 || frontBias[ei2] == 0 || frontBias[ei] >= frontBias[ei2]);
                                } else {
                                    leftSideFirst = false;
                                }
                            }
                        } else {
                            leftSideFirst = (distance > 0);
                        }
                    } else {
                        // Links pointing opposite ways: the one pointing back comes first.
                        leftSideFirst = nn0;
                    }
                } else {
                    // A left link against a plain right edge: left goes first only when the link
                    // points back.
                    leftSideFirst = nn0;
                }
            } else if (lockState[e1.target.index()] < 0) {
                final Node2 n2;
                // Right edge is a link and left is plain: a link to left itself is skipped,
                // otherwise left goes first when the link's far end is not before left.
                if ((n2 = (e1.prevOut == null ? e1.prevIn.source : e1.prevOut.source)) == left) {
                    e1 = e1.nextOut;
                    continue;
                }
                leftSideFirst = (positions[n2.index()] >= positions[left.index()]);
            } else {
                // Both plain: the edge to the lower target position comes first.
                final int i2 = positions[e0.target.index()];
                final int i3 = positions[e1.target.index()];
                if (i2 == i3) {
                    // Same target: the lower backState goes first; equal states go by backBias,
                    // the smaller first unless either bias is 0.
                    final int leftState = backState[e0.index()];
                    final int rightState = backState[e1.index()];
                    if (leftState != UNSET && rightState != UNSET) {
                        if (leftState <= rightState) {
                            leftSideFirst = (leftState != rightState || backBias[e0.index()] == 0 || backBias[e1.index()] == 0 || backBias[e0.index()] <= backBias[e1.index()]);
                        } else {
                            leftSideFirst = false;
                        }
                    }
                } else {
                    leftSideFirst = (i2 < i3);
                }
            }
            // Placing a left edge adds one for every right edge already placed before it.
            if (leftSideFirst) {
                temp += simCost;
                e0 = e0.nextOut;
                continue;
            }
            // A right edge placed first raises the cost every later left edge will pay.
            e1 = e1.nextOut;
            ++simCost;
        }
        // Left edges left over once the right list runs out come after every right edge, so each
        // adds simCost, except links back to right, which the merge also skips.
        if (simCost > 0) {
            for (; e0 != null; e0 = e0.nextOut) {
                if (lockState[e0.target.index()] < 0) {
                    if ((e0.prevOut == null ? e0.prevIn.source : e0.prevOut.source) != right) temp += simCost;
                } else {
                    temp += simCost;
                }
            }
        }
        return temp;
    }

    /**
     * Mirror of countInversions over in-edges. It follows nextIn as the in-edge chain, as the
     * rest of this class does, and uses frontState and backState in swapped roles.
     */
    private int countInversionsReverse(final Node2 left, final Node2 right, final int[] positions) {
        // Swaps frontState and backState roles and walks in-edges by source position, otherwise
        // following the same three cases.
        int temp = 0;
        int simCost = 0;
        Edge e0 = left.firstIn;
        Edge e1 = right.firstIn;
        while (e0 != null && e1 != null) {
            boolean leftSideFirst = true;
            // A left in-edge from a helper is a link; its far end is the partner's target, found
            // via nextOut or nextIn.
            if (lockState[e0.source.index()] < 0) {
                final Edge t0;
                final Node2 n0;
                if ((n0 = (t0 = e0.nextOut == null ? e0.nextIn : e0.nextOut).target) == right) {
                    e0 = e0.nextIn;
                    continue;
                }
                final boolean nn0 = positions[n0.index()] < positions[left.index()];
                if (lockState[e1.source.index()] < 0) {
                    final Edge t2;
                    final Node2 n2;
                    if ((n2 = (t2 = e1.nextOut == null ? e1.nextIn : e1.nextOut).target) == left) {
                        e1 = e1.nextIn;
                        continue;
                    }
                    // As in countInversions, links pointing the same way are ordered by far-end
                    // position and equal ones by backState and backBias.
                    final boolean nn2 = positions[n2.index()] < positions[right.index()];
                    if (nn2 == nn0) {
                        final int distance = positions[n0.index()] - positions[n2.index()];
                        if (distance == 0) {
                            final int ei = t0.index();
                            final int e2 = backState[ei];
                            final int ei2 = t2.index();
                            final int e3 = backState[ei2];
                            if (e2 != UNSET && e3 != UNSET) {
                                if (e2 >= e3) {
                                    leftSideFirst = (e2 != e3 || backBias[ei] == 0 || backBias[ei2] == 0 || backBias[ei] >= backBias[ei2]);
                                } else {
                                    leftSideFirst = false;
                                }
                            }
                        } else {
                            leftSideFirst = (distance > 0);
                        }
                    } else {
                        leftSideFirst = nn0;
                    }
                } else {
                    leftSideFirst = nn0;
                }
            } else if (lockState[e1.source.index()] < 0) {
                // Right in-edge from a helper: skipped when its far end is left, otherwise left
                // goes first when that far end is not before left.
                final Node2 n2;
                if ((n2 = (e1.nextOut == null ? e1.nextIn.target : e1.nextOut.target)) == left) {
                    e1 = e1.nextIn;
                    continue;
                }
                leftSideFirst = (positions[n2.index()] >= positions[left.index()]);
            } else {
                // Plain in-edges compare source positions; equal ones fall back to frontState and
                // frontBias.
                final int i2 = positions[e0.source.index()];
                final int i3 = positions[e1.source.index()];
                if (i2 == i3) {
                    final int leftState = frontState[e0.index()];
                    final int rightState = frontState[e1.index()];
                    if (leftState != UNSET && rightState != UNSET) {
                        if (leftState <= rightState) {
                            leftSideFirst = (leftState != rightState || frontBias[e0.index()] == 0 || frontBias[e1.index()] == 0 || frontBias[e0.index()] <= frontBias[e1.index()]);
                        } else {
                            leftSideFirst = false;
                        }
                    }
                } else {
                    leftSideFirst = (i2 < i3);
                }
            }
            if (leftSideFirst) {
                temp += simCost;
                e0 = e0.nextIn;
                continue;
            }
            e1 = e1.nextIn;
            ++simCost;
        }
        // Remaining left in-edges each add simCost, except links back to right.
        if (simCost > 0) {
            for (; e0 != null; e0 = e0.nextIn) {
                if (lockState[e0.source.index()] < 0) {
                    if ((e0.nextOut == null ? e0.nextIn.target : e0.nextOut.target) != right) temp += simCost;
                } else {
                    temp += simCost;
                }
            }
        }
        return temp;
    }

    /**
     * Orders every layer of layoutGraph in place and stores the chains back into the layers.
     * Helper nodes added here are removed again in the finally block.
     */
    @Override
    public final void layoutNodes(final LayoutGraph layoutGraph, final LayerList layers, final EdgeVertexMapper data, final LayeringGraph edgeFactory) {
        // Both lookups come from layoutGraph; context is used without a null check, while
        // constraints may be null.
        context = (SequenceGraph) layoutGraph.lookup(LayoutKeys.SEQUENCE_GRAPH).get(layoutGraph);
        constraints = (LayerConstraintHandler) layoutGraph.lookup(LayoutKeys.CONSTRAINTS).get(layoutGraph);
        chains = new LinkedNodeList[layers.layerCount()];
        int maxDegree = 0;
        List createdNodes = new ArrayList<>();
        int linkTotal = 0;
        NodeIterator nodeIt = layoutGraph.nodes.cursor();
        while (nodeIt.ok()) {
            linkTotal += data.nodeData(nodeIt.node()).linkCount();
            nodeIt.next();
        }
        // Room for the original nodes plus helpers; halving linkTotal assumes each link is counted
        // at both of its end nodes, and one helper is made per link.
        lockState = new int[layoutGraph.nodes.count + linkTotal / 2];
        positions = new int[layoutGraph.nodes.count + linkTotal / 2];
        // nodeInfos is only filled in group mode; swap passes read it only then.
        if (context.options.groupMode) {
            nodeInfos = new NodeView[layoutGraph.nodes.count + linkTotal / 2];
            NodeIterator infoIt = layoutGraph.nodes.cursor();
            while (infoIt.ok()) {
                NodeView info = data.nodeData(infoIt.node());
                nodeInfos[infoIt.node().index()] = info;
                infoIt.next();
            }
        }
        // Each layer's nodes are appended to a new chain in their existing order, and positions
        // and lockState are set as they go.
        for (int layer = 0; layer < layers.layerCount(); layer++) {
            chains[layer] = new LinkedNodeList();
            int order = 0;
            for (ListNode2 cell = layers.getLayer(layer).nodeList().head; cell != null; cell = cell.next) {
                Node2 node = (Node2) cell.value;
                NodeView info;
                if ((info = data.nodeData(node)).linkCount() > 0) {
                    for (ListNode2 link = info.firstLink(); link != null; link = link.next) {
                        Edge edge = (Edge) link.value;
                        // Each link gets a helper node made at its source; the two edges built
                        // here join helper, node and the link's other end, in an orientation that
                        // depends on whether the link is reversed.
                        TileContext edgeData = data.edgeData(edge);
                        // a temporary helper node for each link starting at this node
                        if (edge.source == node) {
                            // Helpers are remembered so the finally block can remove them.
                            Node2 helper = layoutGraph.createNode();
                            createdNodes.add(helper);
                            int max;
                            if (edgeData.isReversed()) {
                                edgeFactory.addReversedEdge(helper, node, edge, false, true);
                                edgeFactory.addEdge(helper, edge.target, edge, false, true);
                                // maxDegree tracks the larger degree seen so far, at least 2 once
                                // a helper exists, for sizing scratchValues.
                                max = Math.max(maxDegree, edge.target.inDegree);
                            } else {
                                edgeFactory.addEdge(node, helper, edge, true, false);
                                edgeFactory.addReversedEdge(edge.target, helper, edge, true, false);
                                max = Math.max(maxDegree, edge.target.outDegree);
                            }
                            maxDegree = Math.max(2, max);
                            // Helpers start at position -1 and never enter a chain; lockState
                            // -(layer + 1) marks them as helpers of that layer.
                            positions[helper.index()] = -1;
                            lockState[helper.index()] = -(layer + 1);
                        }
                    }
                }
                // Degrees read here already include any helper edges just added to this node.
                maxDegree = Math.max(maxDegree, Math.max(node.inDegree, node.outDegree));
                chains[layer].append(node);
                // Real nodes get their chain index as position and their layer number as
                // lockState.
                positions[node.index()] = order;
                lockState[node.index()] = layer;
                order++;
            }
        }
        scratchA = new LinkedNodeList();
        scratchB = new LinkedNodeList();
        scratchC = new LinkedNodeList();
        scratchD = new LinkedNodeList();
        // The node count now includes helpers, so this buffer fits any chain and weights covers
        // every node index.
        nodeBuffer = new Node2[layoutGraph.nodes.count];
        weights = new float[layoutGraph.nodes.count];
        // The edge count includes helper edges, so every edge the cost code meets has a slot.
        slots = new ListNode2[layoutGraph.edges.count];
        LinkedNodeList cellSource = new LinkedNodeList();
        // a spare list cell for every edge
        for (int ei = layoutGraph.edges.count - 1; ei >= 0; ei--) {
            // Each slot is a cell inserted into a throwaway list and taken off again; later the
            // scratch lists link these cells in and out.
            slots[ei] = cellSource.insertValue(null);
            cellSource.removeHead();
        }
        scratchValues = new float[maxDegree + 2];
        weightComparator = new WeightComparator3(weights);
        // lockState is passed as the scores array, so tryFlipEdge sees helpers as negative scores.
        OrderingFactory orderer = buildPlanChecked(layoutGraph, layers, data, positions, lockState);
        // Presorting needs the states filled by the orderer, so it must follow buildPlanChecked.
        presortChains(layoutGraph, chains, positions);
        if (constraints != null) {
            scales = new int[layoutGraph.nodes.count];
            offsets = new int[layoutGraph.nodes.count];
            // With constraints, weight ranges are read into offsets and scales, and chains are put
            // into constraint order before any sweeps.
            constraints.init(layoutGraph, data, false);
            constraints.fillRanges(layoutGraph, offsets, scales);
            Comparator comparator = constraints.createComparator(chains, positions);
            for (int ci = 0; ci < chains.length; ci++) {
                sortChain(chains[ci], positions, comparator);
            }
        } else if (initGroups(layoutGraph, chains, data)) {
            // Groups are set up only when there are no constraints; chains are then sorted so
            // group members stay together.
            groupComparator = new GroupComparator(groups);
            for (int ci = 0; ci < chains.length; ci++) {
                sortChain(chains[ci], positions, groupComparator);
            }
        }
        graph = layoutGraph;
        try {
            leftOrder = orderer.orderComparator(false);
            rightOrder = orderer.orderComparator(true);
            rightSwap = orderer.swapComparator(true);
            leftSwap = orderer.swapComparator(false);
            // computeTotalCost always sorts by these initial comparators.
            initialLeft = leftOrder;
            initialRight = rightOrder;
            long start = System.currentTimeMillis();
            // The fixed seed makes the random choices repeat from run to run, though the time
            // limit can stop the rounds at different points.
            ShuffleRandom rand = new ShuffleRandom(666L);
            // The first ordering comes from a traversal without randomness; rand is null, so
            // positions are not cleared first.
            initialOrdering(layoutGraph, chains, positions, null);
            context.normalize(chains, positions);
            // best holds the positions of the cheapest ordering found, starting with the first
            // optimize result.
            int[] best = new int[positions.length];
            int cost = optimize(rand);
            copyArray(positions, best);
            // Restarts run only while time is left and the cost is above 0, since a zero cost
            // cannot improve.
            if (System.currentTimeMillis() - start < timeLimit && cost > 0) {
                for (int round = 0; round < iterationLimit && cost > 0 && System.currentTimeMillis() - start < timeLimit; round++) {
                    // two restarts from a random traversal, then two from random weights
                    if ((round & 3) < 2) {
                        // Rounds 0 and 1 of every four restart from a traversal with a random
                        // start node and random edge weights.
                        initialOrdering(layoutGraph, chains, positions, rand);
                    } else {
                        // Without groups or constraints every node gets a plain random weight in
                        // [0, 1).
                        if (groups == null && constraints == null) {
                            for (int n = 0; n < weights.length; n++) {
                                weights[n] = rand.nextFloat();
                            }
                        } else if (groups != null) {
                            for (int ci = 0; ci < chains.length; ci++) {
                                for (ListNode2 cell = chains[ci].head; cell != null; cell = cell.next) {
                                    int id = ((Node2) cell.value).index();
                                    int group;
                                    if ((group = groups[id]) < 0) {
                                        // Grouped nodes land in their own band: group g gets [2g +
                                        // 2, 2g + 3), while ungrouped nodes spread over [0,
                                        // 2(limit + 1)). Example: limit 2, group 1 falls in [4,
                                        // 5).
                                        weights[id] = rand.nextFloat() * (groupLimits[ci] + 1) * 2.0F;
                                    } else {
                                        weights[id] = rand.nextFloat() + (group + 1) * 2;
                                    }
                                }
                            }
                        } else {
                            for (int n = 0; n < weights.length; n++) {
                                // Constrained nodes draw inside their range: offsets up to offsets
                                // plus scales.
                                weights[n] = rand.nextFloat() * scales[n] + offsets[n];
                            }
                        }
                        for (int ci = 0; ci < chains.length; ci++) {
                            // Sorting by weightComparator turns the random weights into a new
                            // chain order and new positions.
                            sortChain(chains[ci], positions, weightComparator);
                        }
                    }
                    context.normalize(chains, positions);
                    int next;
                    // Only a strictly lower cost replaces best, so ties keep the earlier ordering.
                    if ((next = optimize(rand)) < cost) {
                        copyArray(positions, best);
                        cost = next;
                    }
                }
                // Puts the chains back into the cheapest ordering, since the last round may have
                // left a worse one.
                restoreOrder(best);
            }
            // A final polish runs on the best ordering; its result is not costed again.
            if (polish) {
                sweepAll(positions);
            }
        } finally {
            // The finally block runs even if the sweeps throw, so the chain order is made to
            // respect constraints or groups and the helpers are removed either way.
            if (constraints != null) {
                Comparator comparator = constraints.createComparator(chains, positions);
                for (int ci = 0; ci < chains.length; ci++) {
                    sortChain(chains[ci], positions, comparator);
                }
                constraints.dispose();
            } else if (groupComparator != null) {
                for (int ci = 0; ci < chains.length; ci++) {
                    sortChain(chains[ci], positions, groupComparator);
                }
            }
            // Every helper created above is removed from the graph.
            for (int n = 0; n < createdNodes.size(); n++) {
                layoutGraph.removeNode((Node2) createdNodes.get(n));
            }
            // Per-call state is cleared so the next call starts fresh.
            graph = null;
            positions = null;
            lockState = null;
            scratchC = null;
            scratchD = null;
            scratchA = null;
            scratchB = null;
            weights = null;
            slots = null;
            scratchValues = null;
            nodeBuffer = null;
            frontState = null;
            backState = null;
            weightComparator = null;
            frontBias = null;
            backBias = null;
            leftOrder = null;
            rightOrder = null;
            rightSwap = null;
            leftSwap = null;
            initialLeft = null;
            initialRight = null;
            groupComparator = null;
            groups = null;
        }
        // Only reached without an exception; each layer takes its chain as its new node order.
        if (chains != null) {
            for (int layer = 0; layer < layers.layerCount(); layer++) {
                layers.getLayer(layer).setNodes(chains[layer]);
            }
            context.finish(layers);
        }
        chains = null;
        context = null;
    }

    /**
     * Sorts the chains by the common orientation of the oriented edges at each node.
     */
    private void presortChains(final LayoutGraph g, final LinkedNodeList[] chains, final int[] positions) {
        final int[] tendency = new int[positions.length];
        NodeIterator nodeIt = g.nodes.cursor();
        while (nodeIt.ok()) {
            Node2 node = nodeIt.node();
            // 1 or -1 while all oriented edges agree, -3 once they disagree
            int direction = 0;
            // Only edges with state UP or DOWN change direction; NONE and UNSET are skipped, and
            // the loop stops once it reaches -3.
            EdgeCursor edgeIt = node.edges();
            while (edgeIt.ok() && direction > -3) {
                Edge edge;
                byte state;
                // An out-edge is read from frontState, an in-edge from backState.
                if ((state = (edge = edgeIt.current()).source == node ? frontState[edge.index()] : backState[edge.index()]) == DOWN) {
                    direction = direction == 1 ? -3 : -1;
                } else if (state == UP) {
                    direction = direction == -1 ? -3 : 1;
                }
                edgeIt.next();
            }
            // Worked case: UP, UP, DOWN gives 1, 1, -3 and a tendency of 0; all UP gives 1, all
            // DOWN -1.
            tendency[node.index()] = direction < -1 ? 0 : direction;
            nodeIt.next();
        }
        // tendency is indexed by node, sized like positions so helper indices fit.
        NodeStateComparator comparator = new NodeStateComparator(this, tendency);
        for (int ci = 0; ci < chains.length; ci++) {
            sortChain(chains[ci], positions, comparator);
        }
    }

    private boolean initGroups(final Graph g, final LinkedNodeList[] chains, final EdgeVertexMapper data) {
        // Every node starts outside any group (-1); only nodes with group data get an index.
        int[] nodeGroups = new int[g.nodes.count];
        for (int n = 0; n < nodeGroups.length; n++) {
            nodeGroups[n] = -1;
        }
        int grouped = 0;
        int maxGroup = -1;
        for (int ci = 0; ci < chains.length; ci++) {
            for (ListNode2 cell = chains[ci].head; cell != null; cell = cell.next) {
                Node2 node = (Node2) cell.value;
                GroupInfo info;
                if ((info = data.nodeData(node).groupInfo()) != null) {
                    grouped++;
                    int group = info.groupIndex;
                    nodeGroups[node.index()] = group;
                    maxGroup = Math.max(maxGroup, group);
                }
            }
        }
        // Grouping is only set up when some group index is above 0; if every grouped node is in
        // group 0, groups stays null.
        if (grouped > 0 && maxGroup > 0) {
            this.groups = nodeGroups;
            groupLimits = new int[chains.length];
            for (int ci = 0; ci < groupLimits.length; ci++) {
                // Every layer gets the same limit, the highest group index seen.
                groupLimits[ci] = maxGroup;
            }
            // In group mode the context receives the arrays and may use them to arrange the groups
            // per layer.
            if (context != null && context.options.groupMode) {
                context.prepareGroups(chains, nodeGroups, groupLimits);
            }
            return true;
        }
        this.groups = null;
        groupLimits = null;
        return false;
    }

    private void initialOrdering(final Graph g, final LinkedNodeList[] chains, final int[] positions, final ShuffleRandom rand) {
        // The default start node is the head of the first chain.
        Node2 start = null;
        ListNode2[] cells = new ListNode2[g.nodes.count];
        int[] layerOf = new int[g.nodes.count];
        for (int ci = 0; ci < chains.length; ci++) {
            LinkedNodeList chain = chains[ci];
            if (start == null) {
                start = (Node2) chain.head.value;
            }
            for (ListNode2 cell = chain.head; cell != null; cell = cell.next) {
                Node2 node = (Node2) cell.value;
                cells[node.index()] = cell;
                // layerOf stores the layer plus one, so 0 marks nodes in no chain, such as
                // helpers.
                layerOf[node.index()] = ci + 1;
            }
        }
        if (rand != null) {
            // start the traversal at a random node
            int skip = rand.nextInt(g.nodes.count);
            // Steps through the node cursor rand-many times to pick a random start node.
            NodeIterator nodeIt = g.nodes.cursor();
            while (nodeIt.ok()) {
                Node2 node = nodeIt.node();
                if (skip == 0) {
                    start = node;
                    break;
                }
                nodeIt.next();
                skip--;
            }
            // Random edge weights and cleared positions make each random restart take a different
            // traversal.
            randomizeWeights(g, rand);
            Arrays.fill(positions, 0);
        }
        // Edges are sorted by their states before the traversal, in-edges by backState and
        // out-edges by frontState.
        g.sortEdges(new EdgeStateComparator(backState), new EdgeStateComparator(frontState));
        // The traversal receives the chains and cell lookups; it is undirected and visits every
        // node, including those not reachable from start.
        GraphTraversal traversal = new LayerOrderTraversal(this, cells, layerOf, chains);
        traversal.directed = false;
        traversal.visitAllNodes = true;
        traversal.traverseFrom(g, start);
        // With constraints or groups the traversal order is re-sorted to respect them; otherwise
        // positions are renumbered from the chain order.
        if (constraints != null) {
            Comparator comparator = constraints.createComparator(chains, positions);
            for (int ci = 0; ci < chains.length; ci++) {
                sortChain(chains[ci], positions, comparator);
            }
            return;
        }
        if (groupComparator != null) {
            for (int ci = 0; ci < chains.length; ci++) {
                sortChain(chains[ci], positions, groupComparator);
            }
            return;
        }
        for (int ci = 0; ci < chains.length; ci++) {
            assignIndices(chains[ci], positions);
        }
    }

    /**
     * Repeats sweeps from alternating start halves until they stop improving, keeping the best ordering.
     */
    private int optimize(final ShuffleRandom rand) {
        // Called once at the start of each optimize call.
        AbortHandler.check();
        boolean improved = false;
        int best = Integer.MAX_VALUE;
        int last = Integer.MAX_VALUE;
        int[] bestPositions = new int[positions.length];
        // The first run starts from the lower or upper half at random; later runs alternate
        // halves.
        int orientation = rand.nextInt(2);
        int ties = 0;
        int worse = 0;
        // Stops after two worse runs, six ties, or a zero cost; each run counts as only one of
        // these.
        while (worse < 2 && ties < 6 && best > 0) {
            last = runSweeps(orientation, rand);
            if (last < best) {
                best = last;
                improved = true;
                copyArray(positions, bestPositions);
            } else if (last > best) {
                worse++;
            } else {
                ties++;
            }
            orientation = (orientation + 1) % 2;
        }
        // Example: runs costing 5, 4, 6, 7 stop on the second worse run; the positions after cost
        // 4 were saved and are put back since the last run cost more.
        if (improved && last > best) {
            restoreOrder(bestPositions);
        }
        return best;
    }

    private static void sortChainEdges(final LinkedNodeList chain, final Comparator leftOrder, final Comparator rightOrder) {
        // With both comparators null there is nothing to sort.
        if (leftOrder == null && rightOrder == null) {
            return;
        }
        for (ListNode2 n0 = chain.head; n0 != null; n0 = n0.next) {
            final Node2 anyNode = (Node2) n0.value;
            if (leftOrder != null) {
                anyNode.sortInEdges(leftOrder);
            }
            if (rightOrder != null) {
                anyNode.sortOutEdges(rightOrder);
            }
        }
    }

    /**
     * Sorts edges of the whole graph rather than one chain; a null comparator leaves that side as
     * it is.
     */
    private static void sortGraphEdges(final Graph g, final Comparator leftOrder, final Comparator rightOrder) {
        if (leftOrder == null && rightOrder == null) {
            return;
        }
        g.sortEdges(leftOrder, rightOrder);
    }

    /**
     * Picks a start layer, places each layer toward the first from the layer after it, then each
     * layer toward the last from the layer before it, and returns the total cost. The start layer
     * itself keeps its order.
     */
    private int runSweeps(final int orientation, final Random randomGen) {
        int pos = 0;
        // Example with 5 layers: orientation 0 gives (0..4)/2, so 0 to 2; orientation 1 gives (r +
        // 5)/2, so 2 to 4; any other value keeps 0.
        if (orientation == 0) {
            pos = randomGen.nextInt(chains.length) / 2;
        } else if (orientation == 1) {
            pos = (randomGen.nextInt(chains.length) + chains.length) / 2;
        } else if (orientation == 2) {
            pos = randomGen.nextInt(chains.length);
        }
        context.setStartLayer(pos);
        // Layer i is placed from layer i + 1; forward=true makes the estimates use out-edges.
        for (int i = pos - 1; i >= 0; --i) {
            final LinkedNodeList leftChain = chains[i + 1];
            final LinkedNodeList rightChain = chains[i];
            final int m0 = leftChain.size();
            final int m2 = rightChain.size();
            float maxWeight = 1.0f;
            ListNode2 n0 = rightChain.head;
            while (n0 != null) {
                final Node2 ib = (Node2) n0.value;
                final int ia = ib.index();
                switch (this.mode) {
                    case MODE_FIRST: {
                        // The estimate is the neighbor position of the node's edges, mean or
                        // weighted median, in the neighbor layer's numbering.
                        this.weights[ia] = this.estimateMean(ib, m2, true, m0, positions);
                        break;
                    }
                    case MODE_SECOND: {
                        this.weights[ia] = this.estimatePos(ib, m2, true, m0, positions);
                        break;
                    }
                }
                // A small share of the current position breaks ties toward the present order;
                // example m0 = 10, position 3 adds 0.0015.
                this.weights[ia] += positions[ia] / (float)(200 * m0);
                if (this.groups != null) {
                    final int g = this.groups[ia];
                    if (g < 0) {
                        // Ungrouped weights stretch across all group bands; grouped nodes shift by
                        // (g + 1) * 2(m0 + 1), so higher groups sort after lower ones.
                        this.weights[ia] = 2.0f * this.weights[ia] * (this.groupLimits[i] + 1);
                    } else {
                        this.weights[ia] += ((g + 1) * (2 * (m0 + 1)));
                    }
                }
                // maxWeight starts at 1, so the constraint scaling below never divides by less
                // than 1.
                if (maxWeight < this.weights[ia]) {
                    maxWeight = this.weights[ia];
                }
                n0 = n0.next;
            }
            if (this.constraints != null) {
                n0 = rightChain.head;
                while (n0 != null) {
                    final int ia2 = ((Node2) n0.value).index();
                    // Normalising by maxWeight then mapping through scales and offsets keeps each
                    // constrained node inside its range.
                    this.weights[ia2] = this.weights[ia2] / maxWeight * this.scales[ia2] + this.offsets[ia2];
                    n0 = n0.next;
                }
            }
            // In group mode the context orders the layer from the weights; otherwise a plain
            // weight sort does.
            if (this.context.options.groupMode) {
                this.context.orderLayer(rightChain, i, this.weights, positions, false);
            } else {
                this.sortChain(rightChain, positions, this.weightComparator);
            }
            // The swap pass here checks only out-edges toward the layer already placed, then the
            // neighbor's in-edges are sorted again for the next step.
            if (this.polish && (!this.context.options.groupMode || this.flag)) {
                sortChainEdges(rightChain, null, this.rightSwap);
                this.sweepChain(rightChain, false, true, positions);
                sortChainEdges(leftChain, this.leftOrder, null);
            }
        }
        // Layer i is placed from layer i - 1 using in-edges, with the in-edge side polished.
        for (int i = pos + 1; i < this.chains.length; ++i) {
            final LinkedNodeList leftChain = chains[i - 1];
            final LinkedNodeList rightChain = chains[i];
            final int m0 = leftChain.size();
            final int m2 = rightChain.size();
            float maxWeight = 1.0f;
            ListNode2 n0 = rightChain.head;
            while (n0 != null) {
                final Node2 ib = (Node2) n0.value;
                final int ia = ib.index();
                switch (this.mode) {
                    case MODE_FIRST: {
                        this.weights[ia] = this.estimateMean(ib, m2, false, m0, positions);
                        break;
                    }
                    case MODE_SECOND: {
                        this.weights[ia] = this.estimatePos(ib, m2, false, m0, positions);
                        break;
                    }
                }
                this.weights[ia] += positions[ia] / (float)(200 * m0);
                if (this.groups != null) {
                    final int g = this.groups[ia];
                    if (g < 0) {
                        this.weights[ia] = 2.0f * this.weights[ia] * (this.groupLimits[i] + 1);
                    } else {
                        this.weights[ia] += ((g + 1) * (2 * (m0 + 1)));
                    }
                }
                if (maxWeight < this.weights[ia]) {
                    maxWeight = this.weights[ia];
                }
                n0 = n0.next;
            }
            if (this.constraints != null) {
                n0 = rightChain.head;
                while (n0 != null) {
                    final int ia2 = ((Node2) n0.value).index();
                    this.weights[ia2] = this.weights[ia2] / maxWeight * this.scales[ia2] + this.offsets[ia2];
                    n0 = n0.next;
                }
            }
            if (this.context.options.groupMode) {
                this.context.orderLayer(rightChain, i, this.weights, positions, true);
            } else {
                this.sortChain(rightChain, positions, this.weightComparator);
            }
            if (this.polish && (!this.context.options.groupMode || this.flag)) {
                sortChainEdges(rightChain, this.leftSwap, null);
                this.sweepChain(rightChain, true, false, positions);
                sortChainEdges(leftChain, null, this.rightOrder);
            }
        }
        // A full sweepAll closes the run when polishing is on.
        if (this.polish && (!this.context.options.groupMode || this.flag)) {
            sweepAll(positions);
        }
        // The returned cost is the value optimize compares between runs.
        return computeTotalCost();
    }

    /**
     * One step of the upward pass of runSweeps for layer ci, placed from layer ci - 1 using
     * in-edges and the positions in orderIndices.
     */
    private void placeFromPrevious(final LinkedNodeList[] chains, final int ci, final int[] orderIndices) {
        final LinkedNodeList leftChain = chains[ci - 1];
        final LinkedNodeList rightChain = chains[ci];
        final int m0 = leftChain.size();
        final int m2 = rightChain.size();
        float maxWeight = 1.0f;
        ListNode2 n0 = rightChain.head;
        while (n0 != null) {
            final Node2 ib = (Node2) n0.value;
            final int ia = ib.index();
            switch (this.mode) {
                case MODE_FIRST: {
                    this.weights[ia] = this.estimateMean(ib, m2, false, m0, orderIndices);
                    break;
                }
                case MODE_SECOND: {
                    this.weights[ia] = this.estimatePos(ib, m2, false, m0, orderIndices);
                    break;
                }
            }
            this.weights[ia] += orderIndices[ia] / (float)(200 * m0);
            if (this.groups != null) {
                final int g = this.groups[ia];
                if (g < 0) {
                    this.weights[ia] = 2.0f * this.weights[ia] * (this.groupLimits[ci] + 1);
                } else {
                    this.weights[ia] += ((g + 1) * (2 * (m0 + 1)));
                }
            }
            if (maxWeight < this.weights[ia]) {
                maxWeight = this.weights[ia];
            }
            n0 = n0.next;
        }
        if (this.constraints != null) {
            n0 = rightChain.head;
            while (n0 != null) {
                final int ia2 = ((Node2) n0.value).index();
                this.weights[ia2] = this.weights[ia2] / maxWeight * this.scales[ia2] + this.offsets[ia2];
                n0 = n0.next;
            }
        }
        if (this.context.options.groupMode) {
            this.context.orderLayer(rightChain, ci, this.weights, orderIndices, true);
        } else {
            this.sortChain(rightChain, orderIndices, this.weightComparator);
        }
        if (this.polish && (!this.context.options.groupMode || this.flag)) {
            sortChainEdges(rightChain, this.leftSwap, null);
            this.sweepChain(rightChain, true, false, orderIndices);
            sortChainEdges(leftChain, null, this.rightOrder);
        }
    }

    /**
     * One step of the downward pass of runSweeps for layer ci, placed from layer ci + 1 using
     * out-edges.
     */
    private void placeFromNext(final LinkedNodeList[] chains, final int ci, final int[] orderIndices) {
        final LinkedNodeList leftChain = chains[ci + 1];
        final LinkedNodeList rightChain = chains[ci];
        final int m0 = leftChain.size();
        final int m2 = rightChain.size();
        float maxWeight = 1.0f;
        ListNode2 n0 = rightChain.head;
        while (n0 != null) {
            final Node2 ib = (Node2) n0.value;
            final int ia = ib.index();
            switch (this.mode) {
                case MODE_FIRST: {
                    this.weights[ia] = this.estimateMean(ib, m2, true, m0, orderIndices);
                    break;
                }
                case MODE_SECOND: {
                    this.weights[ia] = this.estimatePos(ib, m2, true, m0, orderIndices);
                    break;
                }
            }
            this.weights[ia] += orderIndices[ia] / (float)(200 * m0);
            if (this.groups != null) {
                final int g = this.groups[ia];
                if (g < 0) {
                    this.weights[ia] = 2.0f * this.weights[ia] * (this.groupLimits[ci] + 1);
                } else {
                    this.weights[ia] += ((g + 1) * (2 * (m0 + 1)));
                }
            }
            if (maxWeight < this.weights[ia]) {
                maxWeight = this.weights[ia];
            }
            n0 = n0.next;
        }
        if (this.constraints != null) {
            n0 = rightChain.head;
            while (n0 != null) {
                final int ia2 = ((Node2) n0.value).index();
                this.weights[ia2] = this.weights[ia2] / maxWeight * this.scales[ia2] + this.offsets[ia2];
                n0 = n0.next;
            }
        }
        if (this.context.options.groupMode) {
            this.context.orderLayer(rightChain, ci, this.weights, orderIndices, false);
        } else {
            this.sortChain(rightChain, orderIndices, this.weightComparator);
        }
        if (this.polish && (!this.context.options.groupMode || this.flag)) {
            sortChainEdges(rightChain, null, this.rightSwap);
            this.sweepChain(rightChain, false, true, orderIndices);
            sortChainEdges(leftChain, this.leftOrder, null);
        }
    }

    /**
     * Weighted median of the neighbor positions of b's edges, each shifted by 0.3 for UP or DOWN
     * and by 0.01 per bias unit.
     */
    private float estimatePos(final Node2 b, final int bn, final boolean forward, final int fn, final int[] positions) {
        int en = 0;
        if (forward) {
            // Out-edges read the target position directly; helper targets are not treated
            // differently here.
            for (Edge e = b.firstOut; e != null; e = e.nextOut, ++en) {
                float pos = positions[e.target.index()];
                if (this.backState != null) {
                    switch (this.backState[e.index()]) {
                        case NONE: {
                            break;
                        }
                        case DOWN: {
                            pos -= 0.3f;
                            break;
                        }
                        case UP: {
                            pos += 0.3f;
                            break;
                        }
                    }
                    pos += 0.01f * this.backBias[e.index()];
                }
                this.scratchValues[en] = pos;
            }
        } else {
            for (Edge e = b.firstIn; e != null; e = e.nextIn, ++en) {
                // In-edges from helpers use the link's far end, found via nextOut or nextIn; plain
                // in-edges use the source position.
                if (lockState[e.source.index()] < 0) {
                    float pos = positions[(e.nextOut == null ? e.nextIn.target : e.nextOut.target).index()];
                    if (this.frontState != null) {
                        switch (this.frontState[e.index()]) {
                            case NONE: {
                                break;
                            }
                            case DOWN: {
                                pos -= 0.3f;
                                break;
                            }
                            case UP: {
                                pos += 0.3f;
                                break;
                            }
                        }
                        pos += 0.01f * this.frontBias[e.index()];
                    }
                    this.scratchValues[en] = pos;
                } else {
                    float pos = positions[e.source.index()];
                    if (this.frontState != null) {
                        switch (this.frontState[e.index()]) {
                            case NONE: {
                                break;
                            }
                            case DOWN: {
                                pos -= 0.3f;
                                break;
                            }
                            case UP: {
                                pos += 0.3f;
                                break;
                            }
                        }
                        pos += 0.01f * this.frontBias[e.index()];
                    }
                    this.scratchValues[en] = pos;
                }
            }
        }
        // Without edges the node keeps its relative place, scaled to the other layer. Example: bn
        // = 5, fn = 9, position 2 gives 8 * 2 / 4 = 4.
        if (en == 0) {
            return (fn - 1) * positions[b.index()] / (float)(bn-1);
        }
        // Only the first en values are sorted; the rest of the buffer holds older data.
        Arrays.sort(this.scratchValues, 0, en);
        final int m2 = en >> 1;
        if (en % 2 == 1) {
            return this.scratchValues[m2];
        }
        // Two values give their average.
        if (en == 2) {
            return 0.5f * (this.scratchValues[0] + this.scratchValues[1]);
        }
        // For an even count above two, the middle pair is weighted toward the tighter half.
        // Example: 0, 1, 2, 10 gives spreads 1 and 8 and (1*8 + 2*1) / 9, about 1.11.
        final float spread0 = this.scratchValues[m2 - 1] - this.scratchValues[0];
        final float spread2 = this.scratchValues[en - 1] - this.scratchValues[m2];
        // Both halves flat: plain average of the middle pair, avoiding a zero divisor.
        if (spread0 == 0.0f && spread2 == 0.0f) {
            return 0.5f * (this.scratchValues[m2 - 1] + this.scratchValues[m2]);
        }
        return (this.scratchValues[m2 - 1] * spread2 + this.scratchValues[m2] * spread0) / (spread0 + spread2);
    }

    /**
     * Mean of the neighbor positions of b's edges on the chosen side, each shifted by state and
     * bias; links use the far node's own-layer position scaled to the neighbor layer.
     */
    private float estimateMean(final Node2 b, final int bn, final boolean forward, final int fn, final int[] positions) {
        float pos = 0.0f;
        final int top = forward ? b.outDegree : b.inDegree;
        // top is the degree on the chosen side; with no such edges the node keeps its scaled
        // relative place.
        if (top == 0) {
            return (fn - 1) * positions[b.index()] / (float)(bn - 1);
        }
        if (forward) {
            for (Edge e = b.firstOut; e != null; e = e.nextOut) {
                if (lockState[e.target.index()] < 0) {
                    // For a link the far node lies in b's own layer, so its position is scaled
                    // from bn to fn places. The offsets on the partner edge use the opposite signs
                    // to those on plain edges.
                    final Edge t = e.prevOut == null ? e.prevIn : e.prevOut;
                    pos += (fn - 1) * positions[t.source.index()] / (float)(bn-1);
                    if (frontState != null) {
                        switch (frontState[t.index()]) {
                            case NONE: {
                                break;
                            }
                            case DOWN: {
                                pos += 0.3f;
                                break;
                            }
                            case UP: {
                                pos -= 0.3f;
                                break;
                            }
                        }
                        pos -= 0.01f * frontBias[t.index()];
                    }
                } else {
                    // Plain out-edges use the target position with backState offsets.
                    pos += positions[e.target.index()];
                    if (backState != null) {
                        switch (backState[e.index()]) {
                            case NONE: {
                                break;
                            }
                            case DOWN: {
                                pos -= 0.3f;
                                break;
                            }
                            case UP: {
                                pos += 0.3f;
                                break;
                            }
                        }
                        pos += 0.01f * backBias[e.index()];
                    }
                }
            }
        } else {
            for (Edge e = b.firstIn; e != null; e = e.nextIn) {
                // In-edges mirror the out-edge case: links read the partner's target, scaled, and
                // backState with flipped signs; plain edges read the source with frontState.
                if (lockState[e.source.index()] < 0) {
                    final Edge t = e.nextOut == null ? e.nextIn : e.nextOut;
                    pos += (fn - 1) * positions[t.target.index()] / (float)(bn-1);
                    if (backState != null) {
                        switch (backState[t.index()]) {
                            case NONE: {
                                break;
                            }
                            case DOWN: {
                                pos += 0.3f;
                                break;
                            }
                            case UP: {
                                pos -= 0.3f;
                                break;
                            }
                        }
                        pos -= 0.01f * backBias[t.index()];
                    }
                } else {
                    pos += positions[e.source.index()];
                    if (frontState != null) {
                        switch (frontState[e.index()]) {
                            case NONE: {
                                break;
                            }
                            case DOWN: {
                                pos -= 0.3f;
                                break;
                            }
                            case UP: {
                                pos += 0.3f;
                                break;
                            }
                        }
                        pos += 0.01f * frontBias[e.index()];
                    }
                }
            }
        }
        // Example: two plain edges to positions 2 and 6 with state NONE and bias 0 give 4.
        return pos / top;
    }

    /**
     * Renumbers the chain 0, 1, 2 and so on in list order.
     */
    private static void assignIndices(final LinkedNodeList chain, final int[] ou) {
        int index = 0;
        for (ListNode2 n0 = chain.head; n0 != null; n0 = n0.next) {
            ou[((Node2) n0.value).index()] = index++;
        }
    }

    private static void copyArray(final int[] i0, final int[] i1) {
        // Copies the whole source; the target must be at least as long.
        System.arraycopy(i0, 0, i1, 0, i0.length);
    }

    private final void restoreOrder(final int[] scores) {
        // positions becomes the saved array, then each chain is refilled so that cell k holds the
        // node whose position is k; this needs positions to be a permutation of 0 to size - 1 in
        // each chain.
        copyArray(scores, positions);
        for (int ci = 0; ci < chains.length; ++ci) {
            final LinkedNodeList chain = chains[ci];
            final int[] state = positions;
            for (ListNode2 n0 = chain.head; n0 != null; n0 = n0.next) {
                final Node2 n2 = (Node2) n0.value;
                nodeBuffer[state[n2.index()]] = n2;
            }
            int temp = 0;
            for (ListNode2 n3 = chain.head; n3 != null; n3 = n3.next) {
                n3.value = nodeBuffer[temp];
                ++temp;
            }
        }
    }

    /**
     * Rebuilds one chain so cell k holds the node whose entry in orderIndices is k, without
     * changing orderIndices.
     */
    private final void restoreChain(final LinkedNodeList chain, final int[] orderIndices) {
        for (ListNode2 n0 = chain.head; n0 != null; n0 = n0.next) {
            final Node2 n2 = (Node2) n0.value;
            nodeBuffer[orderIndices[n2.index()]] = n2;
        }
        int temp = 0;
        for (ListNode2 n0 = chain.head; n0 != null; n0 = n0.next) {
            n0.value = nodeBuffer[temp];
            ++temp;
        }
    }

    /**
     * Sorts the chain's nodes by cmp through nodeBuffer and writes back both the new cell values
     * and the matching indices into scores.
     */
    private final void sortChain(final LinkedNodeList chain, final int[] scores, final Comparator cmp) {
        int i = 0;
        ListNode2 n0 = chain.head;
        while (n0 != null) {
            nodeBuffer[i] = (Node2) n0.value;
            n0 = n0.next;
            ++i;
        }
        // Only the first chain.size() slots are sorted, so older buffer contents past that point
        // do not matter.
        Comparisons.sort(nodeBuffer, 0, chain.size(), cmp);
        i = 0;
        n0 = chain.head;
        while (n0 != null) {
            final Node2 n2 = nodeBuffer[i];
            n0.value = n2;
            // scores is rewritten from 0 in the new order, keeping positions in step with the
            // chain.
            scores[n2.index()] = i;
            n0 = n0.next;
            ++i;
        }
    }

    /**
     * Gives code holding only the optimizer access to its weights array, which is null outside
     * layoutNodes.
     */
    private static float[] weightsOf(final ChainLayoutOptimizer optimizer) {
        return optimizer.weights;
    }
}
