/*
 * Runs the wrapped stage through applyCore with the GraphRemover's nodes and edges pruned and,
 * when a provider was given, four node maps published under the grouping keys. apply snapshots the
 * remover's nodes before pruning, then publishes the maps, runs applyCore, passes the snapshot to
 * removeNodeList and removes all four keys. The order matters: the snapshot must be taken before
 * pruneNodesAndEdges, and the keys are present only while applyCore runs.
 */
package fentaro;

final class FamilyPortAssigner extends AbstractDelegatingFilter {
	
	final GraphRemover context;
	final PropertyReader provider;
	
	final NodeMap leftMap;
	final NodeMap rightMap;
	final NodeMap topMap;
	final NodeMap bottomMap;

	FamilyPortAssigner(GenealogyLayouter owner, Filter filter, GraphRemover context,
			PropertyReader provider, NodeMap leftMap, NodeMap rightMap, NodeMap topMap, NodeMap bottomMap) {
		super( filter );
		this.owner = owner;
		this.context = context;
		this.provider = provider;
		this.leftMap = leftMap;
		this.rightMap = rightMap;
		this.topMap = topMap;
		this.bottomMap = bottomMap;
	}

	@Override
	public final boolean accept( LayoutGraph graph ) {
		return true;
	}

	@Override
	public final void apply( LayoutGraph graph ) {
		// The list is built before pruning so that the same nodes can be handed to removeNodeList
		// after the wrapped stage.
		NodeList list = new NodeList(context.nodeIterator());
		context.pruneNodesAndEdges();
		if (provider != null) {
			graph.setValue(GroupingKeys.GROUP_KEY, leftMap);
			graph.setValue(GroupingKeys.PARENT_NODE_ID_KEY, rightMap);
			graph.setValue(GroupingKeys.NODE_ID_KEY, topMap);
			graph.setValue(GroupingKeys.GROUP_NODE_INSETS_KEY, bottomMap);
		}
		applyCore(graph);
		context.removeNodeList(list);
		// These keys are removed even when provider was null and nothing was set here, so none of
		// them stays on the graph after this call.
		graph.removeValue(GroupingKeys.GROUP_KEY);
		graph.removeValue(GroupingKeys.PARENT_NODE_ID_KEY);
		graph.removeValue(GroupingKeys.NODE_ID_KEY);
		graph.removeValue(GroupingKeys.GROUP_NODE_INSETS_KEY);
	}

	final GenealogyLayouter owner;

}
