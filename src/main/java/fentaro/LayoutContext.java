/*
 * Settings are public fields read by apply, which copies the graph's providers into properties,
 * configures an OrganicLayouter and a ForceConfig from them, adds two initial stages and runs the
 * layouter, after which finish clears properties again. properties and layerProperty are per-run
 * state: prepare resets both, finish only properties.
 */
package fentaro;

import java.util.HashMap;

/**
 * Settings and per-run state of an organic layout: preferred edge length (spacing), smallest
 * distance between nodes (minimumSpacing), damping, compactness (padding), whether to start from
 * the current positions and whether to vary the random start. Nodes the graph's PINNED_NODE_KEY
 * marks keep their place; where FIXED_NODE_KEY is given, only the nodes it marks move.
 */
public final class LayoutContext {
    public static final Object FIXED_NODE_KEY = "LayoutContext.MOVABLE_NODE_KEY";
    public static final Object PINNED_NODE_KEY = "LayoutContext.PINNED_NODE_KEY";

    public double spacing;
    public double minimumSpacing;
    public double damping;
    public double padding;
    public double clusterRatio;
    public boolean keepPositions;
    public boolean randomize;
    /** The graph's data providers for the current run, by key. */
    final HashMap<Object, PropertyReader> properties;
    /** Layer of each node, where the caller works by layers. */
    PropertyReader layerProperty;

    public LayoutContext() {
        this.properties = new HashMap<Object, PropertyReader>();
        this.spacing = 50;
        this.minimumSpacing = 50;
        this.damping = 0.01;
        this.padding = 0;
        this.clusterRatio = 0.5;
    }

    /** Starts a new run: forgets the data of the last one. */
    public final void prepare() {
        this.properties.clear();
        this.layerProperty = null;
    }

    final boolean isPinnedNode(final Node2 node, final PropertyReader pinned, final LayoutGraph graph) {
        // A node counts as pinned only if it belongs to the given graph and the reader answers
        // true; a null reader pins nothing.
        return pinned != null && node.graph == graph && pinned.getBoolean(node);
    }

    final boolean isFixedNode(final Node2 node, final PropertyReader pinned) {
        // Unlike isPinnedNode, no graph check is made.
        return pinned != null && pinned.getBoolean(node);
    }

    /** Lays out the graph organically with these settings. */
    public final void apply(final LayoutGraph graph) {
        final Object[] keys = graph.getDataProviderKeys();
        for (int i = 0; i < keys.length; i++) {
            // Snapshot of every provider by key, taken before the layouter runs and cleared by
            // finish.
            this.properties.put(keys[i], graph.getDataProvider(keys[i]));
        }
        final OrganicLayouter layouter = new OrganicLayouter(!this.randomize);
        layouter.minimumDistance = this.spacing;
        // maximumDistance is never below 1: minimumSpacing 0 gives 1.
        layouter.maximumDistance = Math.max(this.minimumSpacing, 1);
        layouter.incremental = this.keepPositions;
        final ForceConfig forces = new ForceConfig();
        forces.dampingForce.strength = this.damping;
        // padding becomes the gravity strength.
        forces.setGravityStrength(this.padding);
        layouter.addLayoutStage(forces);
        final MovableNodeFilter fixed = new MovableNodeFilter(this, graph);
        layouter.addInitialStage(new FixedNodeWeightSetter(this));
        // Before the layout starts, every node the filter accepts gets originX 1 in its vertex
        // data.
        layouter.addInitialStage((context, state) -> {
            for (NodeCursor nc = state.graph.nodes(); nc.hasCurrent(); nc.advance()) {
                if (fixed.test(nc.current())) {
                    state.getVertexData(nc.current()).originX = 1;
                }
            }
        });
        layouter.layout(graph);
        this.finish(graph);
    }

    /** Ends the run on the graph. */
    final void finish(final LayoutGraph graph) {
        this.properties.clear();
    }
}
