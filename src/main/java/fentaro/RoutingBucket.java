package fentaro;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Edges of one group that are routed through the same segment node.
 *
 *   members      - original edges of the group
 *   pending      - edges whose other end is still to be joined to the chain
 *   segmentNode  - the shared node the edges pass through
 *   startEdge    - edge leaving this bucket's node towards the next bucket
 *   endEdge      - edge entering this bucket's node from the previous bucket
 *   prevBucket / nextBucket - neighbouring buckets of the same group
 *   attachments  - per original edge, the edge attached to the segment node
 */
final class RoutingBucket {
    public LinkedNodeList members = new LinkedNodeList();
    /**
     * Set to null once the edges pass to the next bucket of the chain. From then on, only that
     * bucket holds them.
     */
    public Set pending = new HashSet<>();
    public Node2 segmentNode;
    public Edge startEdge;
    public Edge endEdge;
    public RoutingBucket prevBucket;
    public RoutingBucket nextBucket;
    public Object key;
    /**
     * Keys are original edges. Values are the segment edges made for them at this bucket's node.
     */
    public Map attachments = new HashMap<>();

    public RoutingBucket(Object typeKey) {
        this.key = typeKey;
    }
}
