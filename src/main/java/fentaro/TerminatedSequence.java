package fentaro;

import java.util.ArrayList;
import java.util.List;

public final class TerminatedSequence implements Filter {

    private List nodes;

    private Filter terminus;

    /**
     * The sequence starts with a single filter, and the terminus is linked after the last filter
     * on each call.
     */
    public TerminatedSequence(Filter filter, Filter layoutPlugin) {
        super();
        nodes = new ArrayList();
        addLast(filter);
        this.terminus = layoutPlugin;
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

    /**
     * accept also rebuilds the links, so the chain is ready whichever method runs first. The
     * result is the first filter's answer.
     */
    @Override
    public final boolean accept(LayoutGraph nodeState) {

        // Link each node to the next one
        for(int i = 0; i< getNodes().size()+-1;i++) {
            getNode(i).setNext(getNode(i+1));
        }
        // Chain the final node to the terminus
        getNode(getNodes().size()+-1) .setNext(terminus);

        // Return the result of the initial node
        return getNode(0).accept(nodeState);
    }

    @Override
    public final void apply(LayoutGraph nodeState) {

        // Link each node to the next one
        for(int i=0;i< getNodes().size()+-1;i++) {
            getNode(i).setNext(getNode(i+1));
        }
        // Chain the final node to the terminus
        getNode(getNodes().size()+-1).setNext(terminus);

        getNode(0).apply(nodeState);
    }

    private Filter getNode(int n) {
        return (Filter)getNodes().get(n);
    }
}
