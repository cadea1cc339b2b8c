/*
 * Lays out a graph in layers in one call to layout. findGroups and the GroupingLayoutStage take
 * group nodes with members out of the run. runStages lets an optional port stage wrap runPhases,
 * which runs assignLayers, takeLayers (only for a caller's strategy), buildChains, orderLayers,
 * placeNodes and writeLayout in that order. The phases share state through the run fields: node
 * indices into nodes, per-vertex arrays over the nodes plus the points of long edges, and per-edge
 * arrays indexed like edges. Each phase reads what the earlier ones left, so their order is fixed.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Layered (hierarchic) layout of a whole graph. Edges point from lower to higher layers; the
 * edges that close a cycle are reversed for the layering only. The run has the classic phases:
 * layering (longest path, sources pulled towards their successors), splitting of long edges into
 * chains of helper points, crossing reduction by the ClassicLayerSequencer, and node placement that keeps nodeSpacing between neighbours of a layer and layerDistance
 * between layers. The layout direction turns the result: 0 top-down, 1 left-right, 2 bottom-up, 3
 * right-left.
 *
 * A LayeringStrategy that a caller puts in core (runs from scratch) or layerer in place of the
 * default one gives the layers instead of the longest path layering; a port stage (setPortStage)
 * wraps the whole run; per-edge EdgeSpacing or LayoutOptions under LayoutDataKeys.EDGE_DESCRIPTOR_KEY
 * widen the gaps between the layers to the edges' minimum first and last segments and lengths.
 *
 * With placement mode MODE_INCREMENTAL (0) the order of the nodes within their layers starts from their current
 * coordinates, and the sequencer replaces it only by an order with fewer crossings. Nodes and edges
 * that map to a hint of getValueHolder() under SPHERE_MAP_KEY are placed anew: they start at the
 * barycenter of their neighbours. MODE_FROM_SCRATCH (1) ignores the current coordinates.
 *
 * Without a partition grid, the grouping keys (GroupingKeys) are honoured one level deep: a group
 * node with members leaves the run, its members keep together in a band of their own along the
 * layers, apart from the other bands by nodeSpacing and the group's insets
 * (GROUP_NODE_INSETS_KEY), and the GroupingLayoutStage sizes the group node around them.
 */
public final class HierarchyLayouter implements Filter {

    /**
     * Data key of the incremental hints (see getValueHolder).
     */
    public static final Object SPHERE_MAP_KEY = "y.layout.hierarchic.IncrementalHierarchicLayouter.INCREMENTAL_HINTS_DPKEY";
    /**
     * The same object as SPHERE_MAP_KEY, so hints published under either name are found.
     */
    public static final Object PROPERTY_MAP_KEY = SPHERE_MAP_KEY;

    public static final byte MODE_INCREMENTAL = 0;
    public static final byte MODE_FROM_SCRATCH = 1;

    public static final byte DIRECTION_TOP_DOWN = 0;
    public static final byte DIRECTION_LEFT_RIGHT = 1;
    public static final byte DIRECTION_BOTTOM_UP = 2;
    public static final byte DIRECTION_RIGHT_LEFT = 3;

    /** Distance between two neighbours in a layer. */
    public double nodeSpacing = 30.0;
    /** Distance between two layers. */
    public double layerDistance = 20.0;
    /** Distance between two edges that pass a layer side by side. */
    public double edgeDistance = 15.0;
    public boolean reversed;
    public boolean compacted;
    public boolean cyclic = true;
    public boolean dummyFirst;
    public boolean automaticGrouping;
    public boolean groupLayering;
    /** Time limit of the crossing reduction in milliseconds. */
    public long timeLimit = 10000L;
    /**
     * The crossing reduction gets the smaller of this and timeLimit; with both at their default of
     * 10000, it gets 10 seconds.
     */
    public long maximalDuration = 10000L;

    /** The sequencer and its settings. */
    public Object optimizer;
    public Object sequencer;
    /** Layering strategy for a run from scratch. */
    public Object core;
    /** Layering strategy that keeps fixed elements. */
    public Object layerer;

    /**
     * The getters return these same instances every time, so changes made through them carry into
     * later runs.
     */
    private final Settings settings = new Settings();
    private final EdgeSettings edgeSettings = new EdgeSettings();
    private final Core drawing = new Core();
    private final Hints hints = new Hints();

    private boolean orthogonal;
    private boolean interleaved;
    private boolean backLoopRouting;
    private byte direction = DIRECTION_TOP_DOWN;
    private byte layoutMode;
    /**
     * The default ignores the current coordinates; setPlacementMode(MODE_INCREMENTAL) turns on
     * hints and current-order keys in orderLayers.
     */
    private byte placementMode = MODE_FROM_SCRATCH;
    private Object postProcessor;
    private Object portStage;
    private Object labeler;
    // default edge and node options; they take part only once asked for
    private LayoutOptions edgeOptions;
    private LabelSettings nodeOptions;
    /**
     * Only prepareState sets this; once set, every later run applies the constraints.
     */
    private boolean sequenceConstraints;

    /**
     * The node placement part of the settings: the placer and its settings, and the layer key.
     */
    public static final class Settings {
        public Object layerKey;
        public Object placementSettings;
        Object placer;

        public Object getPlacer() {
            return placer;
        }
    }

    /**
     * Minimum lengths of the first and last segment of an orthogonal edge: the layers lie at
     * least their sum apart.
     */
    public static final class EdgeSettings {
        public double minFirstSegment;
        public double minLastSegment;
    }

    /**
     * The drawing part of the settings: node placer, port assignment and edge drawer.
     */
    public static final class Core {
        public Object nodePlacer;
        public Object portAssigner;
        Object drawer;

        public Object getDrawer() {
            return drawer;
        }
    }

    /**
     * The five incremental hints: layer a node anew, sequence an edge anew, and keep exact layer,
     * sequence or both coordinates.
     */
    static final class Hints implements FiveSlotHolder {
        /**
         * Markers that callers store per node or edge under SPHERE_MAP_KEY; orderLayers treats any
         * non-null value as fresh, whichever marker it is.
         */
        static final Object LAYER = "LAYER_INCREMENTALLY";
        static final Object SEQUENCE = "SEQUENCE_INCREMENTALLY";
        static final Object EXACT_LAYER = "USE_EXACT_LAYER_COORDINATES";
        static final Object EXACT_SEQUENCE = "USE_EXACT_SEQUENCE_COORDINATES";
        static final Object EXACT = "USE_EXACT_COORDINATES";

        public Object first() {
            return LAYER;
        }

        public Object second() {
            return SEQUENCE;
        }

        public Object third() {
            return EXACT_LAYER;
        }

        public Object fourth() {
            return EXACT_SEQUENCE;
        }

        public Object fifth() {
            return EXACT;
        }
    }

    public HierarchyLayouter() {
        prepare();
    }

    /**
     * Puts in the default phases: sequencer, layerers, node placer and their settings.
     */
    public final void prepare() {
        // One ChainLayoutOptimizer serves as both optimizer and sequencer, one SimplexNodePlacer
        // as both placer and nodePlacer, and one BoundedLayerer as both core and layerer. Since
        // core and layerer are then a BoundedLayerer, runPhases keeps its own longest path layers
        // until a caller replaces one of them.
        ChainLayoutOptimizer o = new ChainLayoutOptimizer();
        optimizer = o;
        sequencer = o;
        SimplexNodePlacer p = new SimplexNodePlacer();
        settings.placer = p;
        drawing.nodePlacer = p;
        core = new BoundedLayerer();
        layerer = core;
    }

    public final void applyDefaults() {
        // Reruns prepare only; spacing, direction, modes and the other fields keep their values,
        // as with reset.
        prepare();
    }

    public final void reset() {
        prepare();
    }

    public final Settings getSettings() {
        return settings;
    }

    public final EdgeSettings getEdgeSettings() {
        return edgeSettings;
    }

    public final Core getCore() {
        return drawing;
    }

    public final Object getLayerer() {
        return layerer;
    }

    /**
     * The default edge options: nodeSpacing and layerSpacing are the minimum lengths of the first
     * and last segment of an edge, compact routes the edges orthogonally.
     */
    public final LayoutOptions getLayoutOptions() {
        if (edgeOptions == null) {
            edgeOptions = new LayoutOptions();
        }
        return edgeOptions;
    }

    /**
     * The default node options: spacing places a node within the thickness of its layer, 0 at the
     * start, 0.5 centred (the default), 1 at the end.
     */
    public final LabelSettings getLabelSettings() {
        if (nodeOptions == null) {
            nodeOptions = new LabelSettings();
        }
        return nodeOptions;
    }

    /**
     * Makes the runs keep the sequence constraints that a SequenceConstraintStore publishes on the
     * graph: of two constrained nodes in one layer, the one placed before comes first.
     */
    public final void prepareState() {
        sequenceConstraints = true;
    }

    /**
     * The factory of the incremental hints that callers put under SPHERE_MAP_KEY.
     */
    public final FiveSlotHolder getValueHolder() {
        return hints;
    }

    public final FiveSlotHolder getSlots() {
        return hints;
    }

    /** Routes edges orthogonally between the layers. */
    public final void setEnabled(boolean orthogonal) {
        // setEnabled and setOrthogonalRouting set the same flag; writeLayout also routes
        // orthogonally when the edge options ask for compact.
        this.orthogonal = orthogonal;
    }

    public final void setOrthogonalRouting(boolean orthogonal) {
        this.orthogonal = orthogonal;
    }

    public final void setInterleaved(boolean interleaved) {
        this.interleaved = interleaved;
    }

    public final void setBackLoopRouting(boolean backLoopRouting) {
        this.backLoopRouting = backLoopRouting;
    }

    /** The distance between two layers. */
    public final void setNodeSpacing(double spacing) {
        this.layerDistance = spacing;
    }

    public final void setEdgeDistance(double distance) {
        this.edgeDistance = distance;
    }

    /**
     * 0 top-down, 1 left-right, 2 bottom-up, 3 right-left.
     */
    public final void setLayoutDirection(byte direction) {
        // Example: 4 is rejected with an IllegalArgumentException and the current direction stays.
        if (direction < 0 || direction > 3) {
            throw new IllegalArgumentException("Invalid layout direction: " + direction);
        }
        this.direction = direction;
    }

    /**
     * The callers' layout mode (0 or 1). The run does not depend on it.
     */
    public final void setLayoutMode(byte mode) {
        this.layoutMode = mode;
    }

    /**
     * MODE_INCREMENTAL (0) keeps the current order of the nodes, MODE_FROM_SCRATCH (1) does not.
     */
    public final void setPlacementMode(byte mode) {
        // Only 0 and 1 are accepted; any other byte throws and leaves the mode unchanged.
        if (mode != MODE_INCREMENTAL && mode != MODE_FROM_SCRATCH) {
            throw new IllegalArgumentException("Invalid placement mode: " + mode);
        }
        this.placementMode = mode;
    }

    public final void setPostProcessor(Object postProcessor) {
        this.postProcessor = postProcessor;
    }

    public final void setPortStage(Object portStage) {
        this.portStage = portStage;
    }

    /**
     * A follow-up step that runs after the layout when it is a LayoutAlgorithm, e.g. a label
     * placer.
     */
    public final void setLabeler(Object labeler) {
        this.labeler = labeler;
    }

    public final void setListener(Object listener) {
        // Shares the field with setLabeler, so the later of the two calls wins.
        this.labeler = listener;
    }

    @Override
    public final boolean canLayout(LayoutGraph graph) {
        // Accepts every graph, including empty ones, which layout returns from without changes.
        return true;
    }

    @Override
    public final void doLayout(LayoutGraph graph) {
        layout(graph);
    }

    public final void runLayout(LayoutGraph graph) {
        layout(graph);
    }

    // ----- the run -----

    private LayoutGraph g;
    /**
     * Vertex i for i below nodes.length is nodes[i]; the per-vertex arrays rely on this.
     */
    private Node2[] nodes;
    private Edge[] edges;
    /** Layer of each vertex; vertices 0..n-1 are the nodes, the rest are points of long edges. */
    private int[] layerOf;
    private double[] extent;      // size along the layer
    private double[] depth;       // size in flow direction
    /**
     * Nodes plus the points of long edges; set by buildChains and bounding every per-vertex array
     * after it.
     */
    private int vertexCount;
    private int[][] up;           // neighbours in the layer above
    private int[][] down;         // neighbours in the layer below
    private int[][] chains;       // per edge: vertices from its upper to its lower end
    private boolean[] turned;     // per edge: reversed for the layering
    private int[][] layers;       // vertices per layer, in order
    private int[] position;       // slot of each vertex in its layer
    private double[] along;       // centre along the layer
    private boolean[] fresh;      // vertices to be placed anew in incremental mode
    private int[] laneOf;         // partition (lane) of each vertex, -1 for none
    private PartitionCell[] lanes; // the partitions by lane index
    private java.util.IdentityHashMap<Node2, Node2> groupOf; // group node of each member
    private double[] groupDepth = new double[2]; // largest group insets before and behind a layer

    /**
     * Lays out graph. Graphs without nodes are left as they are.
     */
    public final void layout(LayoutGraph graph) {
        if (graph.nodeCount() == 0) {
            return;
        }
        // Rebuilt on every call, so groups found in an earlier run never carry over.
        findGroups(graph);
        if (groupOf.isEmpty()) {
            runStages(graph);
        } else {
            // the group nodes leave the run and are sized around their members afterwards; a group
            // without members stays a plain node and keeps its size
            GroupingLayoutStage stage = new GroupingLayoutStage(new Filter() {
                @Override
                public void doLayout(LayoutGraph graph) {
                    runStages(graph);
                }
            });
            stage.disableAllNodes();
            PropertyReader isGroup = graph.getProperty(GroupingKeys.GROUP_KEY);
            // GROUP_KEY is swapped for a map that marks only groups with members while the stage
            // runs. The finally block puts the caller's map back even when the layout throws.
            NodeMap withMembers = Containers.newObjectMap();
            for (Node2 group : groupOf.values()) {
                withMembers.setBoolean(group, true);
            }
            graph.setProperty(GroupingKeys.GROUP_KEY, withMembers);
            try {
                stage.doLayout(graph);
            } finally {
                graph.setProperty(GroupingKeys.GROUP_KEY, isGroup);
            }
        }
        // Runs after the whole layout, groups included, and only when the labeler is a
        // LayoutAlgorithm that accepts the graph; any other object set through setLabeler or
        // setListener has no effect here.
        if (labeler instanceof LayoutAlgorithm && ((LayoutAlgorithm) labeler).canLayout(graph)) {
            ((LayoutAlgorithm) labeler).doLayout(graph);
        }
    }

    /**
     * Maps each node to the group node that its parent id names, without a partition grid only.
     */
    private void findGroups(LayoutGraph graph) {
        groupOf = new java.util.IdentityHashMap<Node2, Node2>();
        PropertyReader isGroup = graph.getProperty(GroupingKeys.GROUP_KEY);
        PropertyReader ids = graph.getProperty(GroupingKeys.NODE_ID_KEY);
        PropertyReader parents = graph.getProperty(GroupingKeys.PARENT_NODE_ID_KEY);
        // A missing key, or a partition grid on the graph, leaves groupOf empty, so lanes then
        // come from the grid alone.
        if (isGroup == null || ids == null || parents == null || AlignmentInfo.fromGraph(graph) != null) {
            return;
        }
        java.util.HashMap<Object, Node2> groupById = new java.util.HashMap<Object, Node2>();
        for (Node2 v : graph.getNodeArray()) {
            // A group without an id can never be named as a parent. Of two groups sharing an id,
            // the later node in the array wins.
            if (isGroup.getBoolean(v) && ids.getValue(v) != null) {
                groupById.put(ids.getValue(v), v);
            }
        }
        for (Node2 v : graph.getNodeArray()) {
            Node2 group = parents.getValue(v) == null ? null : groupById.get(parents.getValue(v));
            // A node naming itself is skipped. A group node whose parent is another group maps to
            // that group like any member, so nesting is flattened to one level.
            if (group != null && group != v) {
                groupOf.put(v, group);
            }
        }
    }

    private void runStages(LayoutGraph graph) {
        // The delegate is replaced on every run, so a port stage shared between layouters always
        // calls back into this one.
        if (portStage instanceof AbstractDelegatingFilter) {
            // the port stage wraps the phases, e.g. keeps the ends of edges with port constraints
            ((AbstractDelegatingFilter) portStage).setDelegate(new Filter() {
                @Override
                public void doLayout(LayoutGraph graph) {
                    runPhases(graph);
                }
            });
            ((AbstractDelegatingFilter) portStage).doLayout(graph);
        } else {
            runPhases(graph);
        }
    }

    private void runPhases(LayoutGraph graph) {
        g = graph;
        nodes = graph.getNodeArray();
        edges = graph.getEdgeArray();
        // A PlacementSettings object receives the graph before the phases run.
        if (settings.placementSettings instanceof PlacementSettings) {
            ((PlacementSettings) settings.placementSettings).graph = graph;
        }
        try {
            assignLayers();
            // a layering strategy that the caller put in place of the default one gives the layers:
            // the core in a run from scratch, else the layerer
            Object strategy = placementMode == MODE_FROM_SCRATCH && !(core instanceof BoundedLayerer) ? core : layerer;
            // With the defaults from prepare, both candidates are the same BoundedLayerer and no
            // strategy is taken. A caller who sets core to another strategy but stays in
            // MODE_INCREMENTAL gets layerer, which is still the BoundedLayerer.
            if (strategy instanceof LayeringStrategy && !(strategy instanceof BoundedLayerer)) {
                takeLayers((LayeringStrategy) strategy);
            }
            buildChains();
            orderLayers();
            placeNodes();
            writeLayout();
        } finally {
            // Only the graph and the structural arrays are released. layerOf, along, laneOf and
            // the other per-vertex arrays keep their values until the next run overwrites them.
            g = null;
            nodes = null;
            edges = null;
            layers = null;
            chains = null;
            up = null;
            down = null;
        }
    }

    private boolean vertical() {
        return direction == DIRECTION_TOP_DOWN || direction == DIRECTION_BOTTOM_UP;
    }

    /**
     * Breaks the cycles by a depth first search that reverses the edges leading back onto the
     * search path, then gives each node the length of the longest path that reaches it. Sources
     * move down to just above their nearest successor.
     */
    private void assignLayers() {
        int n = nodes.length;
        java.util.IdentityHashMap<Node2, Integer> slots = new java.util.IdentityHashMap<Node2, Integer>();
        for (int i = 0; i < n; i++) {
            slots.put(nodes[i], i);
        }
        turned = new boolean[edges.length];
        int[] src = new int[edges.length];
        int[] tgt = new int[edges.length];
        for (int i = 0; i < edges.length; i++) {
            src[i] = slots.get(edges[i].source);
            tgt[i] = slots.get(edges[i].target);
        }
        List<List<Integer>> outEdges = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            outEdges.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < edges.length; i++) {
            // Self-loops stay out of the search and the layering; buildChains gives them a
            // one-vertex chain.
            if (src[i] != tgt[i]) {
                outEdges.get(src[i]).add(i);
            }
        }
        // 0 unvisited, 1 on the path, 2 done
        int[] state = new int[n];
        int[] stack = new int[n];
        int[] next = new int[n];
        // sources first, so that the search follows the flow
        Integer[] starts = new Integer[n];
        for (int i = 0; i < n; i++) {
            starts[i] = i;
        }
        final int[] inCount = new int[n];
        for (int i = 0; i < edges.length; i++) {
            if (src[i] != tgt[i]) {
                inCount[tgt[i]]++;
            }
        }
        // The stable sort puts nodes without in-edges first and keeps node order within each
        // class. Example: for nodes a, b, c where only c has no in-edges, the search starts from
        // c, then a, then b.
        Arrays.sort(starts, (a, b) -> Integer.compare(inCount[a] == 0 ? 0 : 1, inCount[b] == 0 ? 0 : 1));
        for (Integer start : starts) {
            if (state[start] != 0) {
                continue;
            }
            int top = 0;
            stack[0] = start;
            next[start] = 0;
            state[start] = 1;
            while (top >= 0) {
                int v = stack[top];
                List<Integer> out = outEdges.get(v);
                // An explicit stack with a per-vertex cursor into its out-edges avoids deep
                // recursion on long paths.
                if (next[v] < out.size()) {
                    int e = out.get(next[v]++);
                    int w = tgt[e];
                    // An edge back to a vertex still on the path closes a cycle. Edges to finished
                    // vertices stay as they are. Example: for a→b→c→a searched from a, only c→a is
                    // turned.
                    if (state[w] == 1) {
                        turned[e] = true;
                    } else if (state[w] == 0) {
                        state[w] = 1;
                        next[w] = 0;
                        stack[++top] = w;
                    }
                } else {
                    state[v] = 2;
                    top--;
                }
            }
        }
        // longest path layering in topological order of the turned graph
        int[] indeg = new int[n];
        List<List<Integer>> succ = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            succ.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < edges.length; i++) {
            if (src[i] == tgt[i]) {
                continue;
            }
            // A turned edge counts from its target to its source, so every edge in succ points to
            // a higher layer.
            int a = turned[i] ? tgt[i] : src[i];
            int b = turned[i] ? src[i] : tgt[i];
            succ.get(a).add(b);
            indeg[b]++;
        }
        int[] order = new int[n];
        int head = 0;
        int tail = 0;
        for (int i = 0; i < n; i++) {
            if (indeg[i] == 0) {
                order[tail++] = i;
            }
        }
        int[] rank = new int[n];
        // Topological processing gives each node one more than its highest predecessor. Example:
        // with a→b, b→c and a→c, a gets rank 0, b rank 1 and c rank 2, because c takes the longer
        // path.
        while (head < tail) {
            int v = order[head++];
            for (int w : succ.get(v)) {
                rank[w] = Math.max(rank[w], rank[v] + 1);
                if (--indeg[w] == 0) {
                    order[tail++] = w;
                }
            }
        }
        // sources without predecessors move down next to their nearest successor
        int[] preds = new int[n];
        for (int v = 0; v < n; v++) {
            for (int w : succ.get(v)) {
                preds[w]++;
            }
        }
        // Goes through the nodes in reverse topological order, so the successors' ranks are final
        // when a source is moved.
        for (int k = n - 1; k >= 0; k--) {
            int v = order[k];
            if (preds[v] == 0 && !succ.get(v).isEmpty()) {
                int min = Integer.MAX_VALUE;
                for (int w : succ.get(v)) {
                    min = Math.min(min, rank[w]);
                }
                // Example: a source d whose only successor c has rank 2 moves from 0 to 1. The max
                // keeps a source from ever moving up.
                rank[v] = Math.max(rank[v], min - 1);
            }
        }
        // Until buildChains extends it, layerOf covers the nodes only.
        layerOf = rank;
        this.src = src;
        this.tgt = tgt;
    }

    /**
     * Node indices of each edge's source and target, set by assignLayers and read by every later
     * phase.
     */
    private int[] src;
    private int[] tgt;

    /**
     * Takes the layers from the caller's layering strategy in place of the longest path layers.
     */
    private void takeLayers(LayeringStrategy strategy) {
        NodeMap infos = Containers.newObjectMap();
        java.util.IdentityHashMap<Object, Integer> slots = new java.util.IdentityHashMap<Object, Integer>();
        for (int i = 0; i < nodes.length; i++) {
            infos.put(nodes[i], new LeafNode());
            slots.put(nodes[i], i);
        }
        // Each node gets its own LeafNode entry; the strategy fills list through this mapper.
        EdgeVertexMapper mapper = new LookupAdapter(infos, Containers.newFlagMap());
        LayerList list = new BlockList(mapper);
        // the layering sees no grouping (group nodes are out of the run): unless the caller says
        // otherwise, no node has a parent, is a group or carries a layer mark
        List<Object> published = new ArrayList<Object>();
        for (Object key : new Object[] {EdgeEndpointAligner.PARENT_DPKEY, LayerKey.DPKEY, GroupingKeys.GROUP_DPKEY}) {
            if (g.getProperty(key) == null) {
                g.setProperty(key, Containers.newObjectMap());
                published.add(key);
            }
        }
        strategy.apply(g, list, mapper);
        for (Object key : published) {
            // Removes only the keys published above, so maps the caller had set stay in place.
            g.removeProperty(key);
        }
        // Layer l is the index of the list entry whose border holds the node; a node listed
        // nowhere keeps its longest path layer.
        for (int l = 0; l < list.size(); l++) {
            for (Object v : list.getNode(l).getBorder()) {
                layerOf[slots.get(v)] = l;
            }
        }
    }

    /**
     * Splits every edge that spans more than one layer into a chain with one point per layer
     * crossed, and records the neighbours of each vertex in the layers above and below.
     */
    private void buildChains() {
        int n = nodes.length;
        int count = n;
        // Example: an edge from layer 0 to layer 3 adds 2 points, while one from layer 1 to 2 adds
        // none; abs makes turned edges count the same.
        for (int i = 0; i < edges.length; i++) {
            if (src[i] != tgt[i]) {
                count += Math.max(0, Math.abs(layerOf[src[i]] - layerOf[tgt[i]]) - 1);
            }
        }
        vertexCount = count;
        // Entries beyond the nodes start at 0 and are filled per point below.
        int[] layer = Arrays.copyOf(layerOf, count);
        extent = new double[count];
        depth = new double[count];
        for (int i = 0; i < n; i++) {
            Bounds4 b = g.getNodeLayout(nodes[i]);
            // Along the layer means the width for vertical flow and the height for horizontal
            // flow; depth is the other side.
            extent[i] = vertical() ? b.getWidth() : b.getHeight();
            depth[i] = vertical() ? b.getHeight() : b.getWidth();
        }
        List<List<Integer>> ups = new ArrayList<List<Integer>>();
        List<List<Integer>> downs = new ArrayList<List<Integer>>();
        for (int i = 0; i < count; i++) {
            ups.add(new ArrayList<Integer>());
            downs.add(new ArrayList<Integer>());
        }
        chains = new int[edges.length][];
        int nextVertex = n;
        for (int i = 0; i < edges.length; i++) {
            if (src[i] == tgt[i]) {
                chains[i] = new int[] {src[i]};
                continue;
            }
            // The chain always runs from the upper end down. Example: for a turned edge with its
            // source in layer 3 and its target in layer 0, the chain starts at the target.
            int a = layerOf[src[i]] <= layerOf[tgt[i]] ? src[i] : tgt[i];
            int b = a == src[i] ? tgt[i] : src[i];
            int span = layerOf[b] - layerOf[a];
            // An edge within one layer has span 0: both ends write slot 0, leaving the chain [b]
            // with no neighbour links, and writeLayout draws it along the layer.
            int[] chain = new int[span + 1];
            chain[0] = a;
            chain[span] = b;
            for (int k = 1; k < span; k++) {
                chain[k] = nextVertex;
                layer[nextVertex] = layerOf[a] + k;
                // Points have zero extent and depth, so only edgeDistance or nodeSpacing separates
                // them from their neighbours.
                extent[nextVertex] = 0.0;
                nextVertex++;
            }
            // Parallel edges add the same neighbour several times, which weights it more in the
            // barycenters and the alignment.
            for (int k = 0; k < span; k++) {
                downs.get(chain[k]).add(chain[k + 1]);
                ups.get(chain[k + 1]).add(chain[k]);
            }
            chains[i] = chain;
        }
        // From here on, layerOf is per vertex, points included.
        layerOf = layer;
        up = new int[count][];
        down = new int[count][];
        for (int i = 0; i < count; i++) {
            up[i] = toArray(ups.get(i));
            down[i] = toArray(downs.get(i));
        }
    }

    private static int[] toArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /**
     * Orders the vertices of each layer. The first order follows a breadth first search (or the
     * current coordinates in incremental mode); the ClassicLayerSequencer then orders a copy of the
     * layered graph, and its order replaces the first one unless it has more crossings (in
     * incremental mode: unless it has fewer). The vertices of one lane stay together.
     */
    private void orderLayers() {
        int layerCount = 0;
        for (int i = 0; i < vertexCount; i++) {
            layerCount = Math.max(layerCount, layerOf[i] + 1);
        }
        List<List<Integer>> lists = new ArrayList<List<Integer>>();
        for (int i = 0; i < layerCount; i++) {
            lists.add(new ArrayList<Integer>());
        }
        fresh = new boolean[vertexCount];
        // Hints are read only in incremental mode; a run from scratch treats nothing as fresh.
        PropertyReader hintMap = placementMode == MODE_INCREMENTAL ? g.getValue(SPHERE_MAP_KEY) : null;
        double[] key = new double[vertexCount];
        boolean[] seen = new boolean[vertexCount];
        int[] queue = new int[vertexCount];
        int visited = 0;
        // A breadth first search over up and down links numbers the vertices in visiting order,
        // component after component, so neighbours get close keys. Example: for a chain a-b-c
        // started at a, the keys are 0, 1 and 2.
        for (int s = 0; s < vertexCount; s++) {
            if (seen[s]) {
                continue;
            }
            int head = 0;
            int tail = 0;
            queue[tail++] = s;
            seen[s] = true;
            while (head < tail) {
                int v = queue[head++];
                key[v] = visited++;
                for (int w : down[v]) {
                    if (!seen[w]) {
                        seen[w] = true;
                        queue[tail++] = w;
                    }
                }
                for (int w : up[v]) {
                    if (!seen[w]) {
                        seen[w] = true;
                        queue[tail++] = w;
                    }
                }
            }
        }
        if (placementMode == MODE_INCREMENTAL) {
            for (int i = 0; i < nodes.length; i++) {
                fresh[i] = hintMap != null && hintMap.getValue(nodes[i]) != null;
                Bounds4 b = g.getNodeLayout(nodes[i]);
                key[i] = vertical() ? b.getX() + b.getWidth() / 2 : b.getY() + b.getHeight() / 2;
            }
            for (int e = 0; e < chains.length; e++) {
                int[] chain = chains[e];
                boolean hinted = hintMap != null && hintMap.getValue(edges[e]) != null;
                for (int k = 1; k < chain.length - 1; k++) {
                    // a point of a long edge starts between its ends
                    double t = (double) k / (chain.length - 1);
                    // Example: a chain of four vertices with end keys 0 and 90 gives its two
                    // points the keys 30 and 60.
                    key[chain[k]] = key[chain[0]] * (1 - t) + key[chain[chain.length - 1]] * t;
                    // A point is fresh when its edge carries a hint, whether or not the edge's
                    // ends do.
                    fresh[chain[k]] = hinted;
                }
            }
        }
        // Lanes must be known before sorting, since sortLayer groups each layer by lane.
        assignLanes();
        for (int i = 0; i < vertexCount; i++) {
            lists.get(layerOf[i]).add(i);
        }
        layers = new int[layerCount][];
        position = new int[vertexCount];
        for (int l = 0; l < layerCount; l++) {
            layers[l] = toArray(lists.get(l));
            // Each layer comes out grouped by increasing lane index, with the vertices without a
            // lane (-1) first.
            sortLayer(layers[l], key);
        }
        if (placementMode == MODE_INCREMENTAL) {
            // fresh vertices start at the barycenter of their neighbours
            for (int l = 0; l < layerCount; l++) {
                boolean any = false;
                for (int v : layers[l]) {
                    any |= fresh[v];
                }
                if (any) {
                    for (int v : layers[l]) {
                        if (fresh[v]) {
                            // Example: with non-fresh neighbours at 10 above and 50 below, a fresh
                            // vertex gets key 30; fresh neighbours are not counted.
                            key[v] = barycenter(up[v], down[v], key, key[v]);
                        }
                    }
                    // Only layers that hold fresh vertices are sorted again.
                    sortLayer(layers[l], key);
                }
            }
        }
        // The current order and its crossings are the baseline that the sequencer's result must
        // beat.
        int[][] best = copyLayers();
        int bestCrossings = crossings();
        // With no crossings, the sequencer is skipped and the first order stands.
        if (bestCrossings > 0) {
            // the classic layer sequencer orders a copy of the layered graph, long edges split
            CachedGraph work = new CachedGraph();
            Node2[] copies = new Node2[vertexCount];
            java.util.IdentityHashMap<Node2, Integer> vertexOf = new java.util.IdentityHashMap<Node2, Integer>();
            NodeMap rank = work.createNodeMap();
            for (int v = 0; v < vertexCount; v++) {
                copies[v] = work.createNode();
                vertexOf.put(copies[v], v);
                rank.putInt(copies[v], layerOf[v]);
            }
            for (int v = 0; v < vertexCount; v++) {
                for (int w : down[v]) {
                    // Every copied edge spans exactly one layer, because long edges are already
                    // split into points.
                    work.createEdge(copies[v], copies[w]);
                }
            }
            ClassicLayerSequencer sequencer = new ClassicLayerSequencer();
            sequencer.timeLimit = Math.min(timeLimit, maximalDuration);
            // The sequencer returns one NodeList per layer holding that layer's copies in their
            // new order.
            NodeList[] ordered = sequencer.layout(work, rank, layerCount);
            for (int l = 0; l < layerCount; l++) {
                int k = 0;
                for (Object n : ordered[l]) {
                    layers[l][k++] = vertexOf.get(n);
                }
                // The stable sort by sequencer slot pulls the lanes back together and keeps the
                // sequencer's order within each lane. Example: for [x in lane 1, y in lane 0, z in
                // lane 1], the result is [y, x, z].
                double[] slot = new double[vertexCount];
                for (int i = 0; i < layers[l].length; i++) {
                    slot[layers[l][i]] = i;
                }
                sortLayer(layers[l], slot);
            }
            // the new order is kept only when it has fewer crossings (incremental: strictly fewer)
            int c = crossings();
            // Example: a run from scratch takes an order with equal crossings, while an
            // incremental run keeps its current one.
            if (c < bestCrossings || (c == bestCrossings && placementMode != MODE_INCREMENTAL)) {
                best = copyLayers();
            }
        }
        // position still reflects the last sorted order; the loop below rewrites it from the
        // chosen layers.
        layers = best;
        if (sequenceConstraints) {
            applySequenceConstraints();
        }
        for (int[] layer : layers) {
            for (int i = 0; i < layer.length; i++) {
                position[layer[i]] = i;
            }
        }
    }

    /**
     * Reorders each layer so that the nodes constrained within it follow their constraints; the
     * others keep their order. Of the nodes whose predecessors are all placed, the one earliest in
     * the current order comes next; a cycle is broken at its earliest node.
     */
    private void applySequenceConstraints() {
        // Without a constraints graph in the memento, or without its id map, the layers stay as
        // they are.
        PropertyReader memento = g.getValue(SequenceConstraintStore.sequenceConstraintsMementoKey);
        Object value = memento == null ? null : memento.getValue(g);
        if (!(value instanceof Graph)) {
            return;
        }
        Graph constraints = (Graph) value;
        PropertyReader ids = constraints.getValue(SequenceConstraintKeys.idToNodeKey);
        if (ids == null) {
            return;
        }
        java.util.IdentityHashMap<Node2, Integer> vertexOf = new java.util.IdentityHashMap<Node2, Integer>();
        for (int v = 0; v < nodes.length; v++) {
            // Maps each node's counterpart in the constraints graph back to the node's vertex.
            // Points and nodes without a counterpart take no part.
            Object c = ids.getValue(nodes[v]);
            if (c instanceof Node2) {
                vertexOf.put((Node2) c, v);
            }
        }
        for (int l = 0; l < layers.length; l++) {
            int[] layer = layers[l];
            int k = layer.length;
            // Vertices outside this layer keep slot -1, so constraints between different layers
            // are ignored.
            int[] slot = new int[vertexCount];
            Arrays.fill(slot, -1);
            for (int i = 0; i < k; i++) {
                slot[layer[i]] = i;
            }
            List<List<Integer>> after = new ArrayList<List<Integer>>();
            for (int i = 0; i < k; i++) {
                after.add(new ArrayList<Integer>());
            }
            int[] pending = new int[k];
            for (Edge e : constraints.getEdgeArray()) {
                Integer a = vertexOf.get(e.source);
                Integer b = vertexOf.get(e.target);
                // Only pairs within one layer and one lane count, so the lane grouping from
                // sortLayer survives. A parallel constraint adds to both after and pending, so the
                // counts stay balanced.
                if (a != null && b != null && slot[a] >= 0 && slot[b] >= 0 && !a.equals(b) && laneOf[a] == laneOf[b]) {
                    after.get(slot[a]).add(slot[b]);
                    pending[slot[b]]++;
                }
            }
            int[] order = new int[k];
            boolean[] placed = new boolean[k];
            // Example: for the layer [x, y, z] with the constraint z before x, x waits, y goes
            // first, then z, then x, giving [y, z, x].
            for (int n = 0; n < k; n++) {
                int pick = -1;
                for (int i = 0; i < k && pick < 0; i++) {
                    if (!placed[i] && pending[i] == 0) {
                        pick = i;
                    }
                }
                // When every unplaced vertex still waits, a cycle is left; the earliest of them is
                // placed to break it.
                for (int i = 0; i < k && pick < 0; i++) {
                    if (!placed[i]) {
                        pick = i;
                    }
                }
                placed[pick] = true;
                order[n] = layer[pick];
                for (int w : after.get(pick)) {
                    pending[w]--;
                }
            }
            layers[l] = order;
        }
    }

    /**
     * Reads the partition of each node from the partition grid: the row when the layers run
     * across the rows (left-right flow), else the column. Without a grid, the members of each group
     * form a lane whose paddings are the group's insets at its sides along the layers. A point of a
     * long edge belongs to the partition of the edge's upper end.
     */
    private void assignLanes() {
        // -1 marks a vertex without a lane; separateLanes maps it to slot 0.
        laneOf = new int[vertexCount];
        Arrays.fill(laneOf, -1);
        AlignmentInfo grid = AlignmentInfo.fromGraph(g);
        PropertyReader cells = g.getProperty(AlignmentInfo.PARTITION_CELL_KEY);
        // Reset on every run, so the insets of an earlier run's groups do not widen the layer
        // gaps.
        groupDepth = new double[2];
        if (grid == null || cells == null) {
            List<Node2> groups = new ArrayList<Node2>();
            PropertyReader insets = g.getProperty(GroupingKeys.GROUP_NODE_INSETS_KEY);
            List<PartitionCell> bands = new ArrayList<PartitionCell>();
            for (int v = 0; v < nodes.length; v++) {
                Node2 group = groupOf.get(nodes[v]);
                // Lanes are numbered by the first member in node order. Example: the group of the
                // first member node found gets lane 0.
                if (group != null && !groups.contains(group)) {
                    PartitionCell band = new PartitionCell(groups.size());
                    Insets2 inset = insets == null ? null : Insets2.fromValue(insets.getValue(group));
                    if (inset != null) {
                        // For vertical flow, the left and right insets pad the band along the
                        // layer; for horizontal flow, the top and bottom insets do.
                        band.setLeadingInset(vertical() ? inset.left : inset.top);
                        band.setTrailingInset(vertical() ? inset.right : inset.bottom);
                        // The insets in flow direction cannot differ per layer, so the largest
                        // over all groups widens every layer gap in writeLayout.
                        groupDepth[0] = Math.max(groupDepth[0], vertical() ? inset.top : inset.left);
                        groupDepth[1] = Math.max(groupDepth[1], vertical() ? inset.bottom : inset.right);
                    }
                    groups.add(group);
                    bands.add(band);
                }
                // A node without a group looks up null, which groups never holds, so indexOf gives
                // -1.
                laneOf[v] = groups.indexOf(group);
            }
            lanes = bands.toArray(new PartitionCell[0]);
        } else {
            boolean rows = !vertical();
            // Layers run across the rows in a left-right flow, so rows become lanes there;
            // otherwise the grid's cells do.
            LinkedNodeList list = rows ? grid.rows : grid.cells;
            lanes = new PartitionCell[list.size()];
            for (int i = 0; i < lanes.length; i++) {
                lanes[i] = (PartitionCell) list.get(i);
            }
            for (int v = 0; v < nodes.length; v++) {
                Object id = cells.getValue(nodes[v]);
                // A node without a CellId keeps lane -1 and is placed outside every band.
                if (id instanceof AlignmentInfo.CellId) {
                    PartitionCell lane = rows ? ((AlignmentInfo.CellId) id).row : ((AlignmentInfo.CellId) id).column;
                    laneOf[v] = lane.index;
                }
            }
        }
        // Points take the lane of chain[0], the upper end, whether that end is the source or the
        // target.
        for (int[] chain : chains) {
            for (int k = 1; k < chain.length - 1; k++) {
                laneOf[chain[k]] = laneOf[chain[0]];
            }
        }
    }

    /**
     * Moves the lanes apart so that each lane is a band of its own along the layers: a lane
     * starts behind the previous one plus nodeSpacing and the paddings of both partitions, and is
     * at least as wide as its partition's size. The lanes only move away from each other, so the
     * distances within the layers are kept.
     */
    private void separateLanes() {
        // Without groups or a grid, there are no lanes and the positions stay as alignLayer left
        // them.
        if (lanes.length == 0) {
            return;
        }
        // Slot 0 collects the vertices without a lane and gets a null partition; lane i moves to
        // slot i + 1.
        int count = lanes.length + 1;
        double[] min = new double[count];
        double[] max = new double[count];
        Arrays.fill(min, Double.MAX_VALUE);
        Arrays.fill(max, -Double.MAX_VALUE);
        for (int v = 0; v < vertexCount; v++) {
            int lane = laneOf[v] + 1;
            // A lane's extent is taken over all layers, so each band is one strip across the whole
            // drawing.
            min[lane] = Math.min(min[lane], along[v] - extent[v] / 2);
            max[lane] = Math.max(max[lane], along[v] + extent[v] / 2);
        }
        PartitionCell[] partitions = new PartitionCell[count];
        System.arraycopy(lanes, 0, partitions, 1, lanes.length);
        double[] shift = laneShifts(min, max, partitions, nodeSpacing);
        for (int v = 0; v < vertexCount; v++) {
            along[v] += shift[laneOf[v] + 1];
        }
    }

    /**
     * The shift along the layers of each lane, in order, that makes it start behind the previous
     * one plus nodeSpacing and the paddings of both partitions, at least as wide as its
     * partition's size. min and max are the lane's extent, Double.MAX_VALUE and -Double.MAX_VALUE
     * when it is empty; a null partition has no paddings and no size.
     */
    static double[] laneShifts(double[] min, double[] max, PartitionCell[] partitions, double nodeSpacing) {
        // Lanes are handled in slot order, and s only grows, so later lanes move at least as far
        // as earlier ones.
        int count = min.length;
        double[] shift = new double[count];
        double end = -Double.MAX_VALUE;
        double previousTrailing = 0;
        double s = 0;
        for (int lane = 0; lane < count; lane++) {
            PartitionCell partition = partitions[lane];
            double leading = partition == null ? 0 : partition.leading;
            if (min[lane] == Double.MAX_VALUE) {
                // an empty lane still takes its minimum size
                if (partition != null && end != -Double.MAX_VALUE) {
                    // Example: after a lane ending at 40 with trailing 0, with nodeSpacing 30 and
                    // an empty lane of leading 5 and size 60, end becomes 40 + 30 + 5 + 60 = 135.
                    // An empty lane before any filled one reserves nothing.
                    end += previousTrailing + nodeSpacing + leading + Math.max(partition.size, 0);
                    previousTrailing = partition.trailing;
                }
                shift[lane] = s;
                continue;
            }
            if (end != -Double.MAX_VALUE) {
                // Example: the vertices without a lane span 0 to 40 in slot 0; lane 1 has leading
                // 5 and spans 20 to 60; nodeSpacing is 30. Then wanted is 40 + 30 + 5 = 75, and
                // lane 1 shifts by 55.
                double wanted = end + previousTrailing + nodeSpacing + leading;
                if (min[lane] + s < wanted) {
                    s += wanted - (min[lane] + s);
                }
            }
            shift[lane] = s;
            double size = partition == null ? 0 : partition.size;
            // Continuing the example: with size 0, end becomes 60 + 55 = 115, and the next lane
            // starts behind it plus lane 1's trailing padding.
            end = Math.max(max[lane], min[lane] + size) + s;
            previousTrailing = partition == null ? 0 : partition.trailing;
        }
        return shift;
    }

    private double barycenter(int[] a, int[] b, double[] key, double fallback) {
        double sum = 0;
        int count = 0;
        for (int w : a) {
            if (!fresh[w]) {
                sum += key[w];
                count++;
            }
        }
        for (int w : b) {
            if (!fresh[w]) {
                sum += key[w];
                count++;
            }
        }
        // Example: neighbour keys 10 and 50 give 30. When every neighbour is fresh or there are
        // none, the vertex keeps its own key.
        return count == 0 ? fallback : sum / count;
    }

    private void sortLayer(int[] layer, final double[] key) {
        Integer[] boxed = new Integer[layer.length];
        for (int i = 0; i < layer.length; i++) {
            boxed[i] = layer[i];
        }
        // Arrays.sort on objects is stable, so vertices with equal lane and key keep their current
        // order.
        Arrays.sort(boxed, (a, b) -> laneOf[a] != laneOf[b] ? Integer.compare(laneOf[a], laneOf[b]) : Double.compare(key[a], key[b]));
        for (int i = 0; i < layer.length; i++) {
            layer[i] = boxed[i];
            position[layer[i]] = i;
        }
    }

    private int[][] copyLayers() {
        int[][] copy = new int[layers.length][];
        for (int i = 0; i < layers.length; i++) {
            // Deep copies are needed because the sequencer writes its order into the layer arrays
            // in place.
            copy[i] = layers[i].clone();
        }
        return copy;
    }

    /**
     * Counts the pairs of segments between neighbouring layers that cross.
     */
    final int crossings() {
        // Counts only between neighbouring layers, which covers every segment because each chain
        // step spans one layer.
        int total = 0;
        for (int l = 0; l + 1 < layers.length; l++) {
            List<int[]> segments = new ArrayList<int[]>();
            for (int v : layers[l]) {
                for (int w : down[v]) {
                    segments.add(new int[] {position[v], position[w]});
                }
            }
            for (int i = 0; i < segments.size(); i++) {
                int[] a = segments.get(i);
                for (int j = i + 1; j < segments.size(); j++) {
                    int[] b = segments.get(j);
                    // Example: segments (0,1) and (1,0) cross; (0,1) and (0,0) share an end and do
                    // not.
                    if ((a[0] < b[0] && a[1] > b[1]) || (a[0] > b[0] && a[1] < b[1])) {
                        total++;
                    }
                }
            }
        }
        return total;
    }

    private double gap(int a, int b) {
        boolean pointA = a >= nodes.length;
        boolean pointB = b >= nodes.length;
        double space = pointA && pointB ? edgeDistance : nodeSpacing;
        // Example: a 40-wide node next to a point is 20 + 30 + 0 = 50 away with the default
        // nodeSpacing; two points are 15 apart.
        return extent[a] / 2 + space + extent[b] / 2;
    }

    /**
     * Packs each layer with the minimum distances, then moves the vertices towards the mean
     * centre of their neighbours in rounds that alternate between the layers above and below. Each
     * round ends with a pass from the left that restores the minimum distances.
     */
    private void placeNodes() {
        along = new double[vertexCount];
        for (int[] layer : layers) {
            double x = 0;
            for (int i = 0; i < layer.length; i++) {
                if (i > 0) {
                    // Example: nodes 40 and 60 wide are packed at centres 0 and 20 + 30 + 30 = 80.
                    x += gap(layer[i - 1], layer[i]);
                }
                along[layer[i]] = x;
            }
        }
        // Eight rounds alternate four downward sweeps, each aligning to the layer above, with four
        // upward sweeps; the last round is upward.
        for (int round = 0; round < 8; round++) {
            boolean downward = (round & 1) == 0;
            if (downward) {
                for (int l = 1; l < layers.length; l++) {
                    alignLayer(layers[l], true);
                }
            } else {
                for (int l = layers.length - 2; l >= 0; l--) {
                    alignLayer(layers[l], false);
                }
            }
        }
        // Lanes are separated after the alignment, so the rounds cannot pull bands back into each
        // other.
        separateLanes();
        // Everything is then shifted so that the smallest left side lies at 0.
        double min = Double.MAX_VALUE;
        for (int v = 0; v < vertexCount; v++) {
            min = Math.min(min, along[v] - extent[v] / 2);
        }
        for (int v = 0; v < vertexCount; v++) {
            along[v] -= min;
        }
    }

    private void alignLayer(int[] layer, boolean downward) {
        int k = layer.length;
        if (k == 0) {
            return;
        }
        double[] wanted = new double[k];
        for (int i = 0; i < k; i++) {
            int v = layer[i];
            int[] fixed = downward ? up[v] : down[v];
            // A vertex with no neighbours on the fixed side wants its current centre.
            if (fixed.length == 0) {
                wanted[i] = along[v];
            } else {
                double sum = 0;
                for (int w : fixed) {
                    sum += along[w];
                }
                wanted[i] = sum / fixed.length;
            }
        }
        // the smallest and largest centres that respect the distances to the left and right
        double[] left = new double[k];
        double[] right = new double[k];
        for (int i = 0; i < k; i++) {
            // left[i] is the smallest centre that keeps the gaps to the vertices before it, given
            // their wishes; right[i] below is the largest centre that keeps the gaps to the
            // vertices after it.
            left[i] = i == 0 ? wanted[i] : Math.max(wanted[i], left[i - 1] + gap(layer[i - 1], layer[i]));
        }
        for (int i = k - 1; i >= 0; i--) {
            right[i] = i == k - 1 ? wanted[i] : Math.min(wanted[i], right[i + 1] - gap(layer[i], layer[i + 1]));
        }
        for (int i = 0; i < k; i++) {
            // Example: two vertices 50 apart that both want 100 get left 100 and 150, right 50 and
            // 100. They land at 75 and 125, centred on their wish.
            double x = (left[i] + right[i]) / 2;
            if (i > 0) {
                // The forward check restores the minimum gap where the midpoint would place a
                // vertex too close to the one already placed before it.
                x = Math.max(x, along[layer[i - 1]] + gap(layer[i - 1], layer[i]));
            }
            along[layer[i]] = x;
        }
    }

    /**
     * Writes the node positions and the edge paths. Each layer is as thick as its thickest node;
     * nodes are centred in their layer, or placed by the spacing of getLabelSettings once it is
     * asked for.
     */
    private void writeLayout() {
        double[] layerStart = new double[layers.length];
        double[] layerDepth = new double[layers.length];
        for (int v = 0; v < nodes.length; v++) {
            // Points have depth 0 and are skipped, so a layer of points alone has depth 0.
            layerDepth[layerOf[v]] = Math.max(layerDepth[layerOf[v]], depth[v]);
        }
        double minFirst = edgeSettings.minFirstSegment;
        double minLast = edgeSettings.minLastSegment;
        boolean orthogonal = this.orthogonal;
        if (edgeOptions != null) {
            minFirst = Math.max(minFirst, edgeOptions.nodeSpacing);
            minLast = Math.max(minLast, edgeOptions.layerSpacing);
            orthogonal |= edgeOptions.compact;
        }
        // the layers also leave room for the insets of the groups around them
        double distance = Math.max(layerDistance, minFirst + minLast) + groupDepth[0] + groupDepth[1];
        // the gap behind each layer; the per-edge settings (EdgeSpacing or LayoutOptions) widen it
        double[] space = new double[layers.length];
        // Example: layerDistance 20, minimum segments 15 and 15, and group insets 10 and 5 in flow
        // direction give max(20, 30) + 10 + 5 = 45 behind every layer.
        Arrays.fill(space, distance);
        PropertyReader perEdge = g.getProperty(LayoutDataKeys.EDGE_DESCRIPTOR_KEY);
        for (int e = 0; perEdge != null && e < edges.length; e++) {
            Object d = perEdge.getValue(edges[e]);
            int span = chains[e].length - 1;
            if (span < 1 || !(d instanceof EdgeSpacing || d instanceof LayoutOptions)) {
                continue;
            }
            boolean box = d instanceof LayoutOptions;
            double first = box ? ((LayoutOptions) d).nodeSpacing : ((EdgeSpacing) d).minimumFirstSegment;
            double last = box ? ((LayoutOptions) d).layerSpacing : ((EdgeSpacing) d).minimumLastSegment;
            double length = box ? ((LayoutOptions) d).edgeSpacing : ((EdgeSpacing) d).minimumLength;
            int top = layerOf[chains[e][0]];
            boolean fromTop = chains[e][0] == src[e];
            // Example: a span-1 edge with first 20 and last 30 needs a gap of at least 50. For a
            // longer edge whose source is the lower end, the upper gap needs last and the lower
            // gap first.
            space[top] = Math.max(space[top], (fromTop ? first : last) + (span == 1 ? (fromTop ? last : first) : 0));
            space[top + span - 1] = Math.max(space[top + span - 1], fromTop ? last : first);
            for (int l = top; l < top + span; l++) {
                // Example: a minimum length of 120 over a span of 3 makes each of the three gaps
                // at least 40.
                space[l] = Math.max(space[l], length / span);
            }
        }
        double flow = 0;
        for (int l = 0; l < layers.length; l++) {
            layerStart[l] = flow;
            flow += layerDepth[l] + space[l];
        }
        // Example: layers 30 and 50 deep with gaps of 20 start at 0 and 50, and total is 100; the
        // gap behind the last layer is dropped.
        double total = flow - space[layers.length - 1];
        boolean flip = direction == DIRECTION_BOTTOM_UP || direction == DIRECTION_RIGHT_LEFT;
        double[] centre = new double[vertexCount];
        for (int v = 0; v < vertexCount; v++) {
            double c = layerStart[layerOf[v]] + layerDepth[layerOf[v]] / 2;
            // Example: a node 30 deep in a layer 50 deep that starts at 100 gets centre 115 with
            // spacing 0, 125 with 0.5 and 135 with 1.
            if (nodeOptions != null && v < nodes.length) {
                // the node's place within the thickness of its layer
                c = layerStart[layerOf[v]] + nodeOptions.spacing * (layerDepth[layerOf[v]] - depth[v]) + depth[v] / 2;
            }
            // Bottom-up and right-left mirror the flow coordinate: with total 100, a centre at 15
            // moves to 85.
            centre[v] = flip ? total - c : c;
        }
        for (int v = 0; v < nodes.length; v++) {
            if (vertical()) {
                g.setCenter(nodes[v], along[v], centre[v]);
            } else {
                g.setCenter(nodes[v], centre[v], along[v]);
            }
        }
        for (int e = 0; e < edges.length; e++) {
            BendList path = g.getEdgeLayout(edges[e]);
            // Earlier bends are dropped and both ends reset before the new path is written.
            path.clear();
            path.setSource(Point.ORIGIN);
            path.setTarget(Point.ORIGIN);
            int[] chain = chains[e];
            if (chain.length < 2) {
                // Example: a 40-wide source at 0 and a 60-wide target at 100 on one layer, in
                // vertical flow, get ends at (20, 0) and (-30, 0). A self-loop keeps both ends at
                // the origin.
                if (src[e] != tgt[e]) {
                    // an edge within one layer joins the sides of its ends that face each other along the layer
                    double side = along[tgt[e]] > along[src[e]] ? 0.5 : -0.5;
                    path.setSource(vertical() ? new Point(side * extent[src[e]], 0) : new Point(0, side * extent[src[e]]));
                    path.setTarget(vertical() ? new Point(-side * extent[tgt[e]], 0) : new Point(0, -side * extent[tgt[e]]));
                }
                continue;
            }
            // points from the upper end to the lower end
            List<double[]> points = new ArrayList<double[]>();
            int first = chain[0];
            int last = chain[chain.length - 1];
            double gapUp = flip ? -1 : 1;
            // The upper end leaves from its side facing the next layer and the lower end enters
            // from its side facing the previous one; gapUp -1 picks the opposite sides when
            // flipped.
            double startFlow = centre[first] + gapUp * depth[first] / 2;
            double endFlow = centre[last] - gapUp * depth[last] / 2;
            if (orthogonal) {
                double prevAlong = along[first];
                for (int k = 1; k < chain.length; k++) {
                    int w = chain[k];
                    double layerTop = flip ? total - layerStart[layerOf[w]] : layerStart[layerOf[w]];
                    // Bends sit in the middle of the gap above w's layer. Example: top-down, a
                    // layer starting at 50 after a gap of 20 puts them at 40.
                    double mid = layerTop - gapUp * space[layerOf[w] - 1] / 2;
                    // Two bends form each jog along the layer; a straight run adds none.
                    if (Math.abs(along[w] - prevAlong) > 1e-6) {
                        points.add(new double[] {prevAlong, mid});
                        points.add(new double[] {along[w], mid});
                    }
                    prevAlong = along[w];
                }
            } else {
                for (int k = 1; k < chain.length - 1; k++) {
                    points.add(new double[] {along[chain[k]], centre[chain[k]]});
                }
            }
            boolean fromSource = chain[0] == src[e];
            if (!fromSource) {
                // Chains run from the upper end down, so an edge whose source is the lower end
                // gets its bends reversed to run from source to target.
                java.util.Collections.reverse(points);
            }
            for (double[] p : points) {
                if (vertical()) {
                    path.addPoint(p[0], p[1]);
                } else {
                    path.addPoint(p[1], p[0]);
                }
            }
            // ends on the node sides that face each other
            double s = (fromSource ? startFlow : endFlow) - centre[src[e]];
            // The ends are offsets from the node centres in flow direction. Example: top-down, a
            // source centred at 15 and 30 deep gets s = 15 (its lower side); a target centred at
            // 75 and 50 deep gets t = -25 (its upper side).
            double t = (fromSource ? endFlow : startFlow) - centre[tgt[e]];
            if (vertical()) {
                path.setSource(new Point(0, s));
                path.setTarget(new Point(0, t));
            } else {
                path.setSource(new Point(s, 0));
                path.setTarget(new Point(t, 0));
            }
        }
    }
}
