/*
 * Provides the map key and the marker values for helper nodes; an instance carries no state and
 * prints as LayerKey.
 */
package fentaro;

/**
 * Marks the helper nodes of the BPMN layouters in the node map registered under KEY. Ordinary
 * nodes keep the map's default 0. PLAIN_LAYER nodes are 1x1 edge end nodes that belong to the pool
 * of the node they are tied to; SPECIAL_LAYER nodes stand in for a node of type 12 and are laid
 * out next to that node. An instance serves as the layer data key of the hierarchic settings.
 */
public final class LayerKey {

    public static final Object KEY = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.LAYER_KEY_DPKEY";
    /**
     * The same object as KEY, so either name finds the same map.
     */
    public static final Object DPKEY = KEY;

    public static final int PLAIN_LAYER = 1;
    public static final int SPECIAL_LAYER = 2;

    /** Edge end nodes, clamped into the pool of their node. */
    public static final int NODE = PLAIN_LAYER;
    /** Stand-in nodes, which find their siblings under the same parent. */
    public static final int MARKER = SPECIAL_LAYER;

    public LayerKey() {
    }

    @Override
    public String toString() {
        return "LayerKey";
    }
}
