package fentaro;

import java.util.ArrayList;
import java.util.List;

public final class SequenceNode extends AbstractDelegatingFilter {

    /**
     * This builds a two-step sequence: first runs before next.
     */
    private SequenceNode(Filter first, Filter next) {
        this();
        addFirst(first);
        addLast(next);
    }

    private List nodes;

    public SequenceNode() {
        super();
        this.nodes = new ArrayList();
    }

    private void addFirst(Filter filter) {
        getNodes().add(0, filter);
    }

    private List getNodes() {
        return nodes;
    }

    private void addLast(Filter filter) {
        getNodes().add(filter);
    }

    @Override
    public final boolean accept(LayoutGraph nodeState) {
        return true;
    }

    /**
     * The links are rebuilt on every apply, so the last filter always leads to getFilter(). Only
     * the first filter is applied directly.
     */
    @Override
    public final void apply(LayoutGraph nodeState) {

        // An empty sequence hands the graph straight to this node's successor
        if (getNodes().isEmpty()) {
            applyCore(nodeState);
            return;
        }

        // Link each node to the next one, the last one to this node's successor
        for(int i=0;i< getNodes().size()+-1;i++) {
            getNode(i).setNext(getNode(i+1));
        }
        getNode(getNodes().size()+-1).setNext(getFilter());

        getNode(0).apply(nodeState);
    }

    private Filter getNode(int n) {
        return (Filter)getNodes().get(n);
    }
}
