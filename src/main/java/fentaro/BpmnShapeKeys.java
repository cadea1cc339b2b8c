/*
 * Holds the layout key for node shape codes; it is BpmnConstants.KEY, so it names the same entry
 * as the node type key.
 */
package fentaro;

/**
 * Layout key under which the node renderers store a node's shape code (1 round, 2 diamond) for
 * the BPMN layouter; it is the node constants map BpmnLayouterBase registers.
 */
public final class BpmnShapeKeys {
    public static final String NODE_SHAPE_DPKEY = BpmnConstants.KEY;

    private BpmnShapeKeys() {
    }
}
