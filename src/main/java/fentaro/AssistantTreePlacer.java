/*
 * Places a subtree whose root may have children marked as assistants through the assistantKey data
 * provider. The placement itself is delegated to a SimpleBendSpec, which shares this placer's
 * spacing and per-node configuration. placeSubtree records the orientations, weights and graph,
 * finds the first out edge whose target is not an assistant, reinserts it with changeEdge and then
 * delegates. For a node with children, createLayoutResult returns an AssistantPlacement, which
 * uses the package-visible edgeRouter to route edges through a temporary helper node. getDirection
 * and createBox throw an IllegalStateException.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Places the assistant nodes of a tree.
 */
public final class AssistantTreePlacer
    extends AbstractTreeLayout {

    /**
     * data provider key that marks assistant nodes
     */
    public static final Object assistantKey = "y.layout.tree.AssistantPlacer.ASSISTANT_DPKEY";

    /**
     * Creates a new instance of AssistantTreePlacer.
     */
    public AssistantTreePlacer() {
        this(LayoutOption.DEFAULT);
    }

    private AssistantTreePlacer(LayoutOption layoutOption) {
        super(layoutOption);

        this.assistantLayouter = new SimpleBendSpec(layoutOption);
        // The router spaces with the primary spacer and, once the secondary spacer is enabled
        // below, also with the secondary one.
        this.edgeRouter = new SpacedArrangeable(layoutOption, Spacer.PRIMARY);
        ((SpacedArrangeable)this.edgeRouter).secondarySpacerEnabled = true;
        ((SpacedArrangeable)this.edgeRouter).secondarySpacer = Spacer.SECONDARY;
    }

    /**
     * not used
     */
    @Override
    protected byte getDirection() {
        throw new IllegalStateException("Should not be called");
    }

    @Override
    public void configureNode(Node2 node, PropertyMap sink) {
        this.assistantLayouter.configureNode(node, sink);
    }

    private SubtreeShape getNodeInfo(Node2 node) {
        return (SubtreeShape)this.orientations.get(node);
    }

    /**
     * Returns a LayoutResult for the given node, or null if the node has no children.
     */
    @Override
    public LayoutResult createLayoutResult(LayoutContext2 context, LayoutGraph layoutGraph, Node2 assistant) {
        // AssistantPlacement moves the node's outgoing edges onto a helper node, so a childless
        // node gets no layout result.
        if(assistant.outDegree == 0) {
            //no children
            return null;
        } else {

            return new AssistantPlacement(this, layoutGraph, assistant);
        }
    }

    @Override
    public void setSpacing(double value) {
        // Forwarding keeps the delegate's spacing equal to this placer's spacing, because the
        // delegate does the actual placement.
        super.setSpacing(value);
        this.assistantLayouter.setSpacing(value);
    }

    @Override
    public SubtreeShape placeSubtree(PropertyReader orientations, PropertyReader weights, LayoutGraph layoutGraph, Node2 parent, byte direction) {

        //no children
        if(parent.outDegree == 0) {
            // A leaf returns its stored shape before any field is assigned, so the fields keep
            // their earlier values.
            return (SubtreeShape)orientations.get(parent);
        }

        this.orientations = orientations;
        this.weights = weights;
        this.graph = layoutGraph;

        this.workList = new ArrayList();

        // If every child is an assistant, this throws, and placeSubtree fails with an
        // IllegalStateException.
        Edge aedge = findNonAssistantEdge(layoutGraph, parent);

        //reinsert the first non-assistant edge
        layoutGraph.changeEdge(aedge, aedge.source, aedge.source.lastOutEdge(), 0, aedge.target, null, 1);
        // Moving this edge before delegating changes where the first non-assistant child sits in
        // the source's out-edge order, which the delegate then sees.
        return this.assistantLayouter.placeSubtree(orientations, weights, layoutGraph, parent, direction);

    }

    private static Edge findNonAssistantEdge(LayoutGraph layoutGraph, Node2 root) {
        PropertyReader assistants = layoutGraph.getDataProvider(assistantKey);

        for(Edge aedge = root.firstOut; aedge != null; aedge = aedge.nextOut) {
            // Without a registered data provider, no target counts as an assistant, so the first
            // out edge is returned.
            if(assistants != null && assistants.getBoolean(aedge.target)) {
                continue;
            } else {
                return aedge;
            }
        }

        throw new IllegalStateException("No edge found that is *not* an assistant");
    }

    /**
     * not used
     */
    @Override
    protected Box createBox(Node2 parent, byte direction) {
        throw new IllegalStateException("Should not be called");
    }

    /**
     * Package-visible, because AssistantPlacement reads it to set the router for its helper node.
     */
    Arrangeable edgeRouter;

    //override default edge-router
    private void setEdgeRouter(Arrangeable edgeRouter) {
        this.edgeRouter = edgeRouter;
    }

    private Arrangeable getEdgeRouter() {
        return this.edgeRouter;
    }

    private SimpleBendSpec assistantLayouter;

    /**
     * not used
     */
    @Override
    public Comparator createComparator() {
        return null;
    }
}
