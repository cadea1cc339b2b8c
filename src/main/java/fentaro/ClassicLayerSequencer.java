/*
 * Orders the nodes inside each layer of a layered graph so that fewer edges cross between
 * neighbouring layers. layout first builds an order by traversing the graph from a least-rank
 * node. minimizeCrossings then alternates downward and upward sweeps, each sorting one layer at a
 * time by barycenter or median keys of its neighbours in the layer held fixed, and optionally adds
 * adjacent transpositions, group compaction and straightening of chains of one-in-one-out nodes;
 * the order with the lowest countCrossings result is kept. Further rounds start from random
 * restarts or random keys until the count reaches zero, maxIterations runs out or timeLimit
 * passes. The per-node positions array and the order of the layer lists are shared state that
 * every step keeps in agreement; init must run before any other step, and detach hands the layers
 * back. Port constraints and node groups read from the graph add per-edge side and group tables
 * and per-node group ids, which bias keys, crossing counts and swaps.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The only public entry point is layout; every other member works on fields that init fills and
 * detach clears, so one instance can serve only one layout call at a time.
 */
public final class ClassicLayerSequencer implements LayoutStage
{
    /**
     * Integer rank of each node, read with getInt; the traversal root is a node of least rank, and
     * rank differences give chain depths in the straightening passes.
     */
    NodeMap rank;
    /**
     * Number of layers passed to layout; the layers array gets exactly this length.
     */
    int layerCount;
    /**
     * Graph being ordered; set by init and cleared by detach.
     */
    LayoutGraph graph;
    /**
     * One list per layer, whose cell order is the node order. After any step that edits positions
     * directly, rebuildLayers or refreshPositions makes lists and positions agree again.
     */
    NodeList[] layers;

    /**
     * Zero-based slot of each node in its own layer, indexed by node index. Keys, crossing counts
     * and comparators read it, saveOrder and restoreOrder snapshot it, and rebuildLayers treats it
     * as the truth when reordering the lists.
     */
    int[] positions;
    /**
     * Node buffer as long as the node count, shared by sortLayer, rebuildLayers and shuffleLayers;
     * a layer never holds more nodes than the graph, so it always fits.
     */
    private Node2[] scratch;
    /**
     * Per node, the last cell queued for it in an open list during crossingsForNode, or null while
     * nothing is queued for it.
     */
    private ListNode2[] markers;
    /**
     * Sort key per node index, filled with barycenters, medians or random values and read through
     * comparators built over this instance; one slot longer than the node count.
     */
    float[] keys;
    private Comparator nodeComparator;

    /**
     * Key function for layer sorts: STRATEGY_FIRST (0) gives barycenters and STRATEGY_SECOND (1)
     * medians; any other value keeps the previous key and only adds the position tie-breaker.
     */
    byte weightMode = 0;

    /**
     * Per edge index: sourceSide and targetSide hold a SIDE_ code for the port at that end,
     * sourceGroup and targetGroup a 1-based number among distinct offsets of active constraints on
     * the same side, or 0. An array stays null when the graph has no constraint reader for that
     * end.
     */
    int[] sourceSide;
    int[] sourceGroup;
    int[] targetSide;
    int[] targetGroup;

    /**
     * Side codes; the crossing counts compare them as numbers (-2 < -1 < 0 < 1), and adding 2 maps
     * them to sideCounts slots 0 to 3.
     */
    static final int SIDE_BOTTOM = -2;
    static final int SIDE_LOWER = -1;
    static final int SIDE_NEUTRAL = 0;
    static final int SIDE_UPPER = 1;

    /**
     * True when the graph has a reader for GROUP_KEY; enables group ids, group compaction and the
     * group checks in transpose and in the chain passes.
     */
    boolean grouped = false;

    /**
     * Data key looked up on the graph; per-node values that are Numbers act as group ids, any
     * other value is ignored.
     */
    public static final Object GROUP_KEY = "y.layout.hierarchic."
            + "ClassicLayerSequencer.GROUP_KEY";

    /**
     * Created in init with a fixed seed; supplies random keys for restarts and permutations for
     * shuffleLayers.
     */
    private ShuffleRandom random;
    /**
     * Open lists used while counting crossings between two adjacent layers; both are cleared
     * before each pair.
     */
    private LinkedNodeList leftScratch;
    private LinkedNodeList rightScratch;
    /**
     * When set, minimizeCrossings follows its sweeps with chain straightening rounds for as long
     * as they lower the count.
     */
    boolean postOptimize = false;
    /**
     * Per layer, the group ids carried by at least two of its nodes, sorted, or null when there
     * are none; reorderGroup works through them in array order.
     */
    private int[][] groupIds;
    /**
     * Group id per node index, or Integer.MIN_VALUE when the node has no numeric group value or is
     * the only member of its group in its layer.
     */
    private int[] nodeGroup;
    /**
     * One reusable list cell per edge index; its value is null while the cell is in no list and
     * holds the edge while queued, which tells crossingsForNodeAlt whether it is opening or
     * closing that edge.
     */
    private ListNode2[] edgeItems;
    /**
     * Buffer for neighbour values in median; maxDegree + 2 slots always hold every in- or out-edge
     * of one node.
     */
    private float[] medianBuf;
    /**
     * Crossing count of the order that the last layout call returned.
     */
    private int result;

    /**
     * Milliseconds after init at which withinTime turns false; it is only checked between rounds,
     * so a running round is finished first.
     */
    long timeLimit = 1000L;
    /**
     * Set by init; withinTime measures elapsed time against it.
     */
    private long startTime;

    /**
     * targetComparator sorts each node's out-list and sourceComparator its in-list; init picks
     * port-aware versions when the matching group table exists.
     */
    Comparator targetComparator;
    Comparator sourceComparator;
    /**
     * Fixed comparators built over positions in init; comparatorA is also applied after the
     * positions reset in sweep(true).
     */
    private Comparator comparatorA;
    private Comparator comparatorB;

    /**
     * When set, every layer sort is followed by edge re-sorting and adjacent transpositions, and
     * every sweep by sweepRange over all layers.
     */
    boolean balance = true;

    /**
     * Used both as weightMode values and as the sweep direction in minimizeCrossings, where
     * STRATEGY_SECOND sweeps from the first layer onward and STRATEGY_FIRST from the last layer
     * back.
     */
    public static final byte STRATEGY_FIRST = 0;
    public static final byte STRATEGY_SECOND = 1;
    int passes;
    /**
     * Per-call tally, by side code + 2, of the edges crossingsForNodeAlt has just queued for the
     * current node.
     */
    final int[] sideCounts = new int[4];
    private static final int IMPROVED = 1;
    private static final int NOT_IMPROVED = -1;
    /**
     * Edge orders for the port-aware count; built only when at least one constraint reader exists.
     */
    private Comparator comparatorJ;
    private Comparator comparatorI;
    private boolean verbose = false;
    private static final boolean TRACE = false;

    /**
     * -1 until getMaxLayerCount first computes and stores its value.
     */
    private int layerCountCache = -1;

    /**
     * Upper bound on the extra rounds layout runs after the first minimization.
     */
    private int maxIterations = 40;

    /**
     * Caps the extra rounds in layout; 0 leaves only the first minimization.
     */
    private void setMaxIterations(int value)
    {
        maxIterations = value;
    }

    private int getMaxIterations()
    {
        return maxIterations;
    }

    /**
     * Count from the last layout call; 0 before any call.
     */
    private int getResult()
    {
        return result;
    }

    /**
     * Copies postOptimize, balance, grouped, timeLimit and weightMode from another
     * ClassicLayerSequencer; any other LayoutStage leaves this instance unchanged.
     */
    private void copySettings(LayoutStage other)
    {
        if (other instanceof ClassicLayerSequencer)
        {
            ClassicLayerSequencer sequencer = (ClassicLayerSequencer) other;
            postOptimize = sequencer.postOptimize;
            balance = sequencer.balance;
            grouped = sequencer.grouped;
            timeLimit = sequencer.timeLimit;
            weightMode = sequencer.weightMode;
            postOptimize = sequencer.postOptimize;
        }
    }

    /**
     * Each round is judged by minimizeCrossings, and best holds the positions of the lowest count
     * seen; it is restored at the end because later rounds leave their own, possibly worse, order
     * in place. Rounds stop at zero crossings, after maxIterations rounds or when timeLimit
     * passes.
     */
    @Override
    public final NodeList[] layout(LayoutGraph g, NodeMap rankKey, int count)
    {
        init(g, rankKey, count);
        passes = 0;
        // The first order comes straight from the traversal, without random keys.
        sweep(false);
        // Group ids need the layers that the first sweep fills, and minimizeCrossings reads
        // groupIds and nodeGroup, so this call must sit between the two.
        assignGroupIds();
        int crossings = minimizeCrossings();
        if (withinTime() && crossings > 0)
        {
            // Snapshot of the first minimized order; later rounds are compared against crossings.
            int[] best = copyOrder();
            for (int iteration = 0; iteration < maxIterations && crossings > 0
                    && withinTime(); iteration++)
            {
                // two random restarts, then two passes with random keys
                if ((iteration & 3) < 2)
                {
                    sweep(true);
                }
                else
                {
                    // Random floats in keys make sortLayer permute every layer; unlike a restart
                    // this does not re-run the traversal and keeps each node in its layer.
                    for (int i = 0; i < keys.length; i++)
                    {
                        keys[i] = random.nextFloat();
                    }
                    for (int i = 0; i < layers.length; i++)
                    {
                        sortLayer(layers[i], nodeComparator);
                    }
                }
                int current;
                if ((current = minimizeCrossings()) < crossings)
                {
                    // Only a strict improvement replaces best, so among equal counts the earliest
                    // order wins.
                    saveOrder(best);
                    crossings = current;
                }
            }
            // positions from best are copied back and rebuildLayers reorders the lists to match
            // before they are handed out.
            restoreOrder(best);
            rebuildLayers();
        }
        result = crossings;
        // detach returns the layer lists and drops the working references.
        return detach();
    }

    /**
     * Prepares working state for one layout and must run before sweep, assignGroupIds or any
     * count: buffers sized by node and edge counts, one empty list per layer, one cell per edge,
     * the fixed comparators, the group flag and, when the graph carries port constraints, the side
     * and group tables with the comparators that read them.
     */
    final void init(LayoutGraph g, NodeMap rankKey, int layers)
    {
        // Starts the clock that withinTime measures against timeLimit.
        startTime = System.currentTimeMillis();
        graph = g;
        rank = rankKey;
        leftScratch = new LinkedNodeList();
        rightScratch = new LinkedNodeList();
        layerCount = layers;
        nodeComparator = new NodeWeightComparator(this);
        random = new ShuffleRandom(666L);
        this.layers = new NodeList[layers];

        for (int i = 0; i < this.layers.length; i++)
        {
            this.layers[i] = new NodeList();
        }

        positions = new int[graph.nodes.count];
        scratch = new Node2[graph.nodes.count];
        keys = new float[graph.nodes.count + 1];

        // The largest in- or out-degree bounds how many values median collects for a single node.
        int maxDegree = 0;
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Node2 n = nc.current();
            maxDegree = Math.max(maxDegree, Math.max(n.inDegree, n.outDegree));
            nc.advance();
        }

        // one detached list cell per edge, reused while counting crossings
        edgeItems = new ListNode2[graph.edges.count];
        LinkedNodeList dummyList = new LinkedNodeList();
        EdgeCursor ec = graph.edges.cursor();
        while (ec.hasNext())
        {
            Edge e = ec.current();
            // The cell comes from adding the edge to a throwaway list and polling it off again at
            // once; its value is cleared first because crossingsForNodeAlt reads null as not
            // queued.
            ListNode2 li = dummyList.addFirst(e);
            li.value = null;
            edgeItems[e.index()] = li;
            dummyList.pollFirst();
            ec.advance();
        }

        // Two spare slots beyond the largest degree.
        medianBuf = new float[maxDegree + 2];
        markers = new ListNode2[graph.nodes.count];
        comparatorA = new EdgeComparator(positions, EdgeComparator.MODE_PORT);
        comparatorB = new EdgeComparator(positions, EdgeComparator.MODE_LABEL);
        // Group handling is on exactly when the graph offers a GROUP_KEY reader, whatever values
        // it holds.
        grouped = graph.reader(GROUP_KEY) != null;
        // Gives every node's edge lists an initial order before the first traversal.
        graph.sortEdges(comparatorB, comparatorA);

        // The tables restart as null on each run; an end without a constraint reader keeps null,
        // which countCrossings and the key functions test to choose plain or port-aware handling.
        targetSide = null;
        sourceSide = null;
        targetGroup = null;
        sourceGroup = null;
        PropertyReader sourceConstraints = graph
                .reader(PortConstraintKeys.sourcePortConstraintKey);
        PropertyReader targetConstraints = graph
                .reader(PortConstraintKeys.targetPortConstraintKey);
        // Classifies each edge by its port constraint and numbers the offsets of active ones,
        // first for source ends over out-edges, then for target ends over in-edges.
        if (sourceConstraints != null || targetConstraints != null)
        {
            Edge[] edgeBuffer = new Edge[graph.edges.count];
            // Reused for every node; they collect only edges with active constraints, one list per
            // side, so only those edges get a nonzero group number.
            List top = new ArrayList(31);
            List bottom = new ArrayList(31);
            List side = new ArrayList(31);
            List middle = new ArrayList(31);
            // comparatorJ and comparatorI are created whenever either reader exists, even if only
            // one side table will be filled.
            comparatorJ = new EdgeOrderByTargetKeyComparator(this);
            comparatorI = new EdgeOrderBySourceKeyComparator(this);

            if (sourceConstraints != null)
            {
                // primary orders the side and middle lists and dup the top and bottom lists, both
                // for source ports.
                EdgeOffsetComparator primary = new EdgeOffsetComparator(this, true, true);
                EdgeOffsetComparator dup = new EdgeOffsetComparator(this, true, false);
                // Fresh int arrays start at 0, so every edge that lands in no list keeps group 0,
                // meaning no port group.
                sourceSide = new int[graph.edges.count];
                sourceGroup = new int[graph.edges.count];
                NodeIterator nodes = graph.nodes.iterator();
                while (nodes.hasNext())
                {
                    Node2 n = nodes.current();
                    top.clear();
                    bottom.clear();
                    side.clear();
                    middle.clear();
                    Edge ei = n.firstOut;
                    while (ei != null)
                    {
                        Constraint c = (Constraint) sourceConstraints
                                .getValue(ei);
                        // A missing or inactive constraint still records a side code for counting,
                        // but the edge joins no list and keeps group 0; a null constraint counts
                        // as neutral.
                        if (c == null || !c.active)
                        {
                            if (c == null)
                            {
                                sourceSide[ei.index()] = SIDE_NEUTRAL;
                            }
                            else if (c.isTop())
                            {
                                sourceSide[ei.index()] = SIDE_UPPER;
                            }
                            else if (c.isBottom())
                            {
                                sourceSide[ei.index()] = SIDE_LOWER;
                            }
                            else if (c.isSourceMiddle())
                            {
                                sourceSide[ei.index()] = SIDE_BOTTOM;
                            }
                            else
                            {
                                sourceSide[ei.index()] = SIDE_NEUTRAL;
                            }
                        }
                        else if (c.isTop())
                        {
                            sourceSide[ei.index()] = SIDE_UPPER;
                            top.add(ei);
                        }
                        else if (c.isBottom())
                        {
                            sourceSide[ei.index()] = SIDE_LOWER;
                            bottom.add(ei);
                        }
                        else if (c.isSourceMiddle())
                        {
                            sourceSide[ei.index()] = SIDE_BOTTOM;
                            middle.add(ei);
                        }
                        else
                        {
                            sourceSide[ei.index()] = SIDE_NEUTRAL;
                            side.add(ei);
                        }
                        ei = ei.nextOut;
                    }
                    // Group numbers count distinct offsets along the sorted list, starting at 1,
                    // and equal offsets share a number. Example: sorted x offsets 2, 2, 7 give
                    // groups 1, 1, 2.
                    int group = 0;
                    // -Double.MAX_VALUE as the previous offset makes the first edge open group 1.
                    double last = -1.7976931348623157E308D;
                    if (top.size() > 0)
                    {
                        top.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, top.size(), dup);
                        // Top edges are numbered from the start of the sorted list and bottom
                        // edges from its end, both by x offset; side edges from the end and middle
                        // edges from the start, both by y offset.
                        for (int i = 0; i < top.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    if (bottom.size() > 0)
                    {
                        bottom.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, bottom.size(), dup);
                        // Numbering restarts at 1 for each side list, so group numbers only
                        // compare within one side of one node.
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = bottom.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    if (side.size() > 0)
                    {
                        side.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, side.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = side.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    if (middle.size() > 0)
                    {
                        middle.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, middle.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = 0; i < middle.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    nodes.advance();
                }
            }
            // Target ends use the same scheme on in-edges, with the top list walked from its end
            // and the bottom list from its start, the reverse of the source ends.
            if (targetConstraints != null)
            {
                EdgeOffsetComparator primary = new EdgeOffsetComparator(this, false, true);
                EdgeOffsetComparator dup = new EdgeOffsetComparator(this, false, false);
                targetSide = new int[graph.edges.count];
                targetGroup = new int[graph.edges.count];
                NodeIterator nodes = graph.nodes.iterator();
                while (nodes.hasNext())
                {
                    Node2 n = nodes.current();
                    top.clear();
                    bottom.clear();
                    side.clear();
                    middle.clear();
                    // In-edges of n, so each edge is classified once at its target.
                    Edge ei = n.firstIn;
                    while (ei != null)
                    {
                        Constraint c = (Constraint) targetConstraints
                                .getValue(ei);
                        if (c == null || !c.active)
                        {
                            if (c == null)
                            {
                                targetSide[ei.index()] = SIDE_NEUTRAL;
                            }
                            else if (c.isTop())
                            {
                                targetSide[ei.index()] = SIDE_UPPER;
                            }
                            else if (c.isBottom())
                            {
                                targetSide[ei.index()] = SIDE_LOWER;
                            }
                            else if (c.isTargetMiddle())
                            {
                                targetSide[ei.index()] = SIDE_BOTTOM;
                            }
                            else
                            {
                                targetSide[ei.index()] = SIDE_NEUTRAL;
                            }
                        }
                        else if (c.isTop())
                        {
                            targetSide[ei.index()] = SIDE_UPPER;
                            top.add(ei);
                        }
                        else if (c.isBottom())
                        {
                            targetSide[ei.index()] = SIDE_LOWER;
                            bottom.add(ei);
                        }
                        else if (c.isTargetMiddle())
                        {
                            targetSide[ei.index()] = SIDE_BOTTOM;
                            middle.add(ei);
                        }
                        else
                        {
                            targetSide[ei.index()] = SIDE_NEUTRAL;
                            side.add(ei);
                        }
                        ei = ei.nextIn;
                    }
                    int group = 0;
                    double last = -1.7976931348623157E308D;
                    if (top.size() > 0)
                    {
                        top.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, top.size(), dup);
                        for (int i = top.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    if (bottom.size() > 0)
                    {
                        bottom.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, bottom.size(), dup);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = 0; i < bottom.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    if (side.size() > 0)
                    {
                        side.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, side.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = side.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    if (middle.size() > 0)
                    {
                        middle.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, middle.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = 0; i < middle.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    nodes.advance();
                }
            }
        }

        // Without a source group table the plain EdgeComparator in MODE_SOURCE sorts in-lists;
        // otherwise EdgeOrderBySourceComparator built over this instance does.
        if (sourceGroup == null)
        {
            sourceComparator = new EdgeComparator(positions, EdgeComparator.MODE_SOURCE);
        }
        else
        {
            sourceComparator = new EdgeOrderBySourceComparator(this);
        }
        // The same choice for out-lists, driven by the target group table.
        if (targetGroup == null)
        {
            targetComparator = new EdgeComparator(positions, EdgeComparator.MODE_NODE);
        }
        else
        {
            targetComparator = new EdgeOrderByTargetComparator(this);
        }
    }

    /**
     * Builds groupIds and nodeGroup from GROUP_KEY when grouped, otherwise does nothing. A group
     * id counts in a layer only when two or more nodes of that layer carry it; a lone member gets
     * Integer.MIN_VALUE like an ungrouped node, so transpose, reorderGroup and the chain passes
     * treat it as free. Example: a layer with group values 3, 5, 3 gets groupIds [3], and the node
     * with 5 counts as ungrouped.
     */
    final void assignGroupIds()
    {
        if (grouped)
        {
            nodeGroup = new int[graph.nodes.count];
            // Nodes whose value is missing or not a Number keep this marker, since the second pass
            // only writes numeric ones.
            Arrays.fill(nodeGroup, Integer.MIN_VALUE);
            groupIds = new int[layers.length][];

            for (int i = 0; i < layers.length; i++)
            {
                Set groups = new HashSet();
                Set duplicates = new HashSet();
                NodeIterator nc = layers[i].nodes();

                while (nc.hasNext())
                {
                    Node2 n = nc.current();
                    Object group = readGroupKey(n);
                    // Only Numbers count, and intValue reduces them, so values 3.7 and 3 both
                    // become group 3.
                    if (group instanceof Number)
                    {
                        Integer val = new Integer(
                                ((Number) group).intValue());
                        // add returns false on the second sighting, so duplicates ends up with the
                        // ids seen at least twice.
                        if (!groups.add(val))
                        {
                            duplicates.add(val);
                        }
                    }
                    nc.advance();
                }
                if (duplicates.size() > 0)
                {
                    List list = new ArrayList(duplicates);
                    // Kept sorted so that Arrays.binarySearch below can find the ids.
                    Comparisons.sort(list, null);
                    groupIds[i] = new int[list.size()];
                    for (int j = 0; j < list.size(); j++)
                    {
                        groupIds[i][j] = ((Integer) list.get(j)).intValue();
                    }
                }
            }

            // A second pass is needed because membership is only known once the layer's duplicates
            // are complete.
            for (int i = 0; i < layers.length; i++)
            {
                NodeIterator nc = layers[i].nodes();
                while (nc.hasNext())
                {
                    Node2 n = nc.current();
                    Object group = readGroupKey(n);
                    if (group instanceof Number)
                    {
                        if (groupIds[i] != null && Arrays.binarySearch(groupIds[i],
                                ((Number) group).intValue())
                                >= 0)
                        {
                            nodeGroup[n.index()] = ((Number) group).intValue();
                        }
                        else
                        {
                            nodeGroup[n.index()] = Integer.MIN_VALUE;
                        }
                    }
                    nc.advance();
                }
            }
        }
    }

    /**
     * Recomputes the four side and group tables and comparatorJ and comparatorI from the graph's
     * current constraint readers, with exactly the rules init uses. It leaves sourceComparator and
     * targetComparator alone, which init chose from whether the group tables were null.
     */
    private void assignPortConstraints()
    {
        targetSide = null;
        sourceSide = null;
        targetGroup = null;
        sourceGroup = null;
        PropertyReader sourceConstraints = graph
                .reader(PortConstraintKeys.sourcePortConstraintKey);
        PropertyReader targetConstraints = graph
                .reader(PortConstraintKeys.targetPortConstraintKey);
        if (sourceConstraints != null || targetConstraints != null)
        {
            Edge[] edgeBuffer = new Edge[graph.edges.count];
            List top = new ArrayList(31);
            List bottom = new ArrayList(31);
            List side = new ArrayList(31);
            List middle = new ArrayList(31);
            comparatorJ = new EdgeOrderByTargetKeyComparator(this);
            comparatorI = new EdgeOrderBySourceKeyComparator(this);

            // Source ends: out-edges of each node, split by side and numbered by offset.
            if (sourceConstraints != null)
            {
                EdgeOffsetComparator primary = new EdgeOffsetComparator(this, true, true);
                EdgeOffsetComparator dup = new EdgeOffsetComparator(this, true, false);
                sourceSide = new int[graph.edges.count];
                sourceGroup = new int[graph.edges.count];
                NodeIterator nodes = graph.nodes.iterator();
                while (nodes.hasNext())
                {
                    Node2 n = nodes.current();
                    top.clear();
                    bottom.clear();
                    side.clear();
                    middle.clear();
                    Edge ei = n.firstOut;
                    while (ei != null)
                    {
                        Constraint c = (Constraint) sourceConstraints
                                .getValue(ei);
                        if (c == null || !c.active)
                        {
                            if (c == null)
                            {
                                sourceSide[ei.index()] = SIDE_NEUTRAL;
                            }
                            else if (c.isTop())
                            {
                                sourceSide[ei.index()] = SIDE_UPPER;
                            }
                            else if (c.isBottom())
                            {
                                sourceSide[ei.index()] = SIDE_LOWER;
                            }
                            else if (c.isSourceMiddle())
                            {
                                sourceSide[ei.index()] = SIDE_BOTTOM;
                            }
                            else
                            {
                                sourceSide[ei.index()] = SIDE_NEUTRAL;
                            }
                        }
                        else if (c.isTop())
                        {
                            sourceSide[ei.index()] = SIDE_UPPER;
                            top.add(ei);
                        }
                        else if (c.isBottom())
                        {
                            sourceSide[ei.index()] = SIDE_LOWER;
                            bottom.add(ei);
                        }
                        else if (c.isSourceMiddle())
                        {
                            sourceSide[ei.index()] = SIDE_BOTTOM;
                            middle.add(ei);
                        }
                        else
                        {
                            sourceSide[ei.index()] = SIDE_NEUTRAL;
                            side.add(ei);
                        }
                        ei = ei.nextOut;
                    }
                    // Same numbering as in init: a new group starts at each distinct offset along
                    // the walk, top edges from the start, bottom and side edges from the end,
                    // middle edges from the start.
                    int group = 0;
                    double last = -1.7976931348623157E308D;
                    if (top.size() > 0)
                    {
                        top.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, top.size(), dup);
                        for (int i = 0; i < top.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    if (bottom.size() > 0)
                    {
                        bottom.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, bottom.size(), dup);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = bottom.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    if (side.size() > 0)
                    {
                        side.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, side.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = side.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    if (middle.size() > 0)
                    {
                        middle.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, middle.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = 0; i < middle.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.sourceOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            sourceGroup[ei.index()] = group;
                        }
                    }
                    nodes.advance();
                }
            }
            // Target ends: in-edges, with the top list walked from its end and the bottom list
            // from its start.
            if (targetConstraints != null)
            {
                EdgeOffsetComparator primary = new EdgeOffsetComparator(this, false, true);
                EdgeOffsetComparator dup = new EdgeOffsetComparator(this, false, false);
                targetSide = new int[graph.edges.count];
                targetGroup = new int[graph.edges.count];
                NodeIterator nodes = graph.nodes.iterator();
                while (nodes.hasNext())
                {
                    Node2 n = nodes.current();
                    top.clear();
                    bottom.clear();
                    side.clear();
                    middle.clear();
                    Edge ei = n.firstIn;
                    while (ei != null)
                    {
                        Constraint c = (Constraint) targetConstraints
                                .getValue(ei);
                        if (c == null || !c.active)
                        {
                            if (c == null)
                            {
                                targetSide[ei.index()] = SIDE_NEUTRAL;
                            }
                            else if (c.isTop())
                            {
                                targetSide[ei.index()] = SIDE_UPPER;
                            }
                            else if (c.isBottom())
                            {
                                targetSide[ei.index()] = SIDE_LOWER;
                            }
                            else if (c.isTargetMiddle())
                            {
                                targetSide[ei.index()] = SIDE_BOTTOM;
                            }
                            else
                            {
                                targetSide[ei.index()] = SIDE_NEUTRAL;
                            }
                        }
                        else if (c.isTop())
                        {
                            targetSide[ei.index()] = SIDE_UPPER;
                            top.add(ei);
                        }
                        else if (c.isBottom())
                        {
                            targetSide[ei.index()] = SIDE_LOWER;
                            bottom.add(ei);
                        }
                        else if (c.isTargetMiddle())
                        {
                            targetSide[ei.index()] = SIDE_BOTTOM;
                            middle.add(ei);
                        }
                        else
                        {
                            targetSide[ei.index()] = SIDE_NEUTRAL;
                            side.add(ei);
                        }
                        ei = ei.nextIn;
                    }
                    int group = 0;
                    double last = -1.7976931348623157E308D;
                    if (top.size() > 0)
                    {
                        top.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, top.size(), dup);
                        for (int i = top.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    if (bottom.size() > 0)
                    {
                        bottom.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, bottom.size(), dup);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = 0; i < bottom.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).x;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    if (side.size() > 0)
                    {
                        side.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, side.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = side.size() - 1; i >= 0; --i)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    if (middle.size() > 0)
                    {
                        middle.toArray(edgeBuffer);
                        Comparisons.sort(edgeBuffer, 0, middle.size(), primary);
                        group = 0;
                        last = -1.7976931348623157E308D;
                        for (int i = 0; i < middle.size(); i++)
                        {
                            ei = edgeBuffer[i];
                            double offset = graph.targetOffset(ei).y;
                            if (offset != last)
                            {
                                last = offset;
                                group++;
                            }
                            targetGroup[ei.index()] = group;
                        }
                    }
                    nodes.advance();
                }
            }
        }
    }

    /**
     * Drops references to the graph and most working data so they are not kept reachable through
     * this instance, and returns the layer lists; layers is read into ln before the field is
     * cleared.
     */
    private NodeList[] detach()
    {
        rank = null;
        markers = null;
        scratch = null;
        keys = null;
        medianBuf = null;
        nodeComparator = null;
        sourceComparator = null;
        targetComparator = null;
        graph = null;
        NodeList[] ln = layers;
        layers = null;
        nodeGroup = null;
        leftScratch = null;
        rightScratch = null;
        comparatorJ = null;
        comparatorI = null;
        return ln;
    }

    /**
     * True while no more than timeLimit ms have passed since init; with the default 1000 a check
     * made 1001 ms after init returns false.
     */
    private boolean withinTime()
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - startTime > timeLimit)
        {
            return false;
        }
        return true;
    }

    /**
     * Gives every node a random int key and re-sorts all edge lists with the weight comparators
     * built over this instance; sweep(true) opens with the same two steps.
     */
    private void seedKeys()
    {
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Node2 n = nc.current();
            keys[n.index()] = random.nextInt();
            nc.advance();
        }
        graph.sortEdges(new EdgeSourceWeightComparator(this),
                new EdgeTargetWeightComparator(this));
    }

    /**
     * Rebuilds every layer from empty by an undirected traversal from a least-rank node, then
     * numbers positions from the resulting list order. With shuffle, random keys and the edge
     * re-sorts run first, so the traversal starts from a different edge order and yields a
     * different start order.
     */
    final void sweep(boolean shuffle)
    {
        for (int i = 0; i < layers.length; i++)
        {
            layers[i].clear();
        }

        if (shuffle)
        {
            NodeIterator nc = graph.nodes.iterator();
            while (nc.hasNext())
            {
                Node2 n = nc.current();
                keys[n.index()] = random.nextInt();
                nc.advance();
            }
            graph.sortEdges(new EdgeSourceWeightComparator(this),
                    new EdgeTargetWeightComparator(this));

            // Zeroing positions means the following sort with comparatorA sees every node at slot
            // 0 instead of the previous order.
            Arrays.fill(positions, 0);
            graph.sortEdges(null, comparatorA);
        }
        // start the traversal at a node of minimal rank
        Node2 root = graph.firstNode();
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            // Keeps the lowest rank seen so far; meeting rank 0 ends the search early, since no
            // rank below it is expected.
            if (rank.getInt(root) > rank.getInt(nc.current()))
            {
                root = nc.current();
                if (rank.getInt(root) == 0)
                {
                    break;
                }
            }
            nc.advance();
        }

        GraphTraversal tc;
        (tc = new NodeBucketUpdater(this)).directed = false;
        tc.visitAllNodes = true;
        // The loop below assigns positions from whatever order the layers hold once the traversal
        // has run.
        tc.traverseFrom(graph, root);

        // Slots restart at 0 for every layer.
        for (int k = 0; k < layers.length; k++)
        {
            int index = 0;
            ListNode2 li = layers[k].head;
            while (li != null)
            {
                positions[((Node2) li.value).index()] = index;
                li = li.next;
                ++index;
            }
        }
    }

    private void applyEdgeOrder()
    {
        graph.sortEdges(sourceComparator, targetComparator);
    }

    /**
     * Total crossings over all adjacent layer pairs. With both side tables it queues edge cells
     * through crossingsForNodeAlt, which weighs port sides and groups; otherwise it queues node
     * cells through crossingsForNode and adds a penalty per node for edges whose side codes appear
     * out of order. All edge lists are re-sorted first, so callers see their edge order changed.
     */
    final int countCrossings()
    {
        int crossings = 0;
        if (sourceSide != null && targetSide != null)
        {
            // Both counts merge along edge lists, so edges are re-sorted with the comparators of
            // the chosen count before any pair is scanned.
            graph.sortEdges(comparatorJ, comparatorI);
            for (int k = layers.length - 1; k > 0; --k)
            {
                LinkedNodeList s = layers[k - 1];
                LinkedNodeList a = layers[k];
                ListNode2 left = s.head;
                ListNode2 right = a.head;
                leftScratch.clear();
                rightScratch.clear();
                int here = 0;
                // Nodes of both layers are visited in step, the earlier layer's node before the
                // later layer's at each index, so every edge is queued by whichever end is met
                // first and closed at the other. Example: an edge from slot 3 to slot 1 is queued
                // when the later layer's slot 1 is visited and closed at the earlier layer's slot
                // 3.
                while (left != null && right != null)
                {
                    here += crossingsForNodeAlt((Node2) left.value,
                            leftScratch, rightScratch, true)
                            + crossingsForNodeAlt((Node2) right.value,
                                    rightScratch, leftScratch, false);
                    left = left.next;
                    right = right.next;
                }
                // One layer may be longer; its leftover nodes are processed alone.
                while (left != null)
                {
                    here += crossingsForNodeAlt((Node2) left.value,
                            leftScratch, rightScratch, true);
                    left = left.next;
                }
                while (right != null)
                {
                    here += crossingsForNodeAlt((Node2) right.value,
                            rightScratch, leftScratch, false);
                    right = right.next;
                }
                crossings += here;
            }
        }
        else
        {
            // Plain count: edges are sorted with sourceComparator and targetComparator, the order
            // the layer sorts and transpose also use.
            graph.sortEdges(sourceComparator, targetComparator);
            for (int k = 1; k < layers.length; k++)
            {
                LinkedNodeList s = layers[k - 1];
                LinkedNodeList a = layers[k];
                ListNode2 left = s.head;
                ListNode2 right = a.head;
                leftScratch.clear();
                rightScratch.clear();
                int here = 0;
                while (left != null && right != null)
                {
                    here += crossingsForNode((Node2) left.value, leftScratch,
                            rightScratch, true)
                            + crossingsForNode((Node2) right.value,
                                    rightScratch, leftScratch, false);
                    left = left.next;
                    right = right.next;
                }
                while (left != null)
                {
                    here += crossingsForNode((Node2) left.value, leftScratch,
                            rightScratch, true);
                    left = left.next;
                }
                while (right != null)
                {
                    here += crossingsForNode((Node2) right.value, rightScratch,
                            leftScratch, false);
                    right = right.next;
                }
                crossings += here;
            }
            // crossings caused by port sides at the same node
            int offCross = 0;
            // Per node, a penalty is counted when, in edge list order, a neutral edge follows an
            // upper one, or a lower or bottom edge follows a neutral or upper one. Example:
            // out-edge sides upper, neutral, lower give 1 + 2 = 3.
            NodeIterator nc = graph.nodes.iterator();
            while (nc.hasNext())
            {
                Node2 n = nc.current();
                if (sourceSide != null)
                {
                    int top = 0;
                    int nil = 0;
                    Edge ec = n.firstOut;
                    while (ec != null)
                    {
                        switch (sourceSide[ec.index()])
                        {
                            case SIDE_NEUTRAL:
                                ++nil;
                                offCross += top;
                                break;
                            // Both codes add their penalty and fall through to the break of
                            // default.
                            case SIDE_BOTTOM:
                            case SIDE_LOWER:
                                offCross += nil + top;
                            default:
                                break;
                            case SIDE_UPPER:
                                ++top;
                        }
                        ec = ec.nextOut;
                    }
                }
                if (targetSide != null)
                {
                    int top = 0;
                    int nil = 0;
                    Edge ec = n.firstIn;
                    while (ec != null)
                    {
                        switch (targetSide[ec.index()])
                        {
                            case SIDE_NEUTRAL:
                                ++nil;
                                offCross += top;
                                break;
                            case SIDE_BOTTOM:
                            case SIDE_LOWER:
                                offCross += nil + top;
                            default:
                                break;
                            case SIDE_UPPER:
                                ++top;
                        }
                        ec = ec.nextIn;
                    }
                }
                nc.advance();
            }
            crossings += offCross;
        }
        return crossings;
    }

    /**
     * Node-level count for one pair, matching the plain branch of countCrossings: s is scanned
     * through out-edges and a through in-edges. Edge lists must already be sorted.
     */
    private int crossingsPair(LinkedNodeList s, LinkedNodeList a)
    {
        ListNode2 left = s.head;
        ListNode2 right = a.head;
        leftScratch.clear();
        rightScratch.clear();
        int here = 0;
        while (left != null && right != null)
        {
            here += crossingsForNode((Node2) left.value, leftScratch,
                    rightScratch, true)
                    + crossingsForNode((Node2) right.value, rightScratch,
                            leftScratch, false);
            left = left.next;
            right = right.next;
        }
        while (left != null)
        {
            here += crossingsForNode((Node2) left.value, leftScratch,
                    rightScratch, true);
            left = left.next;
        }
        while (right != null)
        {
            here += crossingsForNode((Node2) right.value, rightScratch,
                    leftScratch, false);
            right = right.next;
        }
        return here;
    }

    /**
     * Closes every entry queued for n in s and counts the crossings they cause, then queues n's
     * far ends into a. Each closed entry crosses every entry still open in a (l * a.size()) and
     * every other entry queued ahead of it in s (delta). With removeTails, out-edge targets at or
     * right of n's slot are queued; otherwise in-edge sources strictly right of it, so an edge
     * between equal slots is queued once, by the node visited first.
     */
    private int crossingsForNode(Node2 n, LinkedNodeList s, LinkedNodeList a,
                                 boolean removeTails)
    {
        int l = 0;
        int skipped = 0;
        int delta = 0;
        int nPos = positions[n.index()];
        if (markers[n.index()] != null)
        {
            // markers holds n's last queued cell, so scanning from the head to the cell after it
            // covers all of n's entries; a null marker means nothing is queued for n.
            ListNode2 marker = markers[n.index()].next;
            ListNode2 left = s.head;
            while (left != marker)
            {
                if (left.value == n)
                {
                    ++l;
                    // skipped counts the other entries passed so far, and each hit crosses all of
                    // them. Example: s = [x, n, y, n] gives l = 2 and delta = 1 + 2 = 3.
                    delta += skipped;
                    s.unlink(left);
                }
                else
                {
                    ++skipped;
                }
                left = left.next;
            }
            // Cleared so that a later visit of n does not scan for stale entries.
            markers[n.index()] = null;
        }
        int r = l * a.size();
        r += delta;
        if (removeTails)
        {
            Edge ei = n.firstOut;
            while (ei != null)
            {
                Node2 ni = ei.target;
                if (positions[ni.index()] >= nPos)
                {
                    // The new cell becomes ni's marker, so ni's later scan can stop right after
                    // it.
                    markers[ni.index()] = a.addLast(ni);
                }
                ei = ei.nextOut;
            }
        }
        else
        {
            Edge ei = n.firstIn;
            while (ei != null)
            {
                Node2 ni = ei.source;
                if (positions[ni.index()] > nPos)
                {
                    markers[ni.index()] = a.addLast(ni);
                }
                ei = ei.nextIn;
            }
        }
        return r;
    }

    /**
     * Port-aware count over all adjacent pairs, scanned from the last pair back to the first,
     * after re-sorting edges with comparatorJ and comparatorI.
     */
    private int countCrossingsAlt()
    {
        graph.sortEdges(comparatorJ, comparatorI);
        int crossings = 0;
        for (int k = layers.length - 1; k > 0; --k)
        {
            crossings += crossingsPairAlt(layers[k - 1], layers[k]);
        }
        return crossings;
    }

    /**
     * Same interleaving as crossingsPair, but queues edge cells through crossingsForNodeAlt, so
     * both side tables and both group tables must exist.
     */
    private int crossingsPairAlt(LinkedNodeList s, LinkedNodeList a)
    {
        ListNode2 left = s.head;
        ListNode2 right = a.head;
        leftScratch.clear();
        rightScratch.clear();
        int here = 0;
        while (left != null && right != null)
        {
            here += crossingsForNodeAlt((Node2) left.value, leftScratch,
                    rightScratch, true)
                    + crossingsForNodeAlt((Node2) right.value, rightScratch,
                            leftScratch, false);
            left = left.next;
            right = right.next;
        }
        while (left != null)
        {
            here += crossingsForNodeAlt((Node2) left.value, leftScratch,
                    rightScratch, true);
            left = left.next;
        }
        while (right != null)
        {
            here += crossingsForNodeAlt((Node2) right.value, rightScratch,
                    leftScratch, false);
            right = right.next;
        }
        return here;
    }

    // Crossing count that also takes port sides and port groups into account.
    private int crossingsForNodeAlt(Node2 n, LinkedNodeList s, LinkedNodeList a,
                                    boolean removeTails)
    {
        int nPos = positions[n.index()];
        // Tallies describe only the edges n queues in this call, so they restart every time.
        sideCounts[0] = sideCounts[1] = sideCounts[2] = sideCounts[3] = 0;
        int crossings = 0;
        // n belongs to the layer whose out-edges lead to the other layer; the else branch handles
        // the other layer through in-edges.
        if (removeTails)
        {
            for (Edge ec = n.firstOut; ec != null; ec = ec.nextOut)
            {
                int index;
                ListNode2 item;
                // A cell with null value is not queued, so n is the first end met: the cell joins
                // a and its side is tallied. Otherwise the other end queued it earlier and it is
                // closed here.
                if ((item = edgeItems[index = ec.index()]).value == null)
                {
                    a.link(item);
                    item.value = ec;
                    sideCounts[sourceSide[index] + 2]++;
                }
                else
                {
                    s.unlink(item);
                    item.value = null;
                    // An edge in a port group (group > 0) counts one crossing per prev link
                    // followed from its cell plus every open cell in a, with no side test.
                    if (sourceGroup[index] > 0)
                    {
                        for (ListNode2 p = item; p.prev != null; p = p.prev)
                        {
                            crossings++;
                        }
                        crossings += a.size();
                    }
                    else
                    {
                        int side = sourceSide[index];
                        // Otherwise a queued edge ahead of it counts only when its end in n's
                        // layer lies right of n, or at n with a higher side code.
                        for (ListNode2 p = item.prev; p != null; p = p.prev)
                        {
                            Edge other;
                            if (positions[(other = (Edge) p.value).source.index()] > nPos
                                    || sourceSide[other.index()] > side)
                            {
                                crossings++;
                            }
                        }
                        // Open edges in a all count except those n itself just queued with the
                        // same side code, whose number sideCounts[side + 2] holds. Example: a
                        // holds 5 cells, 2 of them queued now by n on the neutral side, so a
                        // neutral edge adds 5 - 2 = 3.
                        switch (side)
                        {
                            case SIDE_BOTTOM:
                                crossings += a.size() - sideCounts[0];
                                break;
                            case SIDE_LOWER:
                                crossings += a.size() - sideCounts[1];
                                break;
                            case SIDE_NEUTRAL:
                                crossings += a.size() - sideCounts[2];
                                break;
                            case SIDE_UPPER:
                                crossings += a.size() - sideCounts[3];
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        else
        {
            // Mirror for a node of the other layer: in-edges, the target tables, and the other
            // edge's target slot compared with n's.
            for (Edge ec = n.firstIn; ec != null; ec = ec.nextIn)
            {
                int index;
                ListNode2 item;
                if ((item = edgeItems[index = ec.index()]).value == null)
                {
                    a.link(item);
                    item.value = ec;
                    sideCounts[targetSide[index] + 2]++;
                }
                else
                {
                    s.unlink(item);
                    item.value = null;
                    if (targetGroup[index] > 0)
                    {
                        for (ListNode2 p = item; p.prev != null; p = p.prev)
                        {
                            crossings++;
                        }
                        crossings += a.size();
                    }
                    else
                    {
                        int side = targetSide[index];
                        for (ListNode2 p = item.prev; p != null; p = p.prev)
                        {
                            Edge other = (Edge) p.value;
                            if (positions[other.target.index()] > nPos
                                    || targetSide[other.index()] > side)
                            {
                                crossings++;
                            }
                        }
                        switch (side)
                        {
                            case SIDE_BOTTOM:
                                crossings += a.size() - sideCounts[0];
                                break;
                            case SIDE_LOWER:
                                crossings += a.size() - sideCounts[1];
                                break;
                            case SIDE_NEUTRAL:
                                crossings += a.size() - sideCounts[2];
                                break;
                            case SIDE_UPPER:
                                crossings += a.size() - sideCounts[3];
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return crossings;
    }

    /**
     * Improves the current order by alternating sweeps, keeps the best order seen, restores it,
     * and optionally straightens chains; the returned count lets layout compare rounds. The sweep
     * loop ends after four sweeps that fail to improve (counted in total, not in a row), on
     * timeout, or at zero crossings.
     */
    private int minimizeCrossings()
    {
        if (grouped)
        {
            // Group compaction runs first, so the starting count already reflects compacted
            // groups.
            groupAllLayers();
        }

        Heartbeat.beat();
        // Snapshot of the starting order; each strict improvement overwrites it.
        int[] savePositions = copyOrder();
        int crossings = countCrossings();
        // The first sweep runs from the first layer onward with sortLayerFromPrevious, the next
        // from the last layer back with sortLayerFromNext, and so on.
        int direction = STRATEGY_SECOND;
        int count = 0;
        while (count < 4 && withinTime() && crossings > 0)
        {
            if (direction != 0)
            {
                for (int i = 1; i < layers.length; i++)
                {
                    sortLayerFromPrevious(i);
                }
            }
            else
            {
                int i;
                for (i = layers.length - 2; i >= 0; --i)
                {
                    sortLayerFromNext(i);
                }
            }
            // After each sweep, balancing repeats edge re-sorting and transposition over every
            // layer.
            if (balance)
            {
                sweepRange(0, layers.length - 1);
            }

            int n;
            // A worse sweep stays in place as the start of the next sweep, but only strict
            // improvements are saved.
            if ((n = countCrossings()) < crossings)
            {
                saveOrder(savePositions);
                crossings = n;
            }
            else
            {
                count++;
            }
            direction = direction != 0 ? STRATEGY_FIRST : STRATEGY_SECOND;
        }
        // positions now hold the best saved order and rebuildLayers makes the lists match.
        restoreOrder(savePositions);
        rebuildLayers();
        if (postOptimize && crossings > 0)
        {
            // straighten chains of long edges while that reduces crossings
            int up = 1;
            int n;
            // Rounds of downward then upward straightening continue only while they strictly lower
            // the count; savePositions keeps the last improving order, which is restored after the
            // loop.
            for (; up == 1 && crossings > 0; crossings = n)
            {
                optimizeDownward();
                optimizeUpward();
                if ((n = countCrossings()) < crossings)
                {
                    up = 1;
                    saveOrder(savePositions);
                }
                else
                {
                    up = -1;
                }
            }
            restoreOrder(savePositions);
            rebuildLayers();
        }
        return crossings;
    }

    /**
     * Lines up chains of one-in-one-out nodes that fan out from a common node. buildOutGroups tags
     * chain edges with that key node, and bundles[key][d] collects, in layer order, the tagged
     * edges entering nodes whose rank exceeds the key's by d + 1. Each chain is then walked back
     * from its end, its nodes taking saved slots level by level, and the lists are rebuilt.
     */
    private void optimizeDownward()
    {
        PropertyStore upGroups = buildOutGroups();
        int[] savePositions = copyOrder();
        LinkedNodeList[][] bundles = new LinkedNodeList[graph.nodes.count][];
        // Layers are scanned from last to first, so each key's array is sized by the first chain
        // node met in that order, with rankDifference + 1 slots; only ungrouped chain nodes can
        // size it.
        for (int i = layers.length - 1; i >= 0; --i)
        {
            ListCursor cursor = layers[i].cursor();
            while (cursor.hasCurrent())
            {
                Node2 node = (Node2) cursor.current();
                Node2 key;
                if (node.inDegree == 1 && node.outDegree == 1)
                {
                    if ((!grouped || nodeGroup[node.index()] == Integer.MIN_VALUE)
                            && (key = (Node2) upGroups
                                    .get(node.firstOut))
                                    != null
                            && bundles[key.index()] == null)
                    {
                        int span = rankDifference(node, key);
                        bundles[key.index()] = new LinkedNodeList[span + 1];
                        for (int a = bundles[key.index()].length - 1; a >= 0; --a)
                        {
                            bundles[key.index()][a] = new LinkedNodeList();
                        }
                    }
                }
                cursor.advance();
            }
        }
        // Now first to last, so within each depth list edges are appended in layer order from the
        // left.
        for (int i = 0; i < layers.length; i++)
        {
            ListCursor cursor = layers[i].cursor();
            while (cursor.hasCurrent())
            {
                Node2 node = (Node2) cursor.current();
                Node2 key;
                // A chain node contributes its single in-edge; any other node contributes each
                // tagged in-edge, which is the last edge of some chain.
                if (node.inDegree == 1 && node.outDegree == 1)
                {
                    if ((key = (Node2) upGroups.get(node
                            .firstOut))
                            != null)
                    {
                        int span = rankDifference(node, key) - 1;
                        bundles[key.index()][span].addLast(node.firstIn);
                    }
                }
                else
                {
                    Edge ec = node.firstIn;
                    while (ec != null)
                    {
                        if ((key = (Node2) upGroups.get(ec)) != null)
                        {
                            int span = rankDifference(node, key) - 1;
                            bundles[key.index()][span].addLast(ec);
                        }
                        ec = ec.nextIn;
                    }
                }
                cursor.advance();
            }
        }
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Node2 node = nc.current();
            if (bundles[node.index()] != null)
            {
                Edge ec = node.firstOut;
                while (ec != null)
                {
                    Node2 key;
                    if ((key = (Node2) upGroups.get(ec)) != null)
                    {
                        LinkedNodeList[] bundle = bundles[key.index()];
                        // Each iteration consumes one chain: it follows the head edges of
                        // successive depth lists until one enters a node that is not
                        // one-in-one-out, removes that end edge, then walks back up the chain.
                        while (bundle[0].size() > 0)
                        {
                            int index = 0;
                            Edge c;
                            Node2 n = (c = (Edge) bundle[index].head.value).target;
                            while (n.inDegree == 1 && n.outDegree == 1)
                            {
                                ++index;
                                n = (c = (Edge) bundle[index].head.value).target;
                            }
                            bundle[index].pollFirst();
                            --index;
                            Edge a = (Edge) bundle[index].pollFirst();
                            Node2 nLi = c.source;
                            Node2 nRi = a.target;
                            while (true)
                            {
                                // The chain node on this layer takes the saved slot of nRi, the
                                // target of the next queued edge at this depth, so slots on each
                                // layer are handed out in queue order.
                                if (savePositions[nLi.index()] != savePositions[nRi
                                        .index()])
                                {
                                    positions[nLi.index()] = savePositions[nRi
                                            .index()];
                                }
                                // Moves one node up the chain through its single in-edge.
                                nLi = nLi.firstIn.source;
                                --index;
                                if (index < 0)
                                {
                                    break;
                                }
                                a = (Edge) bundle[index].pollFirst();
                                nRi = a.target;
                            }
                        }
                    }
                    ec = ec.nextOut;
                }
            }
            nc.advance();
        }
        // rebuildLayers reorders the lists to the new positions, and upGroups is handed back to
        // the graph.
        rebuildLayers();
        graph.disposeEdgeMap(upGroups);
    }

    /**
     * Mirror of optimizeDownward for chains that converge on a common node: buildInGroups tags
     * them, bundles are sized scanning first to last and filled scanning last to first, and each
     * chain is walked toward its key through out-edges.
     */
    private void optimizeUpward()
    {
        PropertyStore downGroups = buildInGroups();
        int[] savePositions = copyOrder();
        LinkedNodeList[][] bundles = new LinkedNodeList[graph.nodes.count][];
        for (int i = 0; i < layers.length; ++i)
        {
            ListCursor c = layers[i].cursor();
            while (c.hasCurrent())
            {
                Node2 a = (Node2) c.current();
                Node2 key;
                if (a.inDegree == 1 && a.outDegree == 1)
                {
                    if ((!grouped || nodeGroup[a.index()] == Integer.MIN_VALUE)
                            && (key = (Node2) downGroups
                                    .get(a.firstIn))
                                    != null
                            && bundles[key.index()] == null)
                    {
                        int span = rankDifference(key, a);
                        bundles[key.index()] = new LinkedNodeList[span + 1];
                        for (int j = bundles[key.index()].length - 1; j >= 0; --j)
                        {
                            bundles[key.index()][j] = new LinkedNodeList();
                        }
                    }
                }
                c.advance();
            }
        }
        for (int i = layers.length - 1; i >= 0; --i)
        {
            ListCursor c = layers[i].cursor();
            while (c.hasCurrent())
            {
                Node2 a = (Node2) c.current();
                Node2 key;
                if (a.inDegree == 1 && a.outDegree == 1)
                {
                    if ((key = (Node2) downGroups
                            .get(a.firstIn))
                            != null)
                    {
                        int span = rankDifference(key, a) - 1;
                        bundles[key.index()][span].addLast(a.firstOut);
                    }
                }
                else
                {
                    Edge ec = a.firstOut;
                    while (ec != null)
                    {
                        if ((key = (Node2) downGroups
                                .get(ec))
                                != null)
                        {
                            int span = rankDifference(key, a) - 1;
                            bundles[key.index()][span].addLast(ec);
                        }
                        ec = ec.nextOut;
                    }
                }
                c.advance();
            }
        }
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Node2 a = nc.current();
            if (bundles[a.index()] != null)
            {
                Edge ec = a.firstIn;
                while (ec != null)
                {
                    Node2 key;
                    if ((key = (Node2) downGroups
                            .get(ec))
                            != null)
                    {
                        LinkedNodeList[] bundle = bundles[key.index()];
                        while (bundle[0].size() > 0)
                        {
                            int index = 0;
                            Edge c = (Edge) bundle[index].head.value;
                            Node2 n = c.source;
                            // Follows head edges until one leaves a node that is not
                            // one-in-one-out, the far start of a chain.
                            while (n.outDegree == 1 && n.inDegree == 1)
                            {
                                ++index;
                                n = (c = (Edge) bundle[index].head.value).source;
                            }
                            bundle[index].pollFirst();
                            --index;
                            Edge b = (Edge) bundle[index].pollFirst();

                            Node2 nLi = c.target;
                            Node2 nRi = b.source;
                            while (true)
                            {
                                if (savePositions[nLi.index()] != savePositions[nRi
                                        .index()])
                                {
                                    // As in the downward pass, the chain node takes the saved slot
                                    // of the next queued edge's source on the same layer.
                                    positions[nLi.index()] = savePositions[nRi
                                            .index()];
                                }
                                // Moves one node down the chain through its single out-edge.
                                nLi = nLi.firstOut.target;
                                --index;
                                if (index < 0)
                                {
                                    break;
                                }
                                b = (Edge) bundle[index].pollFirst();
                                nRi = b.source;
                            }
                        }
                    }
                    ec = ec.nextIn;
                }
            }
            nc.advance();
        }
        rebuildLayers();
    }

    /**
     * Rank of s minus rank of a; the chain passes subtract one more to index the depth lists of a
     * bundle.
     */
    private int rankDifference(Node2 s, Node2 a)
    {
        return rank.getInt(s) - rank.getInt(a);
    }

    // Maps every edge of a chain of dummy nodes to the node the chains fan out from.
    private PropertyStore buildOutGroups()
    {
        // Edge map sized to the edge count; the chain passes treat an edge that reads null as
        // untagged.
        PropertyStore groups = Containers
                .flagsFromObjects(
                        new Node2[graph.edges.count]);
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Node2 n = nc.current();
            // Only a node with at least two out-edges into ungrouped one-in-one-out nodes becomes
            // a key.
            if (n.outDegree > 1)
            {
                int degree = 0;
                Edge ec = n.firstOut;
                while (ec != null)
                {
                    Node2 nxi = ec.target;
                    if (nxi.inDegree == 1 && nxi.outDegree == 1 && (!grouped
                            || nodeGroup[nxi.index()] == Integer.MIN_VALUE))
                    {
                        ++degree;
                    }
                    ec = ec.nextOut;
                }
                if (degree > 1)
                {
                    ec = n.firstOut;
                    while (ec != null)
                    {
                        Edge start = ec;
                        Node2 nxi = ec.target;
                        if (nxi.inDegree == 1 && nxi.outDegree == 1)
                        {
                            // Follows the chain, tagging each edge with n, and also tags the edge
                            // that leaves the last chain node. Example: n→d1→d2→t tags n→d1, d1→d2
                            // and d2→t.
                            while (nxi.inDegree == 1 && nxi.outDegree == 1)
                            {
                                groups.put(ec, n);
                                ec = nxi.firstOut;
                                nxi = ec.target;
                            }
                            groups.put(ec, n);
                        }
                        // start keeps the edge leaving n, because ec was moved along the chain.
                        ec = start.nextOut;
                    }
                }
            }
            nc.advance();
        }
        return groups;
    }

    // Maps every edge of a chain of dummy nodes to the node the chains converge to.
    private PropertyStore buildInGroups()
    {
        // Same as buildOutGroups with directions reversed: a key needs two in-edges from ungrouped
        // one-in-one-out nodes, and chains are followed backward through in-edges.
        PropertyStore groups = Containers
                .flagsFromObjects(
                        new Node2[graph.edges.count]);
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Node2 n = nc.current();
            if (n.inDegree > 1)
            {
                int degree = 0;
                Edge ec = n.firstIn;
                while (ec != null)
                {
                    Node2 b = ec.source;
                    if (b.inDegree == 1 && b.outDegree == 1 && (!grouped
                            || nodeGroup[b.index()] == Integer.MIN_VALUE))
                    {
                        ++degree;
                    }
                    ec = ec.nextIn;
                }
                if (degree > 1)
                {
                    ec = n.firstIn;
                    while (ec != null)
                    {
                        Edge start = ec;
                        Node2 b = ec.source;
                        if (b.inDegree == 1 && b.outDegree == 1)
                        {
                            while (b.inDegree == 1 && b.outDegree == 1)
                            {
                                groups.put(ec, n);
                                ec = b.firstIn;
                                b = ec.source;
                            }

                            groups.put(ec, n);
                        }
                        ec = start.nextIn;
                    }
                }
            }
            nc.advance();
        }
        return groups;
    }

    /**
     * Puts every layer into a random order taken from random.distinctIndices and rewrites
     * positions; the node at list index i goes to slot perm[i].
     */
    private void shuffleLayers()
    {
        for (int i = 0; i < layers.length; i++)
        {
            LinkedNodeList layer = layers[i];
            int[] perm = random.distinctIndices(layer.size(), layer.size());
            int index = 0;
            ListNode2 li = layer.head;
            while (li != null)
            {
                Node2 n = (Node2) li.value;
                scratch[perm[index]] = n;
                li = li.next;
                ++index;
            }
            index = 0;
            li = layer.head;
            while (li != null)
            {
                Node2 n = scratch[index];
                li.value = n;
                positions[n.index()] = index;
                li = li.next;
                ++index;
            }
        }
    }

    /**
     * One sweep (from the first layer onward when updown, otherwise from the last back), the
     * optional balancing, then the new total count; the order is kept whatever the count.
     */
    private int sweepDirection(boolean updown)
    {
        if (updown)
        {
            for (int i = 1; i < layers.length; i++)
            {
                sortLayerFromPrevious(i);
            }
        }
        else
        {
            for (int i = layers.length - 2; i >= 0; --i)
            {
                sortLayerFromNext(i);
            }
        }

        if (balance)
        {
            sweepRange(0, layers.length - 1);
        }
        return countCrossings();
    }

    /**
     * Reorders layer by keys from in-neighbours in layer - 1, which stays fixed, so layer must be
     * at least 1.
     */
    final void sortLayerFromPrevious(int layer)
    {
        NodeList fixed = layers[layer - 1];
        NodeList free = layers[layer];
        int fn = fixed.size();
        int nn = free.size();
        ListNode2 li = free.head;
        while (li != null)
        {
            Node2 n = (Node2) li.value;
            int i = n.index();
            switch (weightMode)
            {
                case STRATEGY_FIRST:
                    keys[i] = barycenter(n, nn, false, fn);
                    break;
                case STRATEGY_SECOND:
                    keys[i] = median(n, nn, false, fn);
                    break;
                default:
                    break;
            }
            // Tie-breaker: current slot divided by 200 times the fixed layer's size. Example: a
            // fixed layer of 5 and slot 3 add 3 / 1000 = 0.003, so equal keys keep the current
            // relative order.
            keys[i] += positions[i] / (float) (fn * 200);
            li = li.next;
        }
        sortLayer(free, nodeComparator);
        if (balance)
        {
            // The sort moved nodes, so the free layer's in-lists are re-sorted before transpose
            // counts, and the fixed layer's out-lists afterwards because their targets moved.
            applyComparators(free, true, false);
            transpose(free, true, false);
            applyComparators(fixed, false, true);
        }
        if (grouped)
        {
            // in = true makes reorderGroup weigh only crossings with the fixed previous layer.
            reorderGroup(layer, true, false);
        }
    }

    /**
     * Mirror of sortLayerFromPrevious: keys come from out-neighbours in layer + 1, so layer must
     * be below the last index, and group compaction weighs only out-edges.
     */
    final void sortLayerFromNext(int layer)
    {
        NodeList fixed = layers[layer + 1];
        NodeList free = layers[layer];
        int fn = fixed.size();
        ListNode2 li = free.head;
        int nn = free.size();
        while (li != null)
        {
            Node2 n = (Node2) li.value;
            int i = n.index();
            switch (weightMode)
            {
                case STRATEGY_FIRST:
                    keys[i] = barycenter(n, nn, true, fn);
                    break;
                case STRATEGY_SECOND:
                    keys[i] = median(n, nn, true, fn);
                    break;
                default:
                    break;
            }
            keys[i] += positions[i] / (float) (fn * 200);
            li = li.next;
        }
        sortLayer(free, nodeComparator);
        if (balance)
        {
            applyComparators(free, false, true);
            transpose(free, false, true);
            applyComparators(fixed, true, false);
        }
        if (grouped)
        {
            reorderGroup(layer, false, true);
        }
    }

    /**
     * Key from the positions of n's neighbours in the fixed layer: out-edge targets when curr,
     * in-edge sources otherwise. A side code shifts a value by -0.31 (bottom code), -0.3 (lower)
     * or +0.3 (upper), and the port group adds group * 0.01, so edges into one node get distinct
     * values ordered by side and group.
     */
    private float median(Node2 n, int nn, boolean curr, int fn)
    {
        int t = 0;
        float mi;
        if (curr)
        {
            Edge ec = n.firstOut;
            while (ec != null)
            {
                mi = positions[ec.target.index()];
                if (targetSide != null)
                {
                    switch (targetSide[ec.index()])
                    {
                        case SIDE_BOTTOM:
                            mi -= 0.31f;
                            break;
                        case SIDE_LOWER:
                            mi -= 0.3f;
                            break;
                        case SIDE_UPPER:
                            mi += 0.3f;
                            break;
                        default:
                            break;
                    }
                    mi += targetGroup[ec.index()] * 0.01f;
                }
                medianBuf[t] = mi;
                ec = ec.nextOut;
                ++t;
            }
        }
        else
        {
            Edge ec = n.firstIn;
            while (ec != null)
            {
                mi = positions[ec.source.index()];
                if (sourceSide != null)
                {
                    switch (sourceSide[ec.index()])
                    {
                        case SIDE_BOTTOM:
                            mi -= 0.31f;
                            break;
                        case SIDE_LOWER:
                            mi -= 0.3f;
                            break;
                        case SIDE_UPPER:
                            mi += 0.3f;
                            break;
                        default:
                            break;
                    }
                    mi += sourceGroup[ec.index()] * 0.01f;
                }
                medianBuf[t] = mi;
                ec = ec.nextIn;
                ++t;
            }
        }
        // Only the first t slots hold values for this node.
        Arrays.sort(medianBuf, 0, t);
        int mid = t >> 1;
        float m;
        if (t == 0)
        {
            // With no neighbours, n's own slot is scaled to the fixed layer's range. Example: fn =
            // 5, nn = 3 and slot 2 give 4 * 2 / 2 = 4.
            m = (fn - 1) * positions[n.index()] / (nn - 1f);
        }
        else if (t % 2 == 1)
        {
            // For odd t the middle value is the median.
            m = medianBuf[mid];
        }
        else if (t == 2)
        {
            m = (medianBuf[0] + medianBuf[1]) * 0.5f;
        }
        else
        {
            // weighted median of the two middle values
            float left = medianBuf[mid - 1] - medianBuf[0];
            // The middle pair is weighted by the spread of the opposite half, so the result leans
            // toward the tighter half. Example: values 0, 1, 3, 9 give left 1, right 6 and m = (1
            // * 6 + 3 * 1) / 7, about 1.29.
            float right = medianBuf[t - 1] - medianBuf[mid];
            // Both spreads zero would divide by zero, so the plain mean of the middle pair is
            // used.
            if (left == 0.0f && right == 0.0f)
            {
                m = (medianBuf[mid - 1] + medianBuf[mid]) * 0.5f;
            }
            else
            {
                m = (medianBuf[mid - 1] * right + medianBuf[mid] * left)
                        / (left + right);
            }
        }
        return m;
    }

    /**
     * Mean of the same shifted neighbour values that median uses; a node with no neighbour on that
     * side gets its own slot scaled to the fixed layer's range. Example: sources at slots 1 and 4
     * without constraints give 2.5.
     */
    private float barycenter(Node2 n, int nn, boolean curr, int fn)
    {
        float t = 0.0f;
        int degree = curr ? n.outDegree : n.inDegree;
        float b;
        if (degree == 0)
        {
            b = (fn - 1) * positions[n.index()] / (nn - 1f);
        }
        else
        {
            if (curr)
            {
                Edge ec = n.firstOut;
                while (ec != null)
                {
                    t += positions[ec.target.index()];
                    if (targetSide != null)
                    {
                        switch (targetSide[ec.index()])
                        {
                            case SIDE_BOTTOM:
                                t -= 0.31f;
                                break;
                            case SIDE_LOWER:
                                t -= 0.3f;
                                break;
                            case SIDE_UPPER:
                                t += 0.3f;
                                break;
                            default:
                                break;
                        }
                        t += targetGroup[ec.index()] * 0.01f;
                    }
                    ec = ec.nextOut;
                }
            }
            else
            {
                Edge ec = n.firstIn;
                while (ec != null)
                {
                    t += positions[ec.source.index()];
                    if (sourceSide != null)
                    {
                        switch (sourceSide[ec.index()])
                        {
                            case SIDE_BOTTOM:
                                t -= 0.31f;
                                break;
                            case SIDE_LOWER:
                                t -= 0.3f;
                                break;
                            case SIDE_UPPER:
                                t += 0.3f;
                                break;
                            default:
                                break;
                        }
                        t += sourceGroup[ec.index()] * 0.01f;
                    }
                    ec = ec.nextIn;
                }
            }
            b = t / degree;
        }
        return b;
    }

    /**
     * Copies ord.length entries, so ord must not be longer than positions; copyOrder makes it
     * exactly as long.
     */
    private void saveOrder(int[] ord)
    {
        System.arraycopy(positions, 0, ord, 0, ord.length);
    }

    private void restoreOrder(int[] ord)
    {
        System.arraycopy(ord, 0, positions, 0, ord.length);
    }

    private int[] copyOrder()
    {
        int[] save = new int[positions.length];
        saveOrder(save);
        return save;
    }

    /**
     * Numbers every node's slot from list order; rebuildLayers works the other way, from slots to
     * list order.
     */
    private void updatePositions()
    {
        for (int k = 0; k < layers.length; k++)
        {
            int index = 0;
            ListNode2 li = layers[k].head;
            while (li != null)
            {
                positions[((Node2) li.value).index()] = index;
                li = li.next;
                index++;
            }
        }
    }

    /**
     * Reorders each layer's cells so list order matches positions. The slots within one layer must
     * be exactly 0 to size - 1; a repeated slot would overwrite a scratch entry and lose a node.
     * Example: layer [a, b, c] with slots a = 2, b = 0, c = 1 becomes [b, c, a].
     */
    private void rebuildLayers()
    {
        for (int k = 0; k < layers.length; k++)
        {
            LinkedNodeList layer = layers[k];
            ListNode2 li = layer.head;
            while (li != null)
            {
                Node2 n = (Node2) li.value;
                scratch[positions[n.index()]] = n;
                li = li.next;
            }
            int index = 0;
            li = layer.head;
            while (li != null)
            {
                li.value = scratch[index];
                li = li.next;
                ++index;
            }
        }
    }

    /**
     * Copies the layer into scratch, sorts it with the given comparator, writes the nodes back
     * into the same cells and renumbers positions from 0.
     */
    private void sortLayer(LinkedNodeList layer, Comparator nodeComparator)
    {
        ListCursor c = layer.cursor();
        int index = 0;
        while (index < layer.size())
        {
            scratch[index] = (Node2) c.current();
            ++index;
            c.advance();
        }
        Comparisons.sort(scratch, 0, layer.size(),
                nodeComparator);
        index = 0;
        ListNode2 li = layer.head;
        while (li != null)
        {
            li.value = scratch[index];
            positions[scratch[index].index()] = index;
            li = li.next;
            ++index;
        }
    }

    /**
     * Prints msg to standard output.
     */
    private static void log(String msg)
    {
        System.out.println(msg);
    }

    private void sweepAllLayers()
    {
        sweepRange(0, layers.length - 1);
    }

    /**
     * Repeats re-sorting edges and transposing each layer from first to last (or downward when
     * first > last) until a pass ends without a strict improvement; changed keeps only the result
     * of the last layer of each pass.
     */
    final void sweepRange(int first, int last)
    {
        boolean changed;
        if (first <= last)
        {
            changed = true;
            while (changed)
            {
                changed = false;
                for (int k = first; k <= last; k++)
                {
                    NodeList layer = layers[k];
                    applyComparators(layer);
                    changed = transpose(layer, true, true);
                }
            }
        }
        else
        {
            changed = true;
            while (changed)
            {
                changed = false;
                for (int k = first; k >= last; --k)
                {
                    NodeList layer = layers[k];
                    applyComparators(layer);
                    changed = transpose(layer, true, true);
                }
            }
        }
    }

    /**
     * Re-sorts out-lists with targetComparator and in-lists with sourceComparator for every node
     * of layer, so later merge counts read lists sorted against the current positions.
     */
    private void applyComparators(NodeList layer)
    {
        NodeIterator nc = layer.nodes();
        while (nc.hasNext())
        {
            nc.current().sortOut(targetComparator);
            nc.current().sortIn(sourceComparator);
            nc.advance();
        }
    }

    /**
     * Same, limited to in-lists when in is set and to out-lists when out is set.
     */
    private void applyComparators(NodeList layer, boolean in, boolean out)
    {
        NodeIterator nc = layer.nodes();
        while (nc.hasNext())
        {
            if (out)
            {
                nc.current().sortOut(targetComparator);
            }
            if (in)
            {
                nc.current().sortIn(sourceComparator);
            }
            nc.advance();
        }
    }

    // Swaps neighbouring nodes while that reduces crossings, sweeping forward then backward.
    private boolean transpose(NodeList layer, boolean in, boolean out)
    {
        // success reports only strict gains; equal-cost swaps still happen when both directions
        // are weighed.
        boolean success = false;
        ListNode2 li = layer.head;

        for (int i = 0; i < layer.size() - 1; i++)
        {
            ListNode2 last = li;
            li = li.next;
            Node2 left = (Node2) last.value;
            Node2 right = (Node2) li.value;
            // Two neighbours may swap only when both are ungrouped or both carry the same group,
            // so no node crosses a group boundary by swapping.
            if (grouped)
            {
                int leftGroup = nodeGroup[left.index()];
                int rightGroup = nodeGroup[right.index()];
                if ((leftGroup != Integer.MIN_VALUE || rightGroup != Integer.MIN_VALUE)
                        && leftGroup != rightGroup)
                {
                    continue;
                }
            }
            int before = 0;
            int after = 0;
            // before is the crossing count with left ahead of right, after the count with the pair
            // exchanged; with only in-edges weighed and before = 0, after is skipped because no
            // swap could gain.
            if (in)
            {
                before = crossingsEdgesPair(left.firstIn, right.firstIn);
                if (out || before > 0)
                {
                    after = crossingsEdgesPair(right.firstIn, left.firstIn);
                }
            }
            if (out)
            {
                before += crossingsEdges(left.firstOut, right.firstOut);
                if (in || before > 0)
                {
                    after += crossingsEdges(right.firstOut, left.firstOut);
                }
            }
            // Swaps on a strict gain, or on a tie when both directions are weighed, which lets
            // nodes move across stretches of equal cost.
            if (before > after || in && out && after == before)
            {
                if (before > after)
                {
                    success = true;
                }

                int pLi = positions[left.index()];
                positions[left.index()] = positions[right.index()];
                positions[right.index()] = pLi;
                // Exchanges the cells' values; li now holds left, which becomes the next pair's
                // left node, so one node can move several places in one pass.
                li.value = left;
                last.value = right;
            }
        }

        // Second pass from the tail toward the head; here both counts are always computed.
        li = layer.tail;
        for (int i = layer.size() - 1; i > 0; --i)
        {
            ListNode2 last = li;
            Node2 left = (Node2) (li = li.prev).value;
            Node2 right = (Node2) last.value;
            if (grouped)
            {
                int leftGroup = nodeGroup[left.index()];
                int rightGroup = nodeGroup[right.index()];
                if ((leftGroup != Integer.MIN_VALUE || rightGroup != Integer.MIN_VALUE)
                        && leftGroup != rightGroup)
                {
                    continue;
                }
            }
            int before = 0;
            int after = 0;
            if (in)
            {
                before = crossingsEdgesPair(left.firstIn, right.firstIn);
                after = crossingsEdgesPair(right.firstIn, left.firstIn);
            }
            if (out)
            {
                before += crossingsEdges(left.firstOut, right.firstOut);
                after += crossingsEdges(right.firstOut, left.firstOut);
            }
            if (before > after || in && out && after == before)
            {
                if (before > after)
                {
                    success = true;
                }

                int pLi = positions[left.index()];
                positions[left.index()] = positions[right.index()];
                positions[right.index()] = pLi;
                last.value = left;
                li.value = right;
            }
        }
        return success;
    }

    /**
     * One more than the largest numeric GROUP_KEY value in the graph, or 0 when there is none,
     * computed once and cached. Example: values 0, 4, 2 give 5.
     */
    private int getMaxLayerCount()
    {
        if (layerCountCache < 0)
        {
            int mx = -1;
            NodeIterator nc = graph.nodes.iterator();
            while (nc.hasNext())
            {
                Object group;
                if ((group = readGroupKey(nc.current())) instanceof Number)
                {
                    mx = Math.max(mx, ((Number) group).intValue());
                }
                nc.advance();
            }
            layerCountCache = mx + 1;
        }
        return layerCountCache;
    }

    /**
     * Same value as getMaxLayerCount, recomputed on every call.
     */
    private int computeLayerCount()
    {
        int max = -1;
        NodeIterator nc = graph.nodes.iterator();
        while (nc.hasNext())
        {
            Object group = readGroupKey(nc.current());
            if (group instanceof Number)
            {
                max = Math.max(max, ((Number) group).intValue());
            }
            nc.advance();
        }
        return max + 1;
    }

    /**
     * Compacts every layer with in and out false; groupMoveDelta then returns 0 for every node,
     * which places about half of each group's intruders before its first member and the rest after
     * its last, unless another group's run sits at the split. Example: 5 intruders give 2 before
     * and 3 after.
     */
    private void groupAllLayers()
    {
        for (int i = 0; i < layers.length; i++)
        {
            reorderGroup(i, false, false);
        }
    }

    // Moves nodes lying between members of a group out of the group's range.
    private void reorderGroup(int layerIndex, boolean in, boolean out)
    {
        // For each group id of the layer in order, finds its first and last member; non-members
        // between them are moved out, the first newIndex of them before the first member and the
        // rest after the last, each part keeping its order. groupMoveDelta decides the split.
        int[] groups;
        if ((groups = groupIds[layerIndex]) == null)
        {
            // A layer without any group of two or more nodes is left alone.
            return;
        }
        LinkedNodeList layer = layers[layerIndex];
        // group and rest hold the layer's own cells as values, not nodes, hence the double casts
        // below.
        LinkedNodeList group = new LinkedNodeList();
        LinkedNodeList rest = new LinkedNodeList();
        for (int i = 0; i < groups.length; i++)
        {
            int g = groups[i];
            ListNode2 tail = null;
            ListNode2 head = null;
            group.clear();
            rest.clear();
            ListNode2 li = layer.head;
            while (li != null)
            {
                // head is the first member in the layer and tail ends up as the last one.
                if (inGroup(g, (Node2) li.value))
                {
                    tail = li;
                    head = li;
                    ListNode2 nLi = li.next;
                    while (nLi != null)
                    {
                        if (inGroup(g, (Node2) nLi.value))
                        {
                            tail = nLi;
                        }
                        nLi = nLi.next;
                    }
                    break;
                }
                li = li.next;
            }
            // With head equal to tail there is nothing between them to move.
            if (head != tail)
            {
                ListNode2 tLi = head;
                group.addFirst(tLi);
                for (tLi = tLi.next; tLi != tail;
                        tLi = tLi.next)
                {
                    if (inGroup(g, (Node2) tLi.value))
                    {
                        group.addLast(tLi);
                    }
                    else
                    {
                        rest.addLast(tLi);
                    }
                }
                // tail ends the walk and is added last.
                group.addLast(tLi);

                if (rest.size() > 0)
                {
                    ListNode2[] nodes = new ListNode2[rest
                            .size()];
                    rest.toArray(nodes);
                    int[] dif = new int[nodes.length];
                    Arrays.fill(dif, Integer.MAX_VALUE);
                    // dif[j] caches groupMoveDelta for nodes[j], with Integer.MAX_VALUE meaning
                    // not computed; a negative delta means fewer crossings in front of the group.
                    // The last intruder is tested first; if even it prefers the front, all go in
                    // front.
                    boolean positive = (dif[dif.length
                            - 1] = groupMoveDelta(g, layer, group,
                                    nodes[nodes.length - 1], in, out))
                            < 0;
                    int newIndex;
                    if (nodes.length == 1)
                    {
                        newIndex = positive ? 0 : 1;
                    }
                    else
                    {
                        if (positive)
                        {
                            newIndex = nodes.length;
                        }
                        else
                        {
                            // Next the first intruder: if it does not prefer the front and the two
                            // ends are not both zero, all go behind.
                            int probe;
                            positive = (probe = dif[0] = groupMoveDelta(g, layer, group,
                                    nodes[0], in, out))
                                    < 0;
                            boolean balanced = dif[0] == 0
                                    && dif[dif.length - 1] == 0;
                            if (!positive && !balanced)
                            {
                                newIndex = 0;
                            }
                            else
                            {
                                // Both ends at zero: split at the middle.
                                if (balanced)
                                {
                                    newIndex = nodes.length / 2;
                                }
                                else
                                {
                                    // Binary search keeping nodes[k] on the front-preferring side
                                    // and nodes[n] on the other, where a zero delta counts as
                                    // front-preferring in the first half of the list; it ends when
                                    // k and n are adjacent.
                                    int n = nodes.length - 1;
                                    int k = 0;
                                    while (true)
                                    {
                                        if (n - k <= 1)
                                        {
                                            break;
                                        }
                                        int b = k + (n - k) / 2;
                                        probe = dif[b] = groupMoveDelta(g,
                                                layer, group, nodes[b], in,
                                                out);
                                        positive = probe
                                                == 0 ? b < nodes.length / 2
                                                        : probe < 0;
                                        if (positive)
                                        {
                                            k = b;
                                        }
                                        else
                                        {
                                            n = b;
                                        }
                                    }
                                    newIndex = k;
                                }
                                // If the split lands on a member of a group with a lower id,
                                // handled earlier in this loop, the split moves to an edge of that
                                // group's run so the run stays together.
                                Node2 n = (Node2) nodes[newIndex].value;
                                int intersectGroup;
                                if ((intersectGroup = nodeGroup[n.index()]) != Integer.MIN_VALUE
                                        && intersectGroup
                                                < g)
                                {
                                    // After a positive last probe the split moves back to the
                                    // run's start; the whole run then joins the front only if its
                                    // deltas sum below zero.
                                    if (probe > 0)
                                    {
                                        while (newIndex > 0 && inGroup(intersectGroup, (Node2) nodes[newIndex - 1].value))
                                        {
                                            --newIndex;
                                        }
                                        if (dif[newIndex] == Integer.MAX_VALUE)
                                        {
                                            dif[newIndex] = groupMoveDelta(g,
                                                    layer, group, nodes[newIndex], in,
                                                    out);
                                        }
                                        if (dif[newIndex] < 0)
                                        {
                                            int delta = 0;
                                            int s = newIndex;
                                            while (s < nodes.length && inGroup(intersectGroup, (Node2) nodes[s].value))
                                            {
                                                if (dif[s] == Integer.MAX_VALUE)
                                                {
                                                    dif[s] = groupMoveDelta(g,
                                                            layer, group, nodes[s], in,
                                                            out);
                                                }
                                                delta += dif[s];
                                                ++s;
                                            }
                                            if (delta < 0)
                                            {
                                                newIndex = s;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Otherwise the split moves past the run's end; the whole
                                        // run goes behind only if its deltas sum above zero.
                                        while (newIndex < nodes.length && inGroup(intersectGroup, (Node2) nodes[newIndex].value))
                                        {
                                            ++newIndex;
                                        }
                                        if (dif[newIndex - 1] == Integer.MAX_VALUE)
                                        {
                                            dif[newIndex - 1] = groupMoveDelta(g,
                                                    layer, group, nodes[newIndex - 1], in,
                                                    out);
                                        }
                                        if (dif[newIndex - 1] >= 0)
                                        {
                                            int delta = 0;
                                            int s = newIndex - 1;
                                            while (s >= 0 && inGroup(intersectGroup, (Node2) nodes[s].value))
                                            {
                                                if (dif[s] == Integer.MAX_VALUE)
                                                {
                                                    dif[s] = groupMoveDelta(g,
                                                            layer, group, nodes[s], in,
                                                            out);
                                                }
                                                delta += dif[s];
                                                --s;
                                            }
                                            if (delta > 0)
                                            {
                                                newIndex = s + 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Front intruders are inserted before head in ascending order and the rest
                    // after tail in descending order, so both parts keep their relative order.
                    for (int j = 0; j < newIndex; j++)
                    {
                        layer.unlink(nodes[j]);
                        layer.insertBefore(nodes[j], head);
                    }
                    for (int j = nodes.length - 1; j >= newIndex; --j)
                    {
                        layer.unlink(nodes[j]);
                        layer.insertAfter(nodes[j], tail);
                    }
                    // Cells moved, so slots are renumbered from the new list order.
                    refreshPositions(layer);
                }
            }
        }
    }

    // Crossings with the group when placed before it minus crossings when placed after it.
    private int groupMoveDelta(int id, LinkedNodeList main, LinkedNodeList group,
                               ListNode2 dn, boolean in, boolean out)
    {
        // With neither direction weighed the result is 0. Otherwise dn is tried once before the
        // group's first cell and once after its last, and then restored before its old successor,
        // with slots and edge lists refreshed after each move.
        if (in || out)
        {
            int before = 0;
            int after = 0;
            Node2 n = (Node2) dn.value;
            ListNode2 old = dn.next;
            // Members originally left of dn sit below its old slot and shift up by one once dn
            // moves in front of them, so slot < old + 1 picks exactly those members.
            int nPos = positions[((Node2) dn.value).index()] + 1;
            main.unlink(dn);
            main.insertBefore(dn, (ListNode2) group.head.value);

            refreshPositions(main);
            applyNodeComparators(n, in, out);
            ListNode2 li = group.head;
            // before counts crossings of n placed left of the members that were originally left of
            // it; members already right of n keep their relative order and are not counted.
            while (positions[((Node2) ((ListNode2) li.value).value)
                    .index()] < nPos)
            {
                Node2 g = (Node2) ((ListNode2) li.value).value;
                if (inGroup(id, g))
                {
                    if (in)
                    {
                        before += crossingsEdgesPair(n.firstIn, g.firstIn);
                    }
                    if (out)
                    {
                        before += crossingsEdges(n.firstOut, g.firstOut);
                    }
                }
                li = li.next;
            }
            main.unlink(dn);
            main.insertAfter(dn, (ListNode2) group.tail.value);

            refreshPositions(main);
            applyNodeComparators(n, in, out);
            // li continues from the first member that was right of dn; with dn after the tail,
            // after counts crossings with those members now on its left.
            while (li != null)
            {
                Node2 g = (Node2) ((ListNode2) li.value).value;
                if (inGroup(id, g))
                {
                    if (in)
                    {
                        after += crossingsEdgesPair(g.firstIn, n.firstIn);
                    }
                    if (out)
                    {
                        after += crossingsEdges(g.firstOut, n.firstOut);
                    }
                }
                li = li.next;
            }
            main.unlink(dn);
            // old is never null here because dn lay strictly between head and tail.
            main.insertBefore(dn, old);

            refreshPositions(main);
            applyNodeComparators(n, in, out);
            // Example: moving to the front costs 2 crossings and to the back 5, so the result is
            // -3 and the node prefers the front.
            return before - after;
        }
        return 0;
    }

    /**
     * Re-sorts, with the current comparators, the out-list of each out-edge's source when in is
     * set and the in-list of each in-edge's target when out is set.
     */
    private void applyNodeComparators(Node2 n, boolean in, boolean out)
    {
        if (in)
        {
            EdgeCursor c = n.outEdges();
            while (c.hasNext())
            {
                c.current().source.sortOut(targetComparator);
                c.advance();
            }
        }
        if (out)
        {
            EdgeCursor c = n.inEdges();
            while (c.hasNext())
            {
                c.current().target.sortIn(sourceComparator);
                c.advance();
            }
        }
    }

    /**
     * Renumbers slots from 0 in list order for one layer.
     */
    private void refreshPositions(LinkedNodeList l)
    {
        int index = 0;
        ListNode2 li = l.head;
        while (li != null)
        {
            positions[((Node2) li.value).index()] = index++;
            li = li.next;
        }
    }

    /**
     * Integer.MIN_VALUE never matches, so ungrouped nodes belong to no group, even if nodeGroup
     * holds that marker.
     */
    private boolean inGroup(int id, Node2 n)
    {
        if (id != Integer.MIN_VALUE && nodeGroup[n.index()] == id)
        {
            return true;
        }
        return false;
    }

    /**
     * Fetches the GROUP_KEY reader anew on each call and returns its value for n, or null when the
     * graph has no such reader.
     */
    private Object readGroupKey(Node2 n)
    {
        PropertyReader reader;
        if ((reader = graph.reader(GROUP_KEY)) != null)
        {
            return reader.getValue(n);
        }
        return null;
    }

    /**
     * Crossings between the edges of left and right with left placed before right, over both in-
     * and out-edges.
     */
    private int pairCrossings(Node2 left, Node2 right)
    {
        return crossingsEdgesPair(left.firstIn, right.firstIn)
                + crossingsEdges(left.firstOut, right.firstOut);
    }

    /**
     * Counts crossings among out-edges of two nodes when the first lies left of the second,
     * merging both out-lists by target slot: each left edge crosses every right edge already
     * passed with a smaller target slot (pending). The merge is correct only when each list runs
     * in ascending target slot. Example: left targets 2 and 5 and right target 3 give one
     * crossing, 5 with 3.
     */
    private int crossingsEdges(Edge left, Edge right)
    {
        int crossings = 0;
        int pending = 0;
        while (left != null && right != null)
        {
            int lpos = positions[left.target.index()];
            int rpos = positions[right.target.index()];
            // Two edges into the same node cross by port when the left edge has the higher side
            // code, or, on the same side, the higher nonzero group.
            if (targetSide != null && lpos == rpos)
            {
                int leftIndex = left.index();
                int leftSide = targetSide[leftIndex];
                int rightIndex = right.index();
                int rightSide = targetSide[rightIndex];
                if (leftSide > rightSide)
                {
                    ++crossings;
                }
                else if (leftSide == rightSide)
                {
                    int leftGroup = targetGroup[leftIndex];
                    int rightGroup = targetGroup[rightIndex];
                    if (leftGroup != 0 && rightGroup != 0 && leftGroup > rightGroup)
                    {
                        ++crossings;
                    }
                }
            }
            // Equal slots take this branch, so a shared target does not count as a positional
            // crossing.
            if (lpos <= rpos)
            {
                crossings += pending;
                left = left.nextOut;
            }
            else if (lpos >= rpos)
            {
                ++pending;
                right = right.nextOut;
            }
        }
        // The right list is used up; each remaining left edge crosses every right edge.
        while (left != null)
        {
            crossings += pending;
            left = left.nextOut;
        }
        return crossings;
    }

    /**
     * Same merge over in-lists by source slot, with the source side and group tables deciding
     * shared sources.
     */
    private int crossingsEdgesPair(Edge left, Edge right)
    {
        int crossings = 0;
        int pending = 0;
        while (left != null && right != null)
        {
            int lpos = positions[left.source.index()];
            int rpos = positions[right.source.index()];
            if (sourceSide != null && lpos == rpos)
            {
                int leftIndex = left.index();
                int leftSide = sourceSide[leftIndex];
                int rightIndex = right.index();
                int rightSide = sourceSide[rightIndex];
                if (leftSide > rightSide)
                {
                    ++crossings;
                }
                else if (leftSide == rightSide)
                {
                    int leftGroup = sourceGroup[leftIndex];
                    int rightGroup = sourceGroup[rightIndex];
                    if (leftGroup != 0 && rightGroup != 0 && leftGroup > rightGroup)
                    {
                        ++crossings;
                    }
                }
            }
            if (lpos <= rpos)
            {
                crossings += pending;
                left = left.nextIn;
            }
            else if (lpos >= rpos)
            {
                ++pending;
                right = right.nextIn;
            }
        }
        while (left != null)
        {
            crossings += pending;
            left = left.nextIn;
        }
        return crossings;
    }

    private boolean isGrouped()
    {
        return grouped;
    }

    private void setGrouped(boolean grouped)
    {
        this.grouped = grouped;
    }

    private long getTimeLimit()
    {
        return timeLimit;
    }

    /**
     * Milliseconds measured from init.
     */
    private void setTimeLimit(long timeLimit)
    {
        this.timeLimit = timeLimit;
    }

    private boolean isPostOptimize()
    {
        return postOptimize;
    }

    private void setPostOptimize(boolean postOptimize)
    {
        this.postOptimize = postOptimize;
    }

    private byte getWeightMode()
    {
        return weightMode;
    }

    /**
     * Accepts any byte; see weightMode for what 0, 1 and other values do.
     */
    private void setWeightMode(byte directionSelector)
    {
        this.weightMode = directionSelector;
    }

    private boolean isBalance()
    {
        return balance;
    }

    /**
     * Turns the transpose and balancing steps of each sweep on or off.
     */
    private void setBalance(boolean balance)
    {
        this.balance = balance;
    }
}
