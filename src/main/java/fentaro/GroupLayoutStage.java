/*
 * Fits each group node around its members after the layout, in two passes. The first pass
 * collects, per group, the bounding box of every node that the GROUP_KEY map points at that group.
 * The second pass resizes and moves the group to that box plus padding. Groups with no member in
 * the graph, and graphs without the map, keep their layout.
 */
package fentaro;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Post-stage of the BPMN layout: fits every group node (the node map
 * "BpmnElementPlacerStage_BPMN_GROUP" ties members to their group) around its members, with a
 * padding on all sides. The orientation (0 top-down, 1 left-right) puts the larger padding on the
 * side the group label sits: the top for left-right flow, the left for top-down flow.
 */
public final class GroupLayoutStage {

    static final Object GROUP_KEY = "BpmnElementPlacerStage_BPMN_GROUP";
    private static final double PADDING = 10.0;
    private static final double LABEL_PADDING = 20.0;

    private final byte orientation;

    public GroupLayoutStage(byte orientation) {
        this.orientation = orientation;
    }

    public final void apply(LayoutGraph graph) {
        PropertyReader groups = graph.getProperty(GROUP_KEY);
        if (groups == null) {
            return;
        }
        // Insertion order means groups are resized in the order their first member appears in the
        // node array.
        Map<Node2, double[]> boxes = new LinkedHashMap<Node2, double[]>();
        for (Node2 node : graph.getNodeArray()) {
            Object group = groups.getValue(node);
            // Skips values that are not nodes, nodes naming themselves, and groups that lie
            // outside this graph.
            if (!(group instanceof Node2) || group == node || !graph.contains((Node2) group)) {
                continue;
            }
            Bounds4 b = graph.getNodeLayout(node);
            double[] box = boxes.get(group);
            if (box == null) {
                // The box is kept as minX, minY, maxX, maxY and grows with each further member.
                boxes.put((Node2) group, new double[] {b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight()});
            } else {
                box[0] = Math.min(box[0], b.getX());
                box[1] = Math.min(box[1], b.getY());
                box[2] = Math.max(box[2], b.getX() + b.getWidth());
                box[3] = Math.max(box[3], b.getY() + b.getHeight());
            }
        }
        for (Map.Entry<Node2, double[]> entry : boxes.entrySet()) {
            double[] box = entry.getValue();
            // Example: top-down (0) with members spanning x 100 to 200: left is 20 and right is
            // 10, so the group starts at x 80 and is 130 wide.
            double left = orientation == 0 ? LABEL_PADDING : PADDING;
            double top = orientation == 1 ? LABEL_PADDING : PADDING;
            Bounds4 b = graph.getNodeLayout(entry.getKey());
            b.setSize(box[2] - box[0] + left + PADDING, box[3] - box[1] + top + PADDING);
            b.setLocation(box[0] - left, box[1] - top);
        }
    }
}
