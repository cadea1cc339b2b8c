/*
 * Decides which labels and arcs a layout step may handle, from per-node and per-edge properties of
 * the graph. A label passes when its node's type is an activity or 2, and an arc passes when its
 * edge's type is not 0. While the owner's sphereOfAction is not 0, the element must also be
 * flagged true in the matching sphere map. Any other object is rejected.
 */
package fentaro;

public
final
class BpmnElementFilter extends BooleanPredicate
{
    private LayoutGraph graph;
    private PropertyReader nodeTypes;
    private PropertyReader sphereNodes;
    private PropertyReader edgeTypes;
    private PropertyReader sphereEdges;
    /**
     * Read on every call, so a change to the owner's sphereOfAction takes effect on the next
     * accept without building a new filter.
     */
    final BpmnLayouter owner;

    @Override
    public final
    boolean accept(
            Object obj) {
        Node2 node;
        if (obj instanceof Label2) {

            node = this.graph.nodeOf((Label2)obj);
            // A missing type map rejects every label; a missing sphere map rejects them only while
            // a sphere mode is set.
            if (this.nodeTypes != null && (BpmnTypes.isActivity(this.nodeTypes.getInt(node)) || this.nodeTypes.getInt(node) == 2) && (this.owner.sphereOfAction == 0 || this.sphereNodes != null && this.sphereNodes.getBoolean(node))) {
                return true;
            }
            return false;
        }
        if (obj instanceof Arc) {
            Edge edge = this.graph.edgeOf((Arc)obj);
            // An edge type of 0, the value an unset edge gives in BpmnLayouter.getEdgeType, never
            // passes.
            if (this.edgeTypes != null && this.edgeTypes.getInt(edge) != 0 && (this.owner.sphereOfAction == 0 || this.sphereEdges != null && this.sphereEdges.getBoolean(edge))) {
                return true;
            }
            return false;
        }
        return false;
    }

    private
    BpmnElementFilter(
            BpmnLayouter bpmnLayouter,
            LayoutGraph g,
            PropertyReader nodeTypeRef,
            PropertyReader nodeAreaRef,
            PropertyReader edgeTypeRef,
            PropertyReader edgeAreaRef) {
        super();
        this.owner = bpmnLayouter;
        this.graph = g;
        this.nodeTypes = nodeTypeRef;
        this.sphereNodes = nodeAreaRef;
        this.edgeTypes = edgeTypeRef;
        this.sphereEdges = edgeAreaRef;
    }
}
