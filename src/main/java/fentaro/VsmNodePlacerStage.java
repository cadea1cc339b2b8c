/*
 * Assigns each node of a layout graph to a cell of a partition grid according to its type code
 * from the node-type map, and registers grouping data on the graph. doLayout creates node maps for
 * ids, parents and group flags and stores them under the grouping keys. It then reuses a stored
 * cell map and partition grid or creates them (a 5 by 3 grid by default) and walks the nodes once
 * to set cells, then again to give each node itself as its id. Group nodes get a 1x1 dummy node
 * whose parent entry is the group. releaseTemporaryData disposes the maps, removes their keys and
 * deletes the dummies.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

public final class VsmNodePlacerStage extends AbstractDelegatingFilter {

	/**
	 * Dummies made for group nodes; only releaseTemporaryData empties this list, so repeated
	 * doLayout calls keep adding to it.
	 */
	public List<Node2> dummyNodes = new ArrayList<Node2>();

	/**
	 * Gets a value indicating whether this algorithm can be called for the given graph.
	 * @return true
	 */
	@Override
	public final boolean canLayout(LayoutGraph graph) {
		return true;
	}
	
	public static final String nodeIndexKey = "VSMElementPlacerStage_VSM_NODE_INDEX";
	
	public NodeMap nodeCells;
	
	public NodeMap nodeIds;
	
	/**
	 * Maps each dummy node to the group node it was created for.
	 */
	public NodeMap parentNodes; //type node

	public NodeMap groupNodes;
	
	@Override
	public final void doLayout(LayoutGraph graph) {

		nodeIds = graph.createNodeMap();
		graph.setValue(GroupingKeys.NODE_ID_KEY, nodeIds);

		parentNodes = graph.createNodeMap();
		graph.setValue(GroupingKeys.PARENT_NODE_ID_KEY, parentNodes);

		NodeMap nodeTypes = (NodeMap) graph.getValue("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");

		// marks group nodes
		groupNodes = graph.createNodeMap();
		graph.setValue(GroupingKeys.GROUP_KEY, groupNodes);

		// An existing cell map is reused and its entry for each node is overwritten; a new map is
		// created and registered only when none is stored.
		nodeCells = (NodeMap) graph.getValue(AlignmentInfo.PARTITION_CELL_KEY);
		if (nodeCells == null) {
			nodeCells = graph.createNodeMap();
			graph.setValue(AlignmentInfo.PARTITION_CELL_KEY, nodeCells);
		}

		PropertyReader partitionGrid = graph.getValue(AlignmentInfo.PARTITION_GRID_KEY);
		// The stored reader is asked with a null key for the grid object.
		AlignmentInfo partition = partitionGrid == null ? null : (AlignmentInfo) partitionGrid.get(null);
		// Without a usable grid a default one with 5 columns and 3 rows is built; when no reader
		// existed at all, the new grid is wrapped and stored under the grid key.
		if (partition == null) {
			partition = new AlignmentInfo(5, 3);

			if (partitionGrid == null) {
				partitionGrid = CutSetUtils.wrapPartition(partition);
			}
			graph.setValue(AlignmentInfo.PARTITION_GRID_KEY, partitionGrid);
		}

		//source grid 0,1 
		PartitionCell artifact = partition.getCell(0, 1);

		// Start, end and artifact nodes all share cell (0,1); the other kinds use row 1 at columns
		// 1 (activity), 2 (gateway), 3 (event) and 4 (group).
		PartitionCell start = partition.getCell(0, 1);
		PartitionCell end = partition.getCell(0, 1);

		PartitionCell activity = partition.getCell(1, 1);

		PartitionCell gateway = partition.getCell(2, 1);

		PartitionCell event = partition.getCell(3, 1);

		PartitionCell group = partition.getCell(4, 1, 4, 1);

		NodeIterator nodeIt = graph.nodeList.nodes();

		while (nodeIt.hasNext()) {
			
			// Any type code without its own branch ends up in the gateway cell; TYPE_ZERO goes
			// there too but also prints a message.
			int idx = nodeTypes.getInt(nodeIt.current());
			if (idx == VsmNodeTypes.TYPE_ZERO) {
				nodeCells.set(nodeIt.current(), gateway);
				System.out.println("TYPE_INVALID");
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_ONE) {
				nodeCells.set(nodeIt.current(), end);
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_TWO) {
				nodeCells.set(nodeIt.current(), artifact);
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_FOUR) {
				nodeCells.set(nodeIt.current(), start);
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_SEVEN) {
				nodeCells.set(nodeIt.current(), activity);
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_SIX) {
				nodeCells.set(nodeIt.current(), activity);
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_EIGHT) {

				nodeCells.set(nodeIt.current(), event);
			} else if (idx == VsmNodeTypes.TYPE_TWENTY_NINE) {//GROUP
				nodeCells.set(nodeIt.current(), group);

				groupNodes.set(nodeIt.current(), true);

				// The dummy is linked to the group through parentNodes and recorded so it can be
				// removed later.
				Node2 dummy = graph.createNode();
				graph.setSize(dummy, 1.0, 1.0);
				parentNodes.set(dummy, nodeIt.current());
				dummyNodes.add(dummy);

			} else {
				nodeCells.set(nodeIt.current(), gateway);
			}

			nodeIt.next();
		}

		NodeIterator nodeIt2 = graph.nodeList.nodes();
		while (nodeIt2.hasNext()) {
			nodeIds.set(nodeIt2.current(), nodeIt2.current());
			nodeIt2.next();
		}

	}

	/**
	 * Releases temporary data for the algorithm.
	 */
	private void releaseTemporaryData(LayoutGraph graph) {
		// Each map is released in its own try block, so an IllegalArgumentException for one is
		// printed and the rest are still released.
		try {
			graph.disposeNodeMap(nodeIds);
			graph.removeValue(GroupingKeys.NODE_ID_KEY);
		} catch (IllegalArgumentException e) {
			e = new IllegalArgumentException("error removing GroupingKeys.NODE_ID_DPKEY", e);
			e.printStackTrace();
		}

		try {
			graph.disposeNodeMap(nodeCells);
			graph.removeValue(AlignmentInfo.PARTITION_CELL_KEY);
		} catch (IllegalArgumentException e) {
			e = new IllegalArgumentException("error removing PartitionGrid.PARTITION_CELL_DPKEY", e);
			e.printStackTrace();
		}

		try {
			graph.disposeNodeMap(groupNodes);
			graph.removeValue(GroupingKeys.GROUP_KEY);
		} catch (IllegalArgumentException e) {
			e = new IllegalArgumentException("error removing GroupingKeys.GROUP_DPKEY", e);
			e.printStackTrace();
		}

		try {
			graph.disposeNodeMap(parentNodes);
			graph.removeValue(GroupingKeys.PARENT_NODE_ID_KEY);
		} catch (IllegalArgumentException e) {
			e = new IllegalArgumentException("error removing GroupingKeys.PARENT_NODE_ID_DPKEY", e);
			e.printStackTrace();
		}

		// remove dummy nodes
		for (var dummy : dummyNodes) {
			// Dummies belonging to another graph are only reported, yet the list is cleared either
			// way.
			if (dummy.graph == graph) {
				graph.removeNode(dummy);
			} else {
				System.out.println("could not release dummy from different graph");
			}
		}
		dummyNodes.clear();
	}

}
