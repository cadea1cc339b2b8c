/*
 * Builds and lays out the diagram for a VSM presentation. setPresentation creates node and edge
 * renderers in an order that puts the time line and kaizen bursts before the nodes that feed or
 * link to them, and processes before their data boxes. createDiagram registers the node-type,
 * edge-type, grouping and port-constraint maps that the other methods read by key, and clearLayers
 * disposes them, so createDiagram must run before beforeLayout. beforeLayout either runs a full
 * layered layout with label placement or, in assisted mode, routes edges, places edge labels and
 * lays out time line nodes.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VsmLayouter extends Layouter2
{
	public static final int DARK_BLUE_COLOR = ColorConverter.rgbFromSquared(55, 96, 146);
	public static final int LIGHT_BLUE_COLOR = ColorConverter.rgbFromSquared(225, 235, 247);
	
	/**
	 * Set by setPresentation, or null when the presentation has no time line; customers,
	 * processes, stocks, supermarkets, inventories and material flows add entries to it only while
	 * it is set.
	 */
	private TimeLineShape timeLine;

	public VsmLayouter(AttributeHolder modelElement)
	{
		super(modelElement);
		dirty = false;
		initialized = true;
	}

	public final void createDiagram()
	{
		super.createDiagram();

		PropertyStore sourcePortConstraints, targetPortConstraints;
		PropertyStore edgeTypeStore;
		NodeMap nodeTypeMap;
		NodeMap groupNodeMap;

		sourcePortConstraints = diagram.newPropertyStore();
		targetPortConstraints = diagram.newPropertyStore();
		// These stores get per-edge entries in setPresentation for each process-to-data-box edge.
		diagram.setProperty(PortConstraintKeys.sourcePortConstraintKey, sourcePortConstraints);
		diagram.setProperty(PortConstraintKeys.targetPortConstraintKey, targetPortConstraints);
		
		nodeTypeMap = diagram.newNodeMap();
		// Node types are read back as ints in beforeLayout and placeTimeLineNodes; the edge-type
		// store also receives entries for edges added during layout.
		diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY", nodeTypeMap);

		edgeTypeStore = diagram.newPropertyStore();
		diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY", edgeTypeStore);

		groupNodeMap = diagram.newNodeMap();
		diagram.setProperty(GroupingKeys.GROUP_DPKEY, groupNodeMap);

		// The forward and backward entries both wrap this same map, differing only in their
		// boolean flag, so they see the same node types.
		NodeMap nodeTypeMap2 = Containers.newObjectMap();
		diagram.setProperty(BpmnConstants.NODE_TYPE_KEY, nodeTypeMap2);
		diagram.setProperty(LayererKeys.FORWARD, new BpmnConstants(nodeTypeMap2, true));
		diagram.setProperty(LayererKeys.BACKWARD, new BpmnConstants(nodeTypeMap2, false));
	}
	
	/**
	 * Disposes and removes what createDiagram installed before the base class clears its layers;
	 * the NODE_TYPE_KEY map and the layerer entries are only removed, not disposed.
	 */
	public final void clearLayers()
	{
		if (diagram != null)
		{
			NodeMap nodeTypeMap = (NodeMap)diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
			diagram.disposeMap(nodeTypeMap);
			diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
			
			PropertyStore edgeTypeStore = (PropertyStore)diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");
			diagram.disposeMap(edgeTypeStore);
			diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");

			diagram.removeProperty(BpmnConstants.NODE_TYPE_KEY);
			diagram.removeProperty(LayererKeys.FORWARD);
			diagram.removeProperty(LayererKeys.BACKWARD);

			// After a full layout beforeLayout has already removed the group entry, so this lookup
			// can return null; the instanceof check then skips disposal.
			PropertyReader property = diagram.getProperty(GroupingKeys.GROUP_DPKEY);
			if (property instanceof NodeMap)
				diagram.disposeMap((NodeMap)property);
			diagram.removeProperty(GroupingKeys.GROUP_DPKEY);
		
			PropertyStore ps1 = (PropertyStore)diagram.getProperty(PortConstraintKeys.sourcePortConstraintKey);
			diagram.disposeMap(ps1);
			diagram.removeProperty(PortConstraintKeys.sourcePortConstraintKey);

			ps1 = (PropertyStore)diagram.getProperty(PortConstraintKeys.targetPortConstraintKey);
			diagram.disposeMap(ps1);
			diagram.removeProperty(PortConstraintKeys.targetPortConstraintKey);
		}
		
		super.clearLayers();
	}

	/**
	 * Outside assisted mode the full layout runs in stages: the node placer builds its maps, type
	 * 30 nodes are hidden, grid insets are set, the layered layout runs with per-edge spacing,
	 * edge labels are placed, hidden nodes come back and the placer's maps and dummy nodes are
	 * released.
	 */
	public final void beforeLayout()
	{
		// layout mode 1 only reroutes the edges
		if (!presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
		{
			BpmnLayoutHelper layoutHelper;

			layoutHelper = new BpmnLayoutHelper();
			// Spacing 70 becomes both the layer distance and the edge distance below; minNodeSize
			// 0 lets label length alone set an edge's minimum length.
			layoutHelper.spacing = 70;
			
			layoutHelper.minNodeSize = 0;
			layoutHelper.offset = 0;

			// Runs before everything else in this branch; the maps and dummy nodes it leaves on
			// the diagram are released at the end of the branch.
			final VsmNodePlacerStage node_placer = new VsmNodePlacerStage();
			node_placer.doLayout(diagram);

			System.out.println("VSMLayouter start");

			// An empty diagram skips layout and labeling but still gets the time line refresh and
			// the placer cleanup below.
			if (!diagram.nodes.isEmpty())
			{
				PropertyReader nodeTypeMap = diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
				PropertyStore edgeTypeStore = (PropertyStore)diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");
				// Nodes removed through the hider stay out of layout and labeling and are brought
				// back by pruneNodesAndEdges afterwards.
				GraphRemover hider = new GraphRemover(diagram);

				// hide type 30 nodes, connect type 23 nodes with their neighbours
				for (NodeCursor nc = diagram.nodes.cursor(); nc.ok(); nc.next())
				{
					if (nodeTypeMap.getInt(nc.node()) == 30)
						hider.removeNode(nc.node());
					else if (nodeTypeMap.getInt(nc.node()) == 23)
					{
						// A type 23 node gets an added type 4 edge to the node findOutgoingTarget
						// returns and one from the node findIncomingSource returns; each is
						// skipped when the lookup gives null.
						Node2 target = BpmnLayoutHelper.findOutgoingTarget(nc.node(), edgeTypeStore, nodeTypeMap);
						if (target != null)
							edgeTypeStore.put(diagram.createEdge(nc.node(), target), 4);

						Node2 source = BpmnLayoutHelper.findIncomingSource(nc.node(), edgeTypeStore, nodeTypeMap);
						if (source != null)
							edgeTypeStore.put(diagram.createEdge(source, nc.node()), 4);
					}
				}

				// With no partition grid on the diagram all inset and size settings below are
				// skipped.
				AlignmentInfo grid = AlignmentInfo.fromGraph(diagram);
				if (grid != null)
				{
					// The highest row and cell indices are found first so the last row and the
					// last two columns can be sized specially; with cells indexed 0 to 4, cell 3
					// gets a trailing inset of 30 and cell 4 a minimum size of 30.
					int lastRow = 0;
					for (ListCursor cursor = grid.rows.cursor(); cursor.ok(); cursor.next())
						if (((PartitionRow)cursor.current()).index > lastRow)
							lastRow = ((PartitionRow)cursor.current()).index;

					int lastColumn = 0;
					for (ListCursor cursor = grid.cells.cursor(); cursor.ok(); cursor.next())
						if (((PartitionCell)cursor.current()).index > lastColumn)
							lastColumn = ((PartitionCell)cursor.current()).index;

					for (ListCursor cursor = grid.rows.cursor(); cursor.ok(); cursor.next())
					{
						PartitionRow row = (PartitionRow)cursor.current();
						row.setLeadingInset(layoutHelper.margin);
						row.setTrailingInset(layoutHelper.margin);
						// Only the last row gets a minimum size of 100.
						if (row.index == lastRow)
							row.setMinimumSize(100);
					}

					for (ListCursor cursor = grid.cells.cursor(); cursor.ok(); cursor.next())
					{
						PartitionCell column = (PartitionCell)cursor.current();
						column.setLeadingInset(layoutHelper.margin);
						column.setTrailingInset(layoutHelper.margin);
						// Replaces the margin set just above, for the next-to-last column only.
						if (column.index == lastColumn - 1)
							column.setTrailingInset(30);
						if (column.index == lastColumn)
							column.setMinimumSize(30);
					}
				}

				HierarchyLayouter layouter = new HierarchyLayouter();
				layouter.setOrthogonalRouting(true);
				layouter.groupLayering = false;
				layouter.layerDistance = layoutHelper.spacing;
				layouter.setEdgeDistance(layoutHelper.spacing);
				layouter.setBackLoopRouting(false);
				// prepare is called before the grouping, duration and sequencer fields are set,
				// and the sequencer is then cast to ChainLayoutOptimizer, so it has to be one at
				// this point.
				layouter.prepare();
				layouter.automaticGrouping = false;
				layouter.maximalDuration = 1000L;
				((ChainLayoutOptimizer)layouter.sequencer).iterationLimit = 20;
				((ChainLayoutOptimizer)layouter.sequencer).polish = false;
				layouter.getCore().portAssigner = new PortPlacement();
				layouter.setLayoutDirection((byte)1);
				PlacementSettings nodePlacer = new PlacementSettings((byte)0);
				layouter.getSettings().placementSettings = nodePlacer;
				layouter.layerer = new BpmnLayerer();
				layouter.compacted = false;

				// Per-edge spacing descriptors and a per-edge source-lane flag, both published on
				// the diagram just before doLayout.
				PropertyStore edgeSpacings = Containers.newPropertyStore();
				PropertyStore sourceLaneStore = Containers.newPropertyStore();
				for (EdgeIterator ec = diagram.edges.cursor(); ec.ok(); ec.next())
				{
					Edge edge = ec.edge();
					EdgeSpacing spacing = new EdgeSpacing();
					spacing.orthogonal = true;
					int edgeType = BpmnLayoutHelper.edgeType(edge, diagram);

					// the edge has to be long enough for all of its labels
					double labelLength = 0.0;
					Arc[] labels = diagram.getEdgeLabels((Object)edge);
					for (int i = 0; i < labels.length; i++)
					{
						// A type 4 edge counts each label's width, other edges its height, plus a
						// gap between consecutive labels; two labels 50 and 30 wide on a type 4
						// edge give 80 plus one gap.
						Size labelSize = labels[i].size();
						if (edgeType == 4)
							labelLength += labelSize.width;
						else
							labelLength += labelSize.height;
						if (i > 0)
							labelLength += BpmnLayoutHelper.gap;
					}
					// With minNodeSize 0 the minimum length equals the summed label length, which
					// is 0 for an unlabeled edge.
					spacing.minimumLength = Math.max(labelLength, layoutHelper.minNodeSize);

					// Type 4 edges get first and last segments of at least 60, type 5 edges at
					// least 40, and every other type no minimum.
					if (edgeType == 4)
					{
						spacing.minimumFirstSegment = 60.0;
						spacing.minimumLastSegment = 60.0;
					}
					else if (edgeType == 5)
					{
						spacing.minimumFirstSegment = 40.0;
						spacing.minimumLastSegment = 40.0;
					}
					else
					{
						spacing.minimumFirstSegment = 0.0;
						spacing.minimumLastSegment = 0.0;
					}
					edgeSpacings.put(edge, spacing);

					// The flag is true only when the source is a container type and the target is
					// not; a container-to-container edge gets false.
					int sourceType = BpmnLayoutHelper.nodeType(edge.source, diagram);
					sourceLaneStore.put(edge, !VsmNodeTypes.isContainerType(BpmnLayoutHelper.nodeType(edge.target, diagram))
							&& VsmNodeTypes.isContainerType(sourceType));
				}
				// This entry and the label filter are removed again right after labeling.
				diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE", sourceLaneStore);
				diagram.setProperty(LayoutDataKeys.EDGE_DESCRIPTOR_KEY, edgeSpacings);
				layouter.setPortStage(new PortConstraintStage());

				layouter.doLayout(diagram);

				PropertyReader labelNodeTypes = diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
				PropertyReader labelEdgeTypes = diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY");
				diagram.setProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.LABELS_TO_CONSIDER",
						new LabelFilter2(layoutHelper, diagram, labelNodeTypes, labelEdgeTypes));
				// Edge labels are placed after the layered layout runs; the filter key is removed
				// right after, so the layouter never sees it.
				final PriorityOrderSolver labeling = new PriorityOrderSolver();
				labeling.placeEdgeLabels = true;
				labeling.placeNodeLabels = false;
				labeling.selectionKey = "com.yworks.yfiles.bpmn.layout.BpmnLayouter.LABELS_TO_CONSIDER";
				labeling.setCostCalculator(new VsmEdgeCostCalculator(diagram));
				// Only edge labels are placed, costed by VsmEdgeCostCalculator with weight 0.25;
				// the assisted branch uses the same settings without the filter.
				labeling.weight = 0.25;
				labeling.run(diagram);
				diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.LABELS_TO_CONSIDER");
				diagram.removeProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.ASSIGN_DUMMIES_TO_SOURCE_LANE");
				// The alignment entry is removed only when the placement settings have a graph and
				// that graph still carries the entry.
				if (nodePlacer.graph != null
						&& nodePlacer.graph.getProperty("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH") != null)
					nodePlacer.graph.removeProperty("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH");

				// Brings back the type 30 nodes hidden before layout.
				hider.pruneNodesAndEdges();
			}

			System.out.println("VSMLayouter done");

			// Recomputes time line bounds from the moved nodes; this also runs for an empty
			// diagram.
			refreshTimeLines();

			// Each placer map is released in its own try, so a failure on one is printed with its
			// stack trace and the remaining maps are still released.
			try
			{
				diagram.disposeMap(node_placer.nodeIds);
				diagram.removeProperty(GroupingKeys.NODE_ID_KEY);
			}
			catch (IllegalArgumentException ex)
			{
				new IllegalArgumentException("error removing GroupingKeys.NODE_ID_DPKEY", ex).printStackTrace();
			}
			try
			{
				diagram.disposeMap(node_placer.nodeCells);
				diagram.removeProperty(AlignmentInfo.PARTITION_CELL_KEY);
			}
			catch (IllegalArgumentException ex)
			{
				new IllegalArgumentException("error removing PartitionGrid.PARTITION_CELL_DPKEY", ex).printStackTrace();
			}
			try
			{
				diagram.disposeMap(node_placer.groupNodes);
				diagram.removeProperty(GroupingKeys.GROUP_DPKEY);
			}
			catch (IllegalArgumentException ex)
			{
				new IllegalArgumentException("error removing GroupingKeys.GROUP_DPKEY", ex).printStackTrace();
			}
			try
			{
				diagram.disposeMap(node_placer.parentNodes);
				diagram.removeProperty(GroupingKeys.PARENT_NODE_ID_KEY);
			}
			catch (IllegalArgumentException ex)
			{
				new IllegalArgumentException("error removing GroupingKeys.PARENT_NODE_ID_DPKEY", ex).printStackTrace();
			}

			// Dummy nodes are removed only from this diagram; one belonging to another graph is
			// reported and left, and the list is cleared in both cases.
			for (Node2 dummy : node_placer.dummyNodes)
			{
				if (dummy.graph == diagram)
					diagram.removeNode(dummy);
				else
					System.out.println("could not release dummy from different graph");
			}
			node_placer.dummyNodes.clear();
		}
		else
		{
			final OrthogonalEdgeRouter edge_router;
			
			edge_router = new OrthogonalEdgeRouter();
			edge_router.compact = true;
			edge_router.symmetric = true;
			edge_router.bendPenalty = 2;
			edge_router.setHorizontalSpacing(30);
			edge_router.snapToGrid = true;
			edge_router.setVerticalSpacing(40);
			edge_router.setMargin(30);

			// When the router cannot handle the diagram nothing in this branch runs, including the
			// time line refresh.
			if (edge_router.canLayout(diagram))
			{
				System.out.println("VSM edge layout start");

				// Runs before routing so the anchors set on data box edges are in place when the
				// router runs.
				linkDataBoxes();
				edge_router.layout(diagram);
				
				final PriorityOrderSolver pos = new PriorityOrderSolver();
				pos.placeEdgeLabels = true;
				pos.placeNodeLabels = false;
				pos.setCostCalculator(new VsmEdgeCostCalculator(diagram));
				pos.weight = 0.25;
				pos.run(diagram);

				// Time lines are refreshed before the time line nodes are placed, and placement
				// measures the diagram without those nodes.
				refreshTimeLines();

				placeTimeLineNodes();

				placeInformationLabel();

				System.out.println("VSM edge layout done");
			}
		}
	}
	
	/**
	 * Links only the first kaizen burst whose element property is this node's model object,
	 * compared by identity; later bursts referring to the same object stay unlinked.
	 */
	private static void linkKaizenBurst(ConnectorRenderer2 node, Set<KaizenBurstNode> bursts)
	{
		for (KaizenBurstNode kaizenBurstNode : bursts)
			if (node.presentationObject.getObject() == kaizenBurstNode.presentationObject.getObject().getFirstObjectValue("VSM_PT_KAIZEN_BURST_ELEMENT", "key"))
			{
				kaizenBurstNode.target = node;
				break;
			}
	}

	/**
	 * Only the first TimeLineShape found in each layer's registry is recomputed; the loop then
	 * moves on to the next layer.
	 */
	private void refreshTimeLines()
	{
		// update time line blocks
		for (Object childList : layers)
			for (Object pow : ((RendererRegistry)childList).renderers.values())
				if (pow instanceof TimeLineShape)
				{
					((TimeLineShape)pow).computeModelBounds();
					break;
				}
	}

	/**
	 * For each data box whose presentation object maps to a ProcessShape renderer, sets the source
	 * anchor of the box node's first incoming edge from the process node's center and the box
	 * node's center; setPresentation creates that edge from the process node.
	 */
	private void linkDataBoxes()
	{
		for (Object childList : layers)
			for (Object pow : ((RendererRegistry)childList).renderers.values())
				if (pow instanceof ProcessDataBox)
				{
					ProcessDataBox dbox = (ProcessDataBox)pow;
					PresentationObject pd2 = dbox.presentationObject;
					if (pd2 != null)
					{
						Object pp = getRenderer(pd2);
						if (pp instanceof ProcessShape)
							diagram.setSourceAnchor(dbox.diagram.firstIn,
									diagram.getCenter(((ProcessShape)pp).diagram),
									diagram.getCenter(dbox.diagram));
					}
				}
	}

	/**
	 * Type 29 nodes are stretched to the width of the rest of the diagram, given height 30 and
	 * placed 40 below its bottom at its left edge; bounds with left 10, bottom 500 and width 800
	 * give an 800 by 30 node at (10, 540).
	 */
	private void placeTimeLineNodes()
	{
		// time line nodes are hidden while the diagram bounds are measured
		GraphRemover hider = new GraphRemover(diagram);
		PropertyReader nodeTypeMap = diagram.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
		for (NodeCursor nc = diagram.nodes.cursor(); nc.ok(); nc.next())
			if (29 == nodeTypeMap.getInt(nc.node()))
				hider.removeNode(nc.node());

		// Read while type 29 nodes are hidden, so the bounds cover only the other nodes.
		FloatRect bounds = getBounds();
		// The hidden nodes must be back before the loop below can find and resize them.
		hider.pruneNodesAndEdges();
		
		for (NodeCursor nc = diagram.nodes.cursor(); nc.ok(); nc.next())
			if (29 == nodeTypeMap.getInt(nc.node()))
			{
				diagram.setSize(nc.node(), new Size(bounds.getWidth(), 30.0));
				Bounds4 box = diagram.boxOf(nc.node());
				box.setLocation(bounds.left, bounds.bottom + 40);
			}
	}

	public final void setPresentation(Presentation pres)
	{
		super.setPresentation(pres);

		List presObjs = pres.getPresentationObjects();
		// Reset before the scan; if several time line objects exist, the last one created is kept.
		timeLine = null;
		for (PresentationObject po : (List<PresentationObject>)presObjs)
		{
			if (TimeLineShape.isTimeLine(po))
				timeLine = (TimeLineShape)createNode(po, TimeLineShape.class);
		}
		
		// Kaizen bursts are created before other nodes so linkKaizenBurst can attach them as each
		// node is made.
		Set<KaizenBurstNode> kaizenBursts = new HashSet<KaizenBurstNode>();
		for (PresentationObject po : (List<PresentationObject>)presObjs)
		{
			if (KaizenBurstNode.isKaizenBurst(po))
				kaizenBursts.add((KaizenBurstNode)createNode(po, KaizenBurstNode.class));
		}
		
		// The type checks run in order, so an object matching several gets only the first matching
		// renderer, and an object matching none gets no node here.
		for (PresentationObject po : (List<PresentationObject>)presObjs)
		{
			if (CustomerNodeView.isCustomerObject(po))
			{
				ConnectorRenderer2 renderer = createNode(po, CustomerNodeView.class);
				if (timeLine != null)
				{
					// show the customer's takt time on the time line
					Double taktTime = TimeLineShape.computeCycleTime(renderer.presentationObject, timeLine.presentationObject);
					// A null takt time adds no line; otherwise the takt time property's name and
					// the time formatted for the model are added.
					if (taktTime != null)
						timeLine.taktTimeLabel.addLine(
								timeLine.presentationObject.getObject().getObjectType().getPropertyType("VSM_PT_TAKT_TIME", "key").getName(),
								ProcessTimeBar.formatTime(timeLine.presentationObject.getObject().getModel(), taktTime),
								200.0f);
				}
					
				linkKaizenBurst(renderer, kaizenBursts);
			}
			else if (KanbanPostNode.isKanbanPost(po))
				createNode(po, KanbanPostNode.class);
			else if (LoadLevelingNode.isLoadLeveling(po))
				createNode(po, LoadLevelingNode.class);
			else if (ProcessShape.isProcess(po))
			{
				ConnectorRenderer2 renderer = createNode(po, ProcessShape.class);
				if (timeLine != null)
				{
					// Each process gets a time bar initialized against the time line and its own
					// process shape, kept in the time line's block list.
					ProcessTimeBar timeBlock = new ProcessTimeBar();
					timeBlock.init(timeLine, (ProcessShape)renderer);
					timeLine.timeBlocks.add(timeBlock);
				}

				linkKaizenBurst(renderer, kaizenBursts);
				
			}
			else if (SafetyStockShape.isSafetyStock(po))
			{
				ConnectorRenderer2 renderer = createNode(po, SafetyStockShape.class);
				if (timeLine != null)
					timeLine.addCycleTimeBlock(renderer);

				linkKaizenBurst(renderer, kaizenBursts);
			}
			else if (SupermarketShape.isSupermarket(po))
			{
				ConnectorRenderer2 renderer = createNode(po, SupermarketShape.class);
				if (timeLine != null)
					timeLine.addCycleTimeBlock(renderer);
			}
			else if (ProductionControlShape.isProductionControl(po))
			{
				ConnectorRenderer2 renderer = createNode(po, ProductionControlShape.class);
				linkKaizenBurst(renderer, kaizenBursts);
			}
			else if (SupplierShape.isSupplier(po))
			{
				ConnectorRenderer2 renderer = createNode(po, SupplierShape.class);
				linkKaizenBurst(renderer, kaizenBursts);
			}
			else if (InventoryNode.findOutgoing(po))
			{
				ConnectorRenderer2 renderer = createNode(po, InventoryNode.class);
				if (timeLine != null)
					timeLine.addCycleTimeBlock(renderer);

				linkKaizenBurst(renderer, kaizenBursts);
			}
		}
		
		// Data boxes come after all nodes because each needs the renderer already registered for
		// its presentation object, which is cast to ProcessShape.
		for (PresentationObject po : (List<PresentationObject>)presObjs)
		{
			if (ProcessDataBox.hasDataBox(po))
			{
				ProcessShape parent = (ProcessShape)getRenderer(po);
				ProcessDataBox db = (ProcessDataBox)createNode(po, ProcessDataBox.class);
				
				// The process-to-box edge is typed 6 and gets source constraint 2 and target
				// constraint 1 in the stores createDiagram registered, looked up through the
				// process node's graph.
				Edge edge = parent.diagram.graph.createEdge(parent.diagram, db.diagram);
				
				((PropertyStore)parent.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY")).put(edge, 6);
				
				PropertyStore targetPortConstraintStore = (PropertyStore)parent.diagram.graph.getProperty(PortConstraintKeys.targetPortConstraintKey);
				PropertyStore sourcePortConstraintStore = (PropertyStore)parent.diagram.graph.getProperty(PortConstraintKeys.sourcePortConstraintKey);
				sourcePortConstraintStore.put(edge, Constraint.of((byte)2));
				targetPortConstraintStore.put(edge, Constraint.of((byte)1));
			}
		}

		// Edges are created only after every node renderer exists.
		for (PresentationObject po : (List<PresentationObject>)presObjs)
		{
			if (KanbanFlow.isInformationFlow(po))
				createEdge(po, KanbanFlow.class);
			else if (MaterialFlowEdge.isMaterialFlow(po))
			{
				ConnectorRenderer materialFlow = createEdge(po, MaterialFlowEdge.class);
				if (timeLine != null)
					timeLine.addCycleTimeBlock(materialFlow);
			}
		}

		createInformationLabels(pres.getPresentationObjects());
	}
	
	
	/**
	 * A null or non-ConnectorRenderer2 renderer gets a fresh 40 by 40 node; in assisted mode
	 * findFreeSpace is asked for a spot starting at the parent's top-left corner, or at a 0,0 40
	 * by 40 box when the parent is not a ConnectorRenderer2.
	 */
	public final Node2 getNode(PresentationObjectRenderer son, PresentationObjectRenderer parent)
	{	
	    Node2 node = null;
	    if (son == null || !(son instanceof ConnectorRenderer2))
	    {
	        node = diagram.createNode();
	        final Size PREF_SIZE = new Size(40, 40);
	        diagram.setSize(node, PREF_SIZE);

	        if (presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
	        {
	        	FloatRect parentBounds;
	        	if (parent instanceof ConnectorRenderer2)
	        		parentBounds = ((ConnectorRenderer2)parent).getViewBounds();
	        	else
	        		parentBounds = new FloatRect(0, 0, 40, 40);
	        	
	            FloatRect childBounds = new FloatRect(
	            		parentBounds.left, parentBounds.top,
	            		parentBounds.left + (float)PREF_SIZE.width, parentBounds.top + (float)PREF_SIZE.height);
	            FloatRect newBounds = findFreeSpace(childBounds);
	            diagram.setLocation(node, new Point(newBounds.left, newBounds.top));
	        }
	        return node;
	    }

        // A ConnectorRenderer2 reuses its own node and moves it only in assisted mode when its
        // object has no stored bounds; a 60 by 30 view under a parent at (100, 50) searches from
        // the rectangle (100, 50, 160, 80).
        if (son.presentationObject.getBounds() == null && presentation.isLayoutMode(PresentationType.LAYOUT_MODE_ASSISTED))
        {
        	FloatRect parentBounds;
        	if (parent instanceof ConnectorRenderer2)
        		parentBounds = ((ConnectorRenderer2)parent).getViewBounds();
        	else
        		parentBounds = new FloatRect(0, 0, 40, 40);
        	
			FloatRect childBounds = new FloatRect(
					parentBounds.left, parentBounds.top,
					parentBounds.left + ((ConnectorRenderer2)son).getViewBounds().getWidth(),
					parentBounds.top + ((ConnectorRenderer2)son).getViewBounds().getHeight());
			FloatRect newBounds = findFreeSpace(childBounds);
			((ConnectorRenderer2)son).setBounds(newBounds);
			node = ((ConnectorRenderer2)son).diagram;
			diagram.setLocation(node, new Point(newBounds.left, newBounds.top));
        }
        else
        	node = ((ConnectorRenderer2)son).diagram;

        return node;
	}

	/**
	 * Maps object type keys to node renderer classes; the time line class is added only when the
	 * presentation holds no time line objects, and registerInformationType adds further entries to
	 * the same map.
	 */
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getRendererClasses()
	{
		HashMap<String, Class<? extends PresentationObjectRenderer>> classList;
		
		classList = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
		
		classList.put("VSM_OT_CUSTOMER", CustomerNodeView.class);
		classList.put("VSM_OT_INVENTORY", InventoryNode.class);
		classList.put("VSM_OT_SUPPLIER", SupplierShape.class);
		classList.put("VSM_OT_KANBAN_POST", KanbanPostNode.class);
		classList.put("VSM_OT_SAFETY_STOCK", SafetyStockShape.class);
		classList.put("VSM_OT_LOAD_LEVELING", LoadLevelingNode.class);
		classList.put("VSM_OT_PROCESS", ProcessShape.class);
		classList.put("VSM_OT_PRODUCTION_CONTROL", ProductionControlShape.class);
		classList.put("VSM_OT_SUPERMARKET", SupermarketShape.class);
		classList.put("VSM_OT_KAIZEN_BURST", KaizenBurstNode.class);
		if (presentation.getPresentationObjects("VSM_OT_TIME_LINE", "key").size() <= 0)
			classList.put("VSM_OT_TIME_LINE", TimeLineShape.class);

		registerInformationType(classList);
		
		return classList;
	}

	/**
	 * Maps edge object type keys to edge renderer classes; a new map is built on each call.
	 */
	public final HashMap<String, Class<? extends PresentationObjectRenderer>> getEdgeRendererClasses()
	{
		HashMap<String, Class<? extends PresentationObjectRenderer>> classList;
		
		classList = new HashMap<String, Class<? extends PresentationObjectRenderer>>();
		
		classList.put("VSM_OT_INFORMATION_FLOW", KanbanFlow.class);
		classList.put("VSM_OT_MATERIAL_FLOW", MaterialFlowEdge.class);
		
		return classList;
	}

}
