/*
 * Computes two-dimensional node centers for a graph with a multilevel force-directed scheme and
 * writes them back through setCenter. It first builds nested levels: level 0 holds every node,
 * each higher level keeps previous-level nodes that lie far apart in hops, and the top level ends
 * with three nodes. Those three go on a circle and are relaxed. Each lower level then places its
 * new nodes from three higher-level anchors found by breadth-first search and relaxes with springs
 * weighted by hop distance, and level 0 finishes with edge attraction plus neighborhood repulsion.
 * Per-node state sits in arrays indexed by node index and shared by every phase, so doLayout must
 * run initialize, runSpringEmbedder, refine and writeResult in that order; graphs with fewer than
 * three nodes take a direct path.
 */
package fentaro;

import java.util.Arrays;

/**
 * Tuning values are package-private fields; per-run state lives in private fields filled by
 * initialize and mostly nulled again by releaseBuffers.
 */
public final class ForceDirectedLayout2 extends AbstractLayouter {

    /**
     * Desired distance between adjacent nodes; doLayout enlarges it by twice the average half-size
     * while compensateSize is set, and writeResult subtracts the same amount again.
     */
    int edgeLength;
    /**
     * Recomputed in initialize after any enlargement of edgeLength; the spring formulas divide by
     * it so rest lengths scale with the edge length.
     */
    private double squaredEdgeLength;
    /**
     * Starting step length: initialize copies it into every node's temperature and refine builds
     * its per-level step scale from it.
     */
    int maxStep;
    /**
     * Number of top-level nodes; initialize clamps it to the node count and the hierarchy's top
     * level is cut to exactly this many.
     */
    private int anchorCount;
    int iterations;
    int finalIterations;

    private int levelCount;
    private int[] levelSizes;
    /**
     * Nodes ordered so that each level is a prefix: the first levelSizes[L] entries are the
     * members of level L, so the levels nest.
     */
    private Node2[] orderedNodes;
    private NodeGroup hierarchy;
    /**
     * Highest level of each node, indexed by node index; a node of level L also belongs to every
     * level below L.
     */
    private int[] nodeLevels;
    /**
     * Scratch output of buildNeighborhood: up to three higher-level nodes reached from the node
     * last searched, and their hop distances; each call overwrites them, so they must be read
     * before the next call.
     */
    private Node2[] anchors;
    private int[] anchorDistances;
    private LayoutGraph graph;
    private Node2[] nodes;
    /**
     * Mean of (width + height) / 4 over all nodes, set only while compensateSize is on.
     */
    private double avgSize;
    /**
     * Per level, how many same-level neighbors each node stores; also the length of each bucket's
     * arrays.
     */
    private int[] neighborLimit;
    /**
     * Indexed by node index, then level: nearby nodes of that level found by buildNeighborhood,
     * with their hop distances in indices; a hop distance of 0 marks an unfilled slot.
     */
    private NodeBucket[][] neighborhoods;
    private ShuffleRandom random;
    private double stiffness;
    /**
     * With edge length L these are L³/(2·stiffness) and 1/(2·stiffness·L); for one pair the
     * attraction d²·attractionCoef and the repulsion repulsionCoef/d² are equal at d = L.
     */
    private double repulsionCoef;
    private double attractionCoef;
    /**
     * Holds the stamp of the last search that reached each node, so marks never need clearing
     * between searches; bfsDepth keeps each reached node's hop distance.
     */
    private int[] visitMark;
    private int[] bfsDepth;
    /**
     * Triangulation scratch: six candidate points in triX/triY (two per anchor pair), their
     * pairwise distances, and the indices of the chosen three.
     */
    private double[][] pairDistances;
    private int[] anchorTriple;
    private double[] triX;
    private double[] triY;
    private FifoQueue queue;
    private int stamp;

    /**
     * When set, refine places new nodes from circle intersections around their anchors instead of
     * the plain centroid of the anchors.
     */
    boolean triangulate;
    /**
     * When set, the random source gets a fixed seed, so repeated runs on one graph repeat the
     * jitter applied to coincident nodes.
     */
    boolean seeded;
    boolean compensateSize;

    @Override
    public final boolean canLayout(LayoutGraph layoutGraph) {
        return layoutGraph != null;
    }

    private void setIterations(int i)
    {
        iterations = i;
    }

    private void setFinalIterations(int i)
    {
        finalIterations = i;
    }

    private void setEdgeLength(int i)
    {
        edgeLength = i;
    }

    /**
     * Restores the constructor's default starting step.
     */
    private void resetMaxStep()
    {
        maxStep = 15;
    }

    private int getIterations()
    {
        return iterations;
    }

    private int getFinalIterations()
    {
        return finalIterations;
    }

    private int getEdgeLength()
    {
        return edgeLength;
    }

    private int getMaxStep()
    {
        return maxStep;
    }

    @Override
    public final void doLayout(LayoutGraph layoutGraph)
    {
        // With no graph nothing happens; with one node only the edges are reset and nothing is
        // placed.
        if (layoutGraph == null || layoutGraph.nodeList.size < 2)
        {
            if (layoutGraph != null)
            {
                GraphLayoutUtils.resetEdges(layoutGraph, true);
            }
            return;
        }
        if (layoutGraph.nodeList.size == 2)
        {
            GraphLayoutUtils.resetEdges(layoutGraph, true);
            NodeIterator iter = layoutGraph.nodeList.iterator();
            Node2 first = iter.node();
            // First node at the origin, second at y = edgeLength; with compensateSize half of each
            // node's height is added so the gap between borders equals edgeLength, e.g. heights 20
            // and 30 with edgeLength 40 give y = 40 + 15 + 10 = 65.
            layoutGraph.setCenter(first, 0.0D, 0.0D);
            iter.next();
            if (compensateSize) {
                layoutGraph.setCenter(iter.node(), 0.0D, (double) edgeLength + layoutGraph.getHeight(iter.node()) / 2D + layoutGraph.getHeight(first) / 2D);
            }else{
                layoutGraph.setCenter(iter.node(), 0.0D, (double) edgeLength);
            }
            return;
        }
        // Slot i of the position arrays is filled from nodes[i] in initialize and written back to
        // nodes[i] in writeResult.
        nodes = layoutGraph.getNodeArray();
        if (compensateSize) {
            avgSize = 0.0;
            for(int i = nodes.length-1; i>=0; i--) {
                Node2 node = nodes[i];
                // Each node adds the mean of its half-width and half-height: a 40 by 20 node adds
                // 15.
                avgSize += (layoutGraph.getWidth(node) + layoutGraph.getHeight(node))/4.0;
            }
            avgSize /= nodes.length;
            // Example: all nodes 40 by 20 give avgSize 15, so edgeLength 40 becomes 70 for the
            // run.
            edgeLength += 2.0*avgSize;
        }


        // writeResult must come last because it nulls the arrays the three earlier phases read and
        // write.
        initialize(layoutGraph);
        runSpringEmbedder();
        refine();
        writeResult();
    }

    /**
     * Builds the level hierarchy by the same steps as buildHierarchy with k = anchorCount, the
     * neighbor limits by the same steps as computeNeighborLimits, and every per-node array;
     * positions start from the graph's current centers.
     */
    private void initialize(LayoutGraph layoutGraph)
    {
        graph = layoutGraph;
        if (seeded) {
            random = new ShuffleRandom(42L);
        } else {
            random = new ShuffleRandom();
        }
        GraphLayoutUtils.resetEdges(layoutGraph, true);
        nodeCount = layoutGraph.nodeList.size;
        stamp = 0;
        queue = new FifoQueue(nodeCount + 1);
        visitMark = new int[nodeCount];
        bfsDepth = new int[nodeCount];
        anchors = new Node2[3];
        anchorDistances = new int[3];
        // Example with edgeLength 40 and stiffness 2: repulsionCoef = 64000 / 4 = 16000 and
        // attractionCoef = 1/160, so one pair balances at 1600/160 = 16000/1600 = 10 when 40
        // apart.
        squaredEdgeLength = edgeLength * edgeLength;
        repulsionCoef = (squaredEdgeLength * edgeLength) / (2D * stiffness);
        attractionCoef = 1D / (2D * stiffness * edgeLength);
        // On this path nodeCount is at least three, so the default of three survives.
        anchorCount = Math.min(nodeCount, anchorCount);
        int k = anchorCount;
        Graph source = layoutGraph;
        int count = layoutGraph.nodeList.size;
        // floor(log10(n)) + 2 levels at most: 500 nodes give 2 + 2 = 4, 9 nodes give 2; the pass
        // loop below may stop earlier.
        int levelTotal = (int) (Math.log(count) / Math.log(10D)) + 2;
        int[] sizes = new int[levelTotal];
        int[] levelOf = new int[count];
        NodeGroup group = new NodeGroup();
        PropertyReader keys = new LevelKey();

        // Pass 1: find the maximum key to size the counting-sort buckets.
        int maxKey = 0;
        Node2[] sorted = new Node2[source.nodeList.size];
        for (NodeIterator it = source.nodeList.iterator();it.ok();it.next())
        {
            int key = keys.getInt(it.node());
            if (key > maxKey)
            {
                maxKey = key;
            }
        }
        // Stable counting sort of the nodes by key.
        int[] buckets = new int[maxKey + 1];
        for (NodeIterator it = source.nodeList.iterator();it.ok();it.next())
        {
            buckets[keys.getInt(it.node())]++;
        }
        // Running totals per key.
        for (int j = 1;j < buckets.length;j++)
        {
            buckets[j] += buckets[j - 1];
        }
        // Shifting the totals right by one turns them into each key's first output slot: keys
        // 0,0,1,2,2 count 2,1,2, total 2,3,5, and start at 0,2,3.
        for (int j = buckets.length - 1;j > 0;j--)
        {
            buckets[j] = buckets[j - 1];
        }
        buckets[0] = 0;
        for (NodeIterator it = source.nodeList.iterator();it.ok();it.next())
        {
            Node2 node = it.node();
            // Placing nodes in iteration order keeps nodes with equal keys in their input order.
            sorted[buckets[keys.getInt(node)]++] = node;
        }
        Node2[] order = sorted;
        for (int j = 0;j < count;j++)
        {
            levelOf[j] = 0;
        }
        // Level 0 holds every node, so every node starts with level 0.
        sizes[0] = count;
        // Each pass builds the next level from the first sizes[level - 1] entries of order, which
        // are the previous level's members.
        for (int level = 1;level < levelTotal;level++)
        {
            int prevSize = sizes[level - 1];
            // Greedily pick nodes of the previous level; each pick drops the
            // previous-level nodes reached by its bounded breadth-first search.
            int components = 0;
            int[] mark;
            // mark[m + 1] tracks previous-level position m: -1 undecided, 1 picked, 0 dropped;
            // mark[0] receives the pick count.
            Arrays.fill(mark = new int[prevSize + 1], -1);

            FifoQueue pending = new FifoQueue(source.nodeList.size);
            // Room for every node plus one ring separator per searched ring.
            FifoQueue bfs = new FifoQueue(source.nodeList.size + (1 << level) + 1);
            // Maps node index to position in order, taken before this pass's swaps so positions
            // match mark.
            int[] indexOf = new int[source.nodeList.size];
            for (int m = 0;m < order.length;m++)
            {
                indexOf[order[m].index()] = m;
            }
            // A node gets +tag once expanded and -tag once queued by the search tagged tag; a
            // fresh array per pass and tags from 1 upward keep searches apart.
            int[] visited = new int[source.nodeList.size];
            for (int m = 0;m < prevSize;m++)
            {
                if (mark[m + 1] == -1)
                {
                    {
                        Node2 seed = order[m];
                        int tag = m + 1;
                        // The budget counts rings: with 2^level rings the search expands nodes up
                        // to 2^level − 1 hops away, e.g. level 1 reaches the seed and its direct
                        // neighbors, level 2 up to 3 hops.
                        int budget = 1 << level;
                        bfs.clear();
                        bfs.add(seed);
                        bfs.add(null);
                        while (!bfs.isEmpty())
                        {
                            Node2 cur;
                            // A null marks the end of a ring; the budget drops, a new separator is
                            // queued behind the next ring, and the search goes on with that ring's
                            // first node.
                            if ((cur = (Node2) bfs.pop()) == null)
                            {
                                if (--budget == 0 || bfs.isEmpty())
                                {
                                    break;
                                }
                                if (bfs.isEmpty())
                                {
                                    break;
                                }
                                bfs.add(null);
                                if ((cur = (Node2) bfs.pop()) == null)
                                {
                                    break;
                                }
                            }
                            pending.add(cur);
                            visited[cur.index()] = tag;
                            // Edges are followed both ways, so hop distance ignores edge
                            // direction.
                            for (Edge edge = cur.firstOut;edge != null;edge = edge.nextOut)
                            {
                                Node2 target = edge.target;
                                int idx = target.index();
                                if (visited[idx] != tag && visited[idx] != -tag)
                                {
                                    bfs.add(target);
                                    visited[idx] = -tag;
                                }
                            }
                            for (Edge edge = cur.firstIn;edge != null;edge = edge.nextIn)
                            {
                                Node2 neighbor = edge.source;
                                int idx = neighbor.index();
                                if (visited[idx] != tag && visited[idx] != -tag)
                                {
                                    bfs.add(neighbor);
                                    visited[idx] = -tag;
                                }
                            }
                        }
                        // The seed is picked; since hop distance is symmetric, no two picked nodes
                        // lie within 2^level − 1 hops of each other.
                        components++;
                        mark[m + 1] = 1;
                        // The seed was added to pending first, so this removes it before the
                        // remaining reached nodes are dropped.
                        pending.pop();
                        while (!pending.isEmpty())
                        {
                            int idx;
                            // Reached nodes outside the previous level are ignored; only
                            // previous-level positions receive mark 0.
                            if ((idx = indexOf[((Node2) pending.pop()).index()]) < prevSize)
                            {
                                mark[idx + 1] = 0;
                            }
                        }
                    }
                }
            }
            mark[0] = components;
            sizes[level] = mark[0];
            int placed = 0;
            // Each picked node is swapped to the front, keeping the picks in their relative order,
            // so order[0..sizes[level]-1] becomes the new level; mark is read by old position, and
            // each swap only touches positions at or before t − 1, which are never read again.
            for (int t = 1;t <= sizes[level - 1];t++)
            {
                if (mark[t] == 1)
                {
                    levelOf[order[t - 1].index()] = level;

                    int a = t - 1, b = placed++;
                    Node2 tmp = order[b];
                    order[b] = order[a];
                    order[a] = tmp;

                }
            }
            // stop early on degeneracy
            if (sizes[level] < k + 1)
            {
                // No more than k picks: the first unpicked previous-level nodes behind them are
                // promoted until the level has exactly k, and levelTotal shrinks so this is the
                // last pass; e.g. k = 3 with 2 picks promotes order[2].
                for (int t = sizes[level];t < k;t++)
                {
                    levelOf[order[t].index()] = level;
                }
                sizes[level] = k;
                levelTotal = level + 1;
            }
        }
        // If the passes ran out with more than k nodes on top, the extras beyond the first k go
        // back to the level below, so the top level always ends with exactly k nodes.
        if (sizes[levelTotal - 1] > k)
        {
            for (int k1 = k;k1 < sizes[levelTotal - 1];k1++)
            {
                levelOf[order[k1].index()] = levelTotal - 2;
            }
            sizes[levelTotal - 1] = k;
        }
        group.size = levelTotal;
        group.indices = sizes;
        group.nodes = order;
        group.edgeIndices = levelOf;
        hierarchy = group;

        // After an early stop sizes is longer than levelCount; only its first levelCount entries
        // are used.
        levelCount = hierarchy.size;
        levelSizes = hierarchy.indices;
        orderedNodes = hierarchy.nodes;
        nodeLevels = hierarchy.edgeIndices;
        temperature = new double[nodeCount];
        prevMagnitude = new double[nodeCount];
        magnitude = new double[nodeCount];
        forceX = new double[nodeCount];
        forceY = new double[nodeCount];
        prevForceX = new double[nodeCount];
        prevForceY = new double[nodeCount];
        prevCosine = new double[nodeCount];
        posX = new double[nodeCount];
        posY = new double[nodeCount];

        int knee = 0;
        double edgeCount;
        // Edge ends, counted as twice the edge count, with a floor of 10000.
        if ((edgeCount = graph.edgeList.size * 2) < MAX_EDGE_WEIGHT_RATIO) {
            edgeCount = MAX_EDGE_WEIGHT_RATIO;
        }
        // first level whose squared size does not exceed the threshold
        for (int lv = 0; lv < levelCount; lv++) {
            // Squared size at most 10000 means at most 100 members; the top level has only
            // anchorCount members, so a knee is always found.
            if (((double)levelSizes[lv]) * levelSizes[lv] - MAX_EDGE_WEIGHT_RATIO <= 0.0)
            {

                knee = lv;
                break;
            }
        }
        neighborLimit = new int[levelCount];
        // From the knee up a node keeps every other member of the level; below it, about
        // 2·edgeEnds/size neighbors, clamped between anchorCount − 1 and size − 1. Example: level
        // 0 with 5000 nodes and 6000 edges gives 2·12000/5000 = 4.8, stored as 4.
        for (int lv = 0; lv < levelCount; lv++) {
            if (lv >= knee) {
                neighborLimit[lv] = Math.max(levelSizes[lv]-1,anchorCount-1);
            } else {
                neighborLimit[lv] = Math.max(anchorCount - 1,
                        Math.min((int) ((lv>0 ? edgeWeight(lv) : 2)* edgeCount / levelSizes[lv]),
                                levelSizes[lv]-1));
            }
        }
        // Level 0 gets twice that, capped at nodeCount − 1: 4 becomes 8 in the example above.
        neighborLimit[0] = Math.min(2 * neighborLimit[0], nodeCount - 1);
        // Buckets are allocated in buildNeighborhood, and only for levels up to each node's own
        // level.
        neighborhoods = new NodeBucket[nodeCount][levelCount];
        for (int i = 0; i < nodeCount; i++) {
            // A previous cosine of 1 makes a first force in a consistent direction count as
            // agreeing in adjustStep.
            temperature[i] = maxStep;
            prevCosine[i] = 1D;
            prevForceX[i] = 0.0D;
            prevForceY[i] = 0.0D;
            forceX[i] = 0.0D;
            forceY[i] = 0.0D;
            posX[i] = layoutGraph.getCenterX(nodes[i]);
            posY[i] = layoutGraph.getCenterY(nodes[i]);
        }


    }

    /**
     * Places the top level, then runs iterations − 1 spring rounds on it alone, 9 with the default
     * of 10.
     */
    private void runSpringEmbedder()
    {
        int top = levelCount - 1;
        placeAnchors();
        for (int i = iterations - 1;i > 0;i--)
        {
            relaxLevel(top, false);
        }
    }

    /**
     * Works downward from the level below the top: resets every member's step, inserts the level's
     * new nodes near their anchors with two short anchor-spring moves, then relaxes the whole
     * level.
     */
    private void refine()
    {
        for (int level = levelCount - 2;level >= 0;level--)
        {
            int levelSize = levelSizes[level];
            // Example with maxStep 15 and edgeLength 40 (40/80 is 0 in integer division): level 2
            // gives 15·4 = 60, level 1 gives 15, level 0 gives 7.5; an edgeLength of 80 doubles
            // each.
            double stepScale = level > 0 ? (double) (maxStep*(1 << (level - 1) * 2) * (1 + edgeLength / 80))
                    : maxStep*0.5f * (1 + edgeLength / 80);
            for (int j = levelSize - 1;j >= 0;j--)
            {
                // Members placed at higher levels get this step too, discarding the adaptation
                // from earlier rounds.
                temperature[orderedNodes[j].index()] = stepScale;
            }
            // Positions from levelSizes[level + 1] up to levelSize hold the members that are new
            // at this level.
            for (int j = levelSizes[level + 1];j < levelSize;j++)
            {
                Node2 node;
                int id = (node = orderedNodes[j]).index();
                buildNeighborhood(node);
                // anchors and anchorDistances are shared between calls; the call just made filled
                // all three slots.
                int a0 = anchors[0].index();
                int a1 = anchors[1].index();
                int a2 = anchors[2].index();
                if (triangulate)
                {
                    // Each anchor pair's circles yield two candidates, in slots 0–1, 2–3 and 4–5.
                    intersectCircles(0, 1, 0);
                    intersectCircles(0, 2, 2);
                    intersectCircles(1, 2, 4);
                    // select the triangle with the smallest perimeter
                    double bestSum = Double.MAX_VALUE;
                    for (int p1 = 0;p1 < 6;p1++)
                    {
                        for (int p2 = p1 + 1;p2 < 6;p2++)
                        {
                            pairDistances[p1][p2] = pairDistances[p2][p1] = Math.sqrt((triX[p1] - triX[p2]) * (triX[p1] - triX[p2]) + (triY[p1] - triY[p2]) * (triY[p1] - triY[p2]));
                        }
                    }
                    // All 20 triples of the six candidates are tried; the node goes to the
                    // centroid of the triple with the smallest perimeter.
                    for (int p1 = 0;p1 < 6;p1++)
                    {
                        for (int p2 = p1 + 1;p2 < 6;p2++)
                        {
                            for (int p3 = p2 + 1;p3 < 6;p3++)
                            {
                                double sum;
                                if ((sum = pairDistances[p1][p2] + pairDistances[p1][p3] + pairDistances[p2][p3]) < bestSum)
                                {
                                    bestSum = sum;
                                    anchorTriple[0] = p1;
                                    anchorTriple[1] = p2;
                                    anchorTriple[2] = p3;
                                }
                            }
                        }
                    }
                    posX[id] = (triX[anchorTriple[0]] + triX[anchorTriple[1]] + triX[anchorTriple[2]]) / 3.0D;
                    posY[id] = (triY[anchorTriple[0]] + triY[anchorTriple[1]] + triY[anchorTriple[2]]) / 3.0D;
                }
                else // no triangulation
                {
                    // Without triangulation the node starts at the centroid of its three anchors.
                    posX[id] = (posX[a0] + posX[a1] + posX[a2]) / 3D;
                    posY[id] = (posY[a0] + posY[a1] + posY[a2]) / 3D;
                }

                // Two moves toward the anchor springs, whose rest length is each anchor's hop
                // distance times edgeLength.
                for (int step = 2;step > 0;step--)
                {
                    Node2 cur = node;
                    int nodeId = cur.index();
                    double px = posX[nodeId];
                    double py = posY[nodeId];
                    double fx = 0D;
                    double fy = 0D;

                    for (int i1 = 2;i1 >= 0;i1--)
                    {
                        int aid;
                        double dx = posX[aid = anchors[i1].index()] - px;
                        double dy = posY[aid] - py;
                        double d2;
                        if ((d2 = dx * dx + dy * dy) > 0.0D)
                        {
                            int dist = anchorDistances[i1];
                            double coef = (d2 / (dist * dist * squaredEdgeLength) - 1.0D) / (Math.sqrt(d2) * dist);
                            fx += coef * dx;
                            fy += coef * dy;
                        }

                    }

                    forceX[nodeId] = fx;
                    forceY[nodeId] = fy;
                    magnitude[nodeId] = Math.sqrt(fx * fx + fy * fy);
                    // adjustStep runs before the previous force is overwritten, so it compares
                    // against the last move; on a new node's first move prevMagnitude is still 0
                    // and the step is left unchanged.
                    adjustStep(node);
                    prevForceX[id] = forceX[id];
                    prevForceY[id] = forceY[id];
                    prevMagnitude[id] = magnitude[id];
                    // Scaling by temperature and dividing by the magnitude gives a move of length
                    // temperature in the force's direction; a zero force gives no move.
                    forceX[id] *= temperature[id];
                    forceY[id] *= temperature[id];
                    if (magnitude[id] != 0.0D)
                    {
                        forceX[id] /= magnitude[id];
                        forceY[id] /= magnitude[id];
                    }
                    posX[id] += forceX[id];
                    posY[id] += forceY[id];
                }
            }
            // Level 0 gets finalIterations − 1 exact rounds (24 by default); level L above it gets
            // (iterations − 1)(1 + L²) spring rounds, e.g. 9·5 = 45 at level 2.
            if (level <= 0)
            {
                for (int k = finalIterations - 1;k > 0;k--)
                {
                    relaxLevel(level, true);
                }
            }
            else
            {
                for (int k = (iterations - 1) * (1 + level * level);k > 0;k--)
                {
                    relaxLevel(level, false);
                }
            }
        }
    }

    /**
     * Takes back the size enlargement of edgeLength, copies positions onto the graph and drops the
     * buffers, so the next run starts again from initialize.
     */
    private void writeResult()
    {
        if (compensateSize) {
            edgeLength -= 2.0*avgSize;
        }
        for (int j = nodeCount - 1;j >= 0;j--)
        {
            graph.setCenter(nodes[j], posX[j], posY[j]);
        }
        releaseBuffers();
    }

    /**
     * graph, hierarchy and random keep their last values; only the listed per-run arrays are
     * dropped.
     */
    private void releaseBuffers()
    {
        nodes = null;
        queue = null;
        visitMark = null;
        bfsDepth = null;
        forceX = null;
        forceY = null;
        temperature = null;
        prevMagnitude = null;
        magnitude = null;
        prevForceX = null;
        prevForceY = null;
        prevCosine = null;
        posX = null;
        posY = null;
        neighborLimit = null;
        neighborhoods = null;
        anchors = null;
        anchorDistances = null;
        levelSizes = null;
        orderedNodes = null;
        nodeLevels = null;
    }

    /**
     * The same choice as the triangulate branch of refine: of the six candidates intersectCircles
     * wrote, the three with the smallest perimeter are averaged into node id's position.
     */
    private void placeByTriangle(int id) {
        for (int p1 = 0;p1 < 6;p1++)
        {
            for (int p2 = p1 + 1;p2 < 6;p2++)
            {
                pairDistances[p1][p2] = pairDistances[p2][p1] = Math.sqrt((triX[p1] - triX[p2]) * (triX[p1] - triX[p2]) + (triY[p1] - triY[p2]) * (triY[p1] - triY[p2]));
            }
        }

        double best = Double.MAX_VALUE;
        for (int p1 = 0;p1 < 6;p1++)
        {
            for (int p2 = p1 + 1;p2 < 6;p2++)
            {
                for (int p3 = p2 + 1;p3 < 6;p3++)
                {
                    double sum;
                    if ((sum = pairDistances[p1][p2] + pairDistances[p1][p3] + pairDistances[p2][p3]) < best)
                    {
                        best = sum;
                        anchorTriple[0] = p1;
                        anchorTriple[1] = p2;
                        anchorTriple[2] = p3;
                    }
                }
            }
        }
        posX[id] = (triX[anchorTriple[0]] + triX[anchorTriple[1]] + triX[anchorTriple[2]]) / 3.0D;
        posY[id] = (triY[anchorTriple[0]] + triY[anchorTriple[1]] + triY[anchorTriple[2]]) / 3.0D;

    }

    /**
     * Writes two candidate points into slots pos and pos + 1 from the circles around anchors i1
     * and i2.
     */
    private void intersectCircles(int i1, int i2, int pos)
    {
        int idA = anchors[i1].index();
        int idB = anchors[i2].index();
        double dx = posX[idB] - posX[idA];
        double dy = posY[idB] - posY[idA];
        // The radius is half the hop count times edgeLength, e.g. 2 hops at edgeLength 40 gives
        // 40.
        double ra = anchorDistances[i1] * edgeLength * 0.5f;
        double rb = anchorDistances[i2] * edgeLength * 0.5f;
        double dist;
        if ((dist = Math.sqrt(dx * dx + dy * dy)) > 0.0D)
        {
            // a = (ra² + d² − rb²)/(2d) is the distance from A along AB to the common chord; h is
            // half the chord. Example: A (0,0), B (100,0), ra = rb = 60 give a = 50 and h ≈ 33.2,
            // hence points (50, −33.2) and (50, 33.2).
            double a = (rb * rb - ra * ra - dist * dist) / (-2.0D * dist);
            double h2;
            if ((h2 = ra * ra - a * a) > 0.0D)
            {
                double h = Math.sqrt(h2);
                triX[pos] = posX[idA] + (dx * a + dy * h) / dist;
                triY[pos] = posY[idA] + (dy * a - dx * h) / dist;
                pos++;
                triX[pos] = posX[idA] + (dx * a - dy * h) / dist;
                triY[pos] = posY[idA] + (dy * a + dx * h) / dist;
                return;
            }
            double t;
            // The circles do not cross: one point on line AB is written to both slots.
            if (ra > rb + dist)
            {
                // B's circle lies inside A's: the midpoint of the two circles' points on the side
                // of B away from A.
                t = (ra + rb + dist) / (2.0D * dist);
            }
            else if (rb > ra + dist)
            {
                // A's circle lies inside B's: the midpoint of the two circles' points on the side
                // of A away from B.
                t = (-ra + (dist - rb)) / (2.0D * dist);
            }
            else
            {
                // The circles lie apart: the middle of the gap, e.g. ra = rb = 40 and d = 100 give
                // t = 0.5, the point (50, 0).
                t = (ra + (dist - rb)) / (2.0D * dist);
            }
            double px = posX[idA] + dx * t;
            triX[1 + pos] = px;
            triX[pos] = px;
            double py = posY[idA] + dy * t;
            triY[1 + pos] = py;
            triY[pos] = py;
        }
        else
        {
            // Coincident anchors put both candidates on A.
            double px = posX[idA];
            triX[1 + pos] = px;
            triX[pos] = px;
            double py = posY[idA];
            triY[1 + pos] = py;
            triY[pos] = py;
        }
    }

    /**
     * One round over the first levelSizes[level] nodes: every force is computed from the current
     * positions first, and all moves are applied afterwards in the second loop, so node order
     * within the level does not change the result.
     */
    private void relaxLevel(int level, boolean exact)
    {
        int size = levelSizes[level];
        for (int i = 0;i < size;i++)
        {
            if (exact)
            {
                Node2 node = orderedNodes[i];
                int lvl = level;
                int id = node.index();
                Node2[] nbrs = neighborhoods[id][lvl].nodes;
                double tx = 0.0D;
                double ty = 0.0D;
                for (Edge edge = node.firstIn;edge != null;edge = edge.nextIn)
                {
                    int other;
                    double dx = posX[other = edge.source.index()] - posX[id];
                    double dy = posY[other] - posY[id];
                    // Scaling the offset by its length gives an attraction of magnitude
                    // d²·attractionCoef; both edge lists count, so direction is ignored.
                    double len = Math.sqrt(dx * dx + dy * dy) * attractionCoef;
                    tx += dx * len;
                    ty += dy * len;
                }
                for (Edge edge = node.firstOut;edge != null;edge = edge.nextOut)
                {
                    int other;
                    double dx = posX[other = edge.target.index()] - posX[id];
                    double dy = posY[other] - posY[id];
                    double len = Math.sqrt(dx * dx + dy * dy) * attractionCoef;
                    tx += dx * len;
                    ty += dy * len;
                }
                for (int i1 = neighborLimit[lvl] - 1;i1 >= 0;i1--)
                {
                    int other;
                    // A slot the search could not fill, in a small component, stays null.
                    if (nbrs[i1] == null) continue;
                    double dx = posX[id] - posX[other = nbrs[i1].index()];
                    double dy = posY[id] - posY[other];
                    double d6;
                    // Coincident nodes get a random offset in [−0.5, 0.5] per axis and squared
                    // distance 0.01, which keeps the division finite.
                    if ((d6 = dx * dx + dy * dy) == 0.0D)
                    {
                        dx = random.nextDoubleInRange(-0.5, 0.5);
                        dy = random.nextDoubleInRange(-0.5, 0.5);
                        d6 = 0.01D;
                    }
                    // Repulsion magnitude repulsionCoef / d², e.g. 16000 / 1600 = 10 at distance
                    // 40.
                    double coef = repulsionCoef / (d6 * Math.sqrt(d6));
                    tx += dx * coef;
                    ty += dy * coef;
                }
                forceX[id] = tx;
                forceY[id] = ty;
                magnitude[id] = Math.sqrt(tx * tx + ty * ty);
            }
            else
            {
                Node2 node = orderedNodes[i];
                int lvl = level;
                int id = node.index();
                Node2[] nbrs = neighborhoods[id][lvl].nodes;
                int[] wts = neighborhoods[id][lvl].indices;
                double fx = 0.0D;
                double fy = 0.0D;
                for (int i1 = neighborLimit[lvl] - 1;i1 >= 0;i1--)
                {
                    int w;
                    // Stored hop depths start at 1, so weight 0 marks an unfilled slot.
                    if ((w = wts[i1]) != 0)
                    {
                        int other = nbrs[i1].index();
                        double dx = posX[other] - posX[id];
                        double dy = posY[other] - posY[id];
                        double d6;
                        if ((d6 = dx * dx + dy * dy) == 0.0D)
                        {
                            dx = random.nextDoubleInRange(-0.5, 0.5);
                            dy = random.nextDoubleInRange(-0.5, 0.5);
                            d6 = 0.01D;
                        }
                        // Rest length is w·edgeLength; the coefficient is negative (push) when
                        // closer and positive (pull) when farther. Example: w = 2, edgeLength 40,
                        // d = 100 along x gives (10000/6400 − 1)/200 ≈ 0.0028, a pull of about
                        // 0.28.
                        double coef = (d6 / (w * w * squaredEdgeLength) - 1.0D) / (Math.sqrt(d6) * w);
                        fx += dx * coef;
                        fy += dy * coef;
                    }
                }
                forceX[id] = fx;
                forceY[id] = fy;
                magnitude[id] = Math.sqrt(fx * fx + fy * fy);
            }
            // The fresh force is compared with the last round's before it is saved as the previous
            // one.
            adjustStep(orderedNodes[i]);
            int id = orderedNodes[i].index();
            prevForceX[id] = forceX[id];
            prevForceY[id] = forceY[id];
            prevMagnitude[id] = magnitude[id];
            forceX[id] *= temperature[id];
            forceY[id] *= temperature[id];
            if (magnitude[id] != 0.0D)
            {
                forceX[id] /= magnitude[id];
                forceY[id] /= magnitude[id];
            }
        }
        for (int i = 0;i < size;i++)
        {
            int id = orderedNodes[i].index();
            posX[id] += forceX[id];
            posY[id] += forceY[id];
        }
    }

    /**
     * 10000 serves as the floor for the edge-end count and as the squared-size limit that finds
     * the knee level.
     */
    private static final double MAX_EDGE_WEIGHT_RATIO = 10E3D;
    /**
     * Per-node step length, changed by adjustStep and reset per level in refine; the arrays below
     * hold each node's current and previous force, their magnitudes, the last cosine and the
     * working position.
     */
    private double[] temperature;
    private double[] prevMagnitude;
    private double[] magnitude;
    private double[] forceX;
    private double[] forceY;
    private double[] prevForceX;
    private double[] prevForceY;
    private double[] prevCosine;
    private double[] posX;
    private double[] posY;
    private int nodeCount;
    /**
     * Spreads the first anchorCount nodes of orderedNodes, which form the top level, evenly on a
     * circle, builds their neighborhoods, then moves the level's mean to the origin.
     */
    private void placeAnchors()
        {
            int top =  levelCount - 1;
            int topSize = levelSizes[top];
            double sumX = 0.0D;
            double sumY = 0.0D;
            // Example: 4 levels and edgeLength 40 give 16·(40/4) = 160; edgeLength/4 is integer
            // division.
            double radius = (1 << levelCount) * (edgeLength / 4);
            for (int k = 0;k < anchorCount;k++)
            {
                Node2 node = orderedNodes[k];
                // Node 0 sits at (0, radius); the others follow at angles of 2π/anchorCount.
                posX[node.index()] = Math.sin(k * Math.PI * 2.0D / anchorCount) * radius;
                posY[node.index()] = Math.cos(k * Math.PI * 2.0D / anchorCount) * radius;
                // Top nodes get their buckets here, before relaxLevel reads them.
                buildNeighborhood(node);
            }
            for (int k = 0;k < topSize;k++)
            {
                sumX += posX[orderedNodes[k].index()];
                sumY += posY[orderedNodes[k].index()];
            }
            double meanX = sumX / topSize;
            double meanY = sumY / topSize;
            for (int k = 0;k < topSize;k++)
            {
                posX[orderedNodes[k].index()] -= meanX;
                posY[orderedNodes[k].index()] -= meanY;
            }
        }

        // Force pulling or pushing the node towards the spring lengths to its three anchors.
        private void computeAnchorForce(Node2 node)
        {
            // Same force as the move loop in refine; it only writes force and magnitude, leaving
            // the step scaling to the caller.
            int id = node.index();
            double px = posX[id];
            double py = posY[id];
            double fx = 0.0D;
            double fy = 0.0D;
            for (int i = 2;i >= 0;i--)
            {
                int aid;
                double dx = posX[aid = anchors[i].index()] - px;
                double dy = posY[aid] - py;
                double d2;
                if ((d2 = dx * dx + dy * dy) > 0.0D)
                {
                    int dist = anchorDistances[i];
                    double coef = (d2 / (dist * dist * squaredEdgeLength) - 1.0D) / (Math.sqrt(d2) * dist);
                    fx += coef * dx;
                    fy += coef * dy;
                }
            }
            forceX[id] = fx;
            forceY[id] = fy;
            magnitude[id] = Math.sqrt(fx * fx + fy * fy);
        }

        // Spring force against the stored neighborhood of the node, weighted by graph distance.
        private void computeSpringForce(Node2 node, int level)
        {
            // Same force as the spring branch of relaxLevel; slots with weight 0 are skipped.
            int id = node.index();
            Node2[] nbrs = neighborhoods[id][level].nodes;
            int[] wts = neighborhoods[id][level].indices;
            double fx = 0.0D;
            double fy = 0.0D;
            for (int i1 = neighborLimit[level] - 1;i1 >= 0;i1--)
            {
                int w;
                if ((w = wts[i1]) != 0)
                {
                    int other = nbrs[i1].index();
                    double dx = posX[other] - posX[id];
                    double dy = posY[other] - posY[id];
                    double d6;
                    if ((d6 = dx * dx + dy * dy) == 0.0D)
                    {
                        dx = random.nextDoubleInRange(-0.5, 0.5);
                        dy = random.nextDoubleInRange(-0.5, 0.5);
                        d6 = 0.01D;
                    }
                    double coef = (d6 / (w * w * squaredEdgeLength) - 1.0D) / (Math.sqrt(d6) * w);
                    fx += dx * coef;
                    fy += dy * coef;
                }
            }
            forceX[id] = fx;
            forceY[id] = fy;
            magnitude[id] = Math.sqrt(fx * fx + fy * fy);
        }

        // Edge attraction plus repulsion from the stored neighborhood of the node.
        private void computeExactForce(Node2 node, int level)
        {
            int id = node.index();
            Node2[] nbrs = neighborhoods[id][level].nodes;
            double tx = 0.0D;
            double ty = 0.0D;
            for (Edge edge = node.firstIn;edge != null;edge = edge.nextIn)
            {
                int other;
                double dx = posX[other = edge.source.index()] - posX[id];
                double dy = posY[other] - posY[id];
                double len = Math.sqrt(dx * dx + dy * dy) * attractionCoef;
                tx += dx * len;
                ty += dy * len;
            }
            for (Edge edge = node.firstOut;edge != null;edge = edge.nextOut)
            {
                int other;
                double dx = posX[other = edge.target.index()] - posX[id];
                double dy = posY[other] - posY[id];
                double len = Math.sqrt(dx * dx + dy * dy) * attractionCoef;
                tx += dx * len;
                ty += dy * len;
            }
            for (int i1 = neighborLimit[level] - 1;i1 >= 0;i1--)
            {
                int other;
                // A slot the neighborhood search left empty holds null and adds no force.
                if (nbrs[i1] == null) continue;
                double dx = posX[id] - posX[other = nbrs[i1].index()];
                double dy = posY[id] - posY[other];
                double d6;
                if ((d6 = dx * dx + dy * dy) == 0.0D)
                {
                    dx = random.nextDoubleInRange(-0.5, 0.5);
                    dy = random.nextDoubleInRange(-0.5, 0.5);
                    d6 = 0.01D;
                }
                double coef = repulsionCoef / (d6 * Math.sqrt(d6));
                tx += dx * coef;
                ty += dy * coef;
            }
            forceX[id] = tx;
            forceY[id] = ty;
            magnitude[id] = Math.sqrt(tx * tx + ty * ty);
        }

        /**
         * Adapts the node's step from how the new force direction relates to the last one.
         */
        private void adjustStep(Node2 node)
        {
            int id = node.index();
            double temp = temperature[id];
            double prevMag = prevMagnitude[id];
            double mag;
            if ((mag = magnitude[id]) != 0.0D && prevMag != 0.0D)
            {
                // Cosine of the angle between this force and the previous one; both magnitudes
                // must be nonzero, otherwise temperature and prevCosine stay as they were.
                double cos = (forceX[id] * prevForceX[id] + forceY[id] * prevForceY[id]) / (mag * prevMag);
                double newTemp;
                // Two agreeing signs in a row move the step by 0.45·cos, otherwise by 0.15·cos.
                // Example: temperature 15, previous cosine 1 and cosine 1 give 15.45; a reversal
                // (−1) gives 14.85, and a second reversal in a row gives 14.4.
                if (prevCosine[id] * cos > 0.0D)
                {
                    newTemp = temp + cos * 0.45D;
                }
                else
                {
                    newTemp = temp + cos * 0.15D;
                }
                prevCosine[id] = cos;
                temperature[id] = newTemp;
            }
        }

    /**
     * Same limits as in initialize; it needs graph, levelCount, levelSizes, anchorCount and
     * nodeCount set first.
     */
    private void computeNeighborLimits()
    {
        int knee = 0;
        double edgeCount;
        if ((edgeCount = graph.edgeList.size * 2) < MAX_EDGE_WEIGHT_RATIO) {
            edgeCount = MAX_EDGE_WEIGHT_RATIO;
        }
        // first level whose squared size does not exceed the threshold
        for (int lv = 0; lv < levelCount; lv++) {
            if (((double)levelSizes[lv]) * levelSizes[lv] - MAX_EDGE_WEIGHT_RATIO <= 0.0)
            {
                knee = lv;
                break;
            }
        }
        neighborLimit = new int[levelCount];
        for (int lv = 0; lv < levelCount; lv++) {
            if (lv >= knee) {
                neighborLimit[lv] = Math.max(levelSizes[lv]-1,anchorCount-1);
            } else {
                neighborLimit[lv] = Math.max(anchorCount - 1,
                        Math.min((int) ((lv>0 ? edgeWeight(lv) : 2)* edgeCount / levelSizes[lv]),
                                levelSizes[lv]-1));
            }
        }
        neighborLimit[0] = Math.min(2 * neighborLimit[0], nodeCount - 1);
    }

    /**
     * 2 for n at most 0, 2 − n/10000 for 1 through 10000 (n = 3 gives 1.9997), and 1 above that.
     */
    private static final double edgeWeight(int n) {
        return n <= 0 ? 2D : (n >= 0 && n <= 10000) ? -1E-4*(n-0) + 2D : 1D;
    }

    /**
     * Breadth-first search from the node over both edge directions; fills the node's buckets for
     * levels 0 up to its own level with nearby members and their hop depths, and records the first
     * three strictly higher-level nodes reached as anchors.
     */
    private void buildNeighborhood(Node2 from)
    {
        // A fresh stamp makes every earlier mark in visitMark count as unvisited.
        int tag = ++stamp;
        Node2 node = from;
        int id = node.index();
        queue.clear();
        boolean complete = false;
        int anchorsFound = 0;
        int levelCursor = 0;
        int[] counts = new int[nodeLevels[id] + 1];

        // The buckets are replaced on each call, so a repeated call starts from empty buckets.
        for (int i = nodeLevels[id]; i >= 0; i--)
        {
            neighborhoods[id][i] = new NodeBucket();
            neighborhoods[id][i].nodes = new Node2[neighborLimit[i]];
            neighborhoods[id][i].indices = new int[neighborLimit[i]];
        }
        // Direct neighbors of the start node are at depth 1.
        int depth = 1;
        do
        {
            visitMark[node.index()] = tag;
            boolean inEdgeMode = true;
            Edge edge;
            // In-edges are scanned before out-edges; a node with no in-edges starts straight on
            // its out-edges.
            if ((edge = node.firstIn) == null)
            {
                inEdgeMode = false;
                edge = node.firstOut;
            }
            while (edge != null)
            {
                Node2 other;
                int oid = (other = inEdgeMode ? edge.source : edge.target).index();
                if (visitMark[oid] != tag)
                {
                    visitMark[oid] = tag;
                    queue.append(other);
                    bfsDepth[oid] = depth;
                    // A node of level L belongs to every level up to L, so it enters each bucket
                    // from the cursor up to the lower of the two nodes' levels.
                    int min = Math.min(nodeLevels[oid], nodeLevels[id]);
                    for (int lvl = levelCursor; lvl <= min; lvl++)
                    {
                        if (counts[lvl] < neighborLimit[lvl])
                        {
                            neighborhoods[id][lvl].nodes[counts[lvl]] = other;
                            neighborhoods[id][lvl].indices[counts[lvl]++] = depth;
                        }
                        else
                        {
                            // The cursor moves only when its own bucket is full, so later nodes
                            // skip levels that can take no more.
                            if (lvl == levelCursor)
                            {
                                levelCursor++;
                            }
                        }
                    }

                    // Anchors must sit strictly above the node's level; taken in search order,
                    // they are the first three such nodes reached.
                    if (!complete && anchorsFound < 3 && nodeLevels[oid] > nodeLevels[id])
                    {
                        anchorDistances[anchorsFound] = depth;
                        anchors[anchorsFound++] = other;
                        if (anchorsFound == 3)
                        {
                            complete = true;
                        }
                    }
                }
                if (inEdgeMode)
                {
                    if ((edge = edge.nextIn) == null)
                    {
                        inEdgeMode = false;
                        edge = node.firstOut;
                    }
                }
                else
                {
                    edge = edge.nextOut;
                }
            }
            // The search ends here once the queue is empty; otherwise the loop condition ends it
            // when all three anchors are found and the cursor has passed the node's level.
            if (queue.isEmpty())
            {
                break;
            }
            node = (Node2) queue.pop();
            // Neighbors of the popped node are one hop farther than it.
            depth = bfsDepth[node.index()] + 1;
        } while (!complete || levelCursor <= nodeLevels[id] ? queue.size() >= 0 : false);
        // A component with fewer than three higher-level nodes leaves anchors missing; they are
        // taken from the unreached top-level nodes, one hop beyond the farthest node reached.
        for (int t = 0; anchorsFound < 3 && t < levelSizes[levelCount - 1]; t++)
        {
            Node2 top = orderedNodes[t];
            if (nodeLevels[top.index()] > nodeLevels[id] && visitMark[top.index()] != tag)
            {
                anchorDistances[anchorsFound] = depth;
                anchors[anchorsFound++] = top;
            }
        }

    }

    private boolean getTriangulate()
    {
        return triangulate;
    }

    private void setTriangulate(boolean b)
    {
        triangulate = b;
    }

    private boolean getSeeded()
    {
        return seeded;
    }

    private void setSeeded(boolean b)
    {
        seeded = b;
    }
    private double getStiffness() {
        return stiffness;
    }
    private void setStiffness(double d)
    {
        stiffness = d;
    }

    private boolean getCompensateSize() {
        return compensateSize;
    }

    private void setCompensateSize(boolean compensate) {
        this.compensateSize = compensate;
    }

    // Picks previous-level nodes greedily; mark[0] holds the number picked,
    // mark[i + 1] is 1 for a picked node and 0 for a dropped one.
    private static int[] selectSeparated(LayoutGraph layoutGraph, Node2[] order, int prevSize, int level)
    {
        // Same ring budget as in initialize: picked nodes end up at least 2^level hops apart.
        int budget = 1 << level;
        int components = 0;
        int[] mark;
        Arrays.fill(mark = new int[prevSize + 1], -1);
        FifoQueue pending = new FifoQueue(layoutGraph.nodeList.size);
        // Room for every node plus one ring separator per ring.
        FifoQueue bfs = new FifoQueue(layoutGraph.nodeList.size + budget + 1);
        int[] indexOf = new int[layoutGraph.nodeList.size];
        for (int m = 0;m < order.length;m++)
        {
            indexOf[order[m].index()] = m;
        }
        int[] visited = new int[layoutGraph.nodeList.size];
        for (int m = 0;m < prevSize;m++)
        {
            if (mark[m + 1] == -1)
            {
                expandFrom(order[m], budget, m + 1, bfs, visited, pending);
                components++;
                mark[m + 1] = 1;
                // The start node was added to pending first; removing it keeps it from being
                // dropped.
                pending.pop();
                while (!pending.isEmpty())
                {
                    int idx;
                    if ((idx = indexOf[((Node2) pending.pop()).index()]) < prevSize)
                    {
                        mark[idx + 1] = 0;
                    }
                }
            }
        }
        mark[0] = components;
        return mark;
    }

    // Breadth-first search from start over at most budget rings; reached nodes go to pending.
    private static void expandFrom(Node2 start, int budget, int tag, FifoQueue bfs, int[] visited, FifoQueue pending)
    {
        bfs.clear();
        bfs.add(start);
        bfs.add(null);
        while (!bfs.isEmpty())
        {
            Node2 cur;
            if ((cur = (Node2) bfs.pop()) == null)
            {
                if (--budget == 0 || bfs.isEmpty())
                {
                    return;
                }
                // A separator is queued behind the next ring before that ring's first node is
                // taken.
                if (!bfs.isEmpty())
                {
                    bfs.add(null);
                    if ((cur = (Node2) bfs.pop()) == null)
                    {
                        return;
                    }
                }
            }
            pending.add(cur);
            visited[cur.index()] = tag;
            for (Edge edge = cur.firstOut;edge != null;edge = edge.nextOut)
            {
                Node2 target = edge.target;
                int idx = target.index();
                if (visited[idx] != tag && visited[idx] != -tag)
                {
                    bfs.add(target);
                    visited[idx] = -tag;
                }
            }
            for (Edge edge = cur.firstIn;edge != null;edge = edge.nextIn)
            {
                Node2 neighbor = edge.source;
                int idx = neighbor.index();
                if (visited[idx] != tag && visited[idx] != -tag)
                {
                    bfs.add(neighbor);
                    visited[idx] = -tag;
                }
            }
        }
    }

    /**
     * Returns the hierarchy: size is the level count, indices the level sizes, nodes the
     * prefix-nested order and edgeIndices each node's highest level; k is the exact top-level
     * size.
     */
    private static final NodeGroup buildHierarchy(LayoutGraph layoutGraph, int k)
    {
        int count = layoutGraph.nodeList.size;
        int levelTotal = (int) (Math.log(count) / Math.log(10D)) + 2;
        int[] sizes = new int[levelTotal];
        int[] levelOf = new int[count];
        NodeGroup group = new NodeGroup();
        Graph source = layoutGraph;
        PropertyReader keys = new LevelKey();

        int maxKey = 0;
        Node2[] sorted = new Node2[source.nodeList.size];
        for (NodeIterator it = source.nodeList.iterator();it.ok();it.next())
        {
            int key = keys.getInt(it.node());
            if (key > maxKey)
            {
                maxKey = key;
            }
        }
        int[] buckets = new int[maxKey + 1];
        for (NodeIterator it = source.nodeList.iterator();it.ok();it.next())
        {
            buckets[keys.getInt(it.node())]++;
        }
        for (int j = 1;j < buckets.length;j++)
        {
            buckets[j] += buckets[j - 1];
        }
        for (int j = buckets.length - 1;j > 0;j--)
        {
            buckets[j] = buckets[j - 1];
        }
        buckets[0] = 0;
        for (NodeIterator it = source.nodeList.iterator();it.ok();it.next())
        {
            Node2 node = it.node();
            sorted[buckets[keys.getInt(node)]++] = node;
        }
        Node2[] order = sorted;
        for (int j = 0;j < count;j++)
        {
            levelOf[j] = 0;
        }
        sizes[0] = count;
        for (int level = 1;level < levelTotal;level++)
        {
            // Picks come from the first sizes[level − 1] entries of order, the previous level.
            int[] mark = selectSeparated(layoutGraph, order, sizes[level - 1], level);
            sizes[level] = mark[0];
            int placed = 0;
            for (int t = 1;t <= sizes[level - 1];t++)
            {
                if (mark[t] == 1)
                {
                    levelOf[order[t - 1].index()] = level;
                    // Moves the pick to the front while keeping the picks in their relative order.
                    swap(order, placed++, t - 1);
                }
            }
            // No more than k picks: the level is filled up to k from the nodes behind the picks
            // and the passes stop.
            if (sizes[level] < k + 1)
            {
                for (int t = sizes[level];t < k;t++)
                {
                    levelOf[order[t].index()] = level;
                }
                sizes[level] = k;
                levelTotal = level + 1;
            }
        }
        // Extra top nodes beyond the first k return to the level below.
        if (sizes[levelTotal - 1] > k)
        {
            for (int k1 = k;k1 < sizes[levelTotal - 1];k1++)
            {
                levelOf[order[k1].index()] = levelTotal - 2;
            }
            sizes[levelTotal - 1] = k;
        }
        group.size = levelTotal;
        group.indices = sizes;
        group.nodes = order;
        group.edgeIndices = levelOf;
        return group;
    }

    private static void swap(Node2[] array, int i, int j)
    {
        Node2 tmp = array[i];
        array[i] = array[j];
        array[j] = tmp;
    }

    /**
     * The loops run one fewer time than their counts, so the defaults give 9 top-level rounds and
     * 24 final exact rounds.
     */
    public ForceDirectedLayout2()
    {
        finalIterations = 25;
        iterations = 10;
        this.edgeLength = 40;
        this.squaredEdgeLength = edgeLength * edgeLength;
        this.maxStep = 15;
        this.anchorCount = 3;
        this.stiffness = 2;
        // Sized for the six circle candidates and one chosen triple, and reused by every
        // triangulation.
        this.pairDistances = new double[6][6];
        this.anchorTriple = new int[3];
        this.triX = new double[6];
        this.triY = new double[6];
        this.triangulate = true;
        this.seeded = false;
    }
}
