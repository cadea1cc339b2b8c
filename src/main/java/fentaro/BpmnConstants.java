/*
 * Property reader that looks up node values in a NodeMap and accepts edges in place of nodes. An
 * edge key is mapped to its source or target node, chosen once by the constructor flag, and every
 * typed getter then reads that node's entry. All the public key constants hold the same string, so
 * any of them names the same map.
 */
package fentaro;

/**
 * The per-node kind the renderers write (applyIntValue) into the map under NODE_TYPE_KEY, read
 * per edge: for an edge the value of its source node (source true) or of its target node (source
 * false), for a node its own value.
 */
public final class BpmnConstants implements PropertyReader {

    public static final String NODE_TYPE_KEY = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_PORT_CONSTRAINTS_DPKEY";
    public static final String KEY = NODE_TYPE_KEY;
    public static final String FLAG_KEY = NODE_TYPE_KEY;
    public static final String DEFAULT_VALUE = NODE_TYPE_KEY;
    public static final String NODE_TYPE_DPKEY = NODE_TYPE_KEY;

    private final NodeMap values;
    private final boolean source;

    public BpmnConstants(NodeMap values, boolean source) {
        this.values = values;
        this.source = source;
    }

    private Object nodeOf(Object key) {
        if (key instanceof Edge) {
            // Any key other than an Edge is passed through unchanged, so a node key reads its own
            // value.
            return source ? ((Edge) key).source : ((Edge) key).target;
        }
        return key;
    }

    @Override
    public Object getValue(Object key) {
        // The typed getters differ only in the NodeMap method they call; all of them resolve the
        // key through nodeOf first.
        return values.getObject(nodeOf(key));
    }

    @Override
    public int getInt(Object key) {
        return values.getInt(nodeOf(key));
    }

    @Override
    public double getDouble(Object key) {
        return values.getDouble(nodeOf(key));
    }

    @Override
    public boolean getBoolean(Object key) {
        return values.getBoolean(nodeOf(key));
    }
}
