/*
 * Lays out a graph with an OrthogonalMixedLayouter inside a PartitionOrientationLayouter, after
 * turning per-edge group ids into OrthogonalGroup objects that tie edges together at their ends.
 * prepareLayout snapshots each edge's LabelOffsets, may reverse every edge so that the end with
 * more group ids acts as the target, builds a source and a target group per edge, merges groups in
 * two passes, runs the layout, then undoes the reversal and restores the original offset property.
 * The enabled and translatorPending flags decide whether a LabelLayoutTranslator is installed and
 * which flags it gets; several private static helpers repeat steps prepareLayout performs inline.
 */
package fentaro;

import java.util.HashMap;
import java.util.Map;

public final class DirectedEdgeLabelLayouter extends AbstractLayouter 
{
	public static final Object edgeLayoutKey = LabelKeys.EDGE_LAYOUT_KEY;
	/**
	 * Boolean edge property read with getBoolean; edges marked true get groups built as (1, 2, 2)
	 * instead of (0, 2, 1), and one marked edge makes a whole shared group use 1 and 2.
	 */
	public static final Object DIRECTED_EDGE_KEY = "#DIRECTED_EDGE_DPKEY";
	private LabelOffsets bendPoint;
	private boolean directed;
	public int spacing;
	public boolean flipped;
	private boolean enabled;
	/**
	 * Second translator flag, written to translatorFlag; either it or enabled being set keeps the
	 * translator active.
	 */
	private boolean translatorPending;
	private Filter translator;

	public DirectedEdgeLabelLayouter() 
	{
		super();
		directed = true;
		spacing = 20;
		enabled = false;
		translatorPending = false;
		translator = new LabelLayoutTranslator();
		inlineLabels = false;
		auxiliaryStageEnabled = false;
		Filter gs;
		// If the group stage is a GroupingLayoutStage, all of its nodes start disabled.
		if((gs = groupStage) instanceof GroupingLayoutStage) 
			((GroupingLayoutStage)gs).disableAllNodes();
	}

	private static LabelOffsets newBend() 
	{
		return new LabelOffsets();
	}

	private LabelOffsets getBend() 
	{
		if(bendPoint == null) 
			bendPoint = new LabelOffsets();
		return bendPoint;
	}

	private void setBend(LabelOffsets bend) 
	{
		if(bend == null) throw new NullPointerException();
		bendPoint = bend;
	}

	private void setTranslatorFlag(boolean flag) 
	{
		translatorPending = flag;
		// Re-runs setEnabled with the current value so that both flags reach the translator
		// together.
		setEnabled(enabled);
	}

	private boolean hasTranslator() 
	{
		Filter f;
		if((f = filter) instanceof LabelLayoutTranslator) 
			return ((LabelLayoutTranslator)f).translatorFlag;
		if(translatorPending) throw new IllegalStateException("No LabelLayoutTranslator registered");
		return false;
	}

	public final void setEnabled(boolean value) 
	{
		enabled = value;
		// With both flags false the translator is only deactivated and the filter keeps its value;
		// otherwise the translator is installed and enabled drives both enabled and flipEnabled.
		if(!enabled && !translatorPending) {
			filterActive = false;
			return;
		}
		filter = translator;
		Filter f;
		if((f = filter) instanceof LabelLayoutTranslator) 
		{
			((LabelLayoutTranslator)f).enabled = enabled;
			((LabelLayoutTranslator)f).flipEnabled = enabled;
			((LabelLayoutTranslator)f).translatorFlag = translatorPending;
		}
		filterActive = true;
	}

	private boolean isMirrored() 
	{
		Filter f;
		if((f = filter) instanceof LabelLayoutTranslator) 
		{
			if(((LabelLayoutTranslator)f).enabled && ((LabelLayoutTranslator)f).flipEnabled) return true;
			return false;
		}
		if(enabled) throw new IllegalStateException("No LabelLayoutTranslator registered");
		return false;
	}

	private int getSpacing() 
	{
		return spacing;
	}

	private void resetSpacing() 
	{
		spacing = 17;
	}

	private boolean isFlipped() 
	{
		return flipped;
	}

	private void resetFlip() 
	{
		flipped = false;
	}

	private boolean isDirected() 
	{
		return directed;
	}

	private void setDirected(boolean value) 
	{
		directed = value;
	}

	/**
	 * Pushes spacing into the core before every run, so a change to the public field takes effect
	 * on the next call. Only a LayoutCore core takes it; without one the layout is done in prepareLayout.
	 */
	@Override
	public final void applyLayout(LayoutGraph graph) 
	{
		if(layouter instanceof LayoutCore) ((LayoutCore)layouter).nodeSpacing = spacing;
		super.applyLayout(graph);
	}

	private LabelOffsets getBendOrDefault(PropertyReader action, Edge e) 
	{
		// Falls back to the shared default when there is no reader or no value for e; a per-edge
		// value is returned as the stored object, not copied.
		if(action == null || action.getValue(e) == null) 
			return getBend();
		return (LabelOffsets)action.getValue(e);
	}

	@Override
	protected final void prepareLayout(LayoutGraph graph) 
	{
		PartitionOrientationLayouter partitionOrientationLayouter;
		PropertyStore sourceGroups = graph.createPropertyStore();
		PropertyStore targetGroups = graph.createPropertyStore();
		PropertyReader edgeLayouts = graph.getProperty(edgeLayoutKey);
		PropertyStore layouts = Containers.newFlagMap();
		// Every edge gets its own copy of its offsets, or of the default, so the x/y swap in
		// reverseEdgeLabelKeys never touches the caller's objects; the original reader is put back
		// near the end.
		EdgeCursor it = graph.edges.cursor();
		while(it.hasCurrent()) 
		{
			Edge e = it.current();
			LabelOffsets offset;
			if(edgeLayouts != null && edgeLayouts.getValue(e) != null) 
				offset = (LabelOffsets)edgeLayouts.getValue(e);
			else offset = getBend();
			layouts.set(e, offset.copy());
			it.advance();
		}
		graph.setProperty(edgeLayoutKey, layouts);
		LayoutGraph graphAlias = graph;
		PropertyReader src = graph.getProperty(PortConstraintKeys.sourceGroupIdKey);
		PropertyReader tgt = graphAlias.getProperty(PortConstraintKeys.targetGroupIdKey);
		boolean placeLabel;
		// The end with more group ids becomes the target side: edges with a target id (labelCount)
		// are compared against edges with a source id (nolabelCount), e.g. 5 against 3 keeps the
		// direction while 2 against 3 reverses every edge. With no source key the direction is
		// kept; a source key without a target key reverses.
		if(src == null) placeLabel = true;
		else if(tgt == null) placeLabel = false;
		else 
		{
			int labelCount = 0;
			int nolabelCount = 0;
			EdgeCursor idCursor = graphAlias.edges.cursor();
			while(idCursor.hasCurrent()) 
			{
				Edge e = idCursor.current();
				if(src.getValue(e) != null) nolabelCount++;
				if(tgt.getValue(e) != null) labelCount++;
				idCursor.advance();
			}
			placeLabel = labelCount >= nolabelCount;
		}
		boolean chooseSource = placeLabel;
		// Reversal happens before the group id keys are read below, so sg and tg already see the
		// swapped properties.
		if(!placeLabel) reverseEdgeLabelKeys(graph);
		PropertyStore sourceStore = sourceGroups;
		PropertyStore targetStore = targetGroups;
		LayoutGraph assignGraph = graph;
		PropertyReader directedEdges = assignGraph.getProperty(DIRECTED_EDGE_KEY);
		PropertyReader sg = assignGraph.getProperty(PortConstraintKeys.sourceGroupIdKey);
		PropertyReader tg = assignGraph.getProperty(PortConstraintKeys.targetGroupIdKey);
		EdgeCursor iter = assignGraph.edges.cursor();
		while(iter.hasCurrent()) 
		{
			Edge e = iter.current();
			OrthogonalGroup i;
			// Each edge starts with one group shared by both of its stores; assignLabelBends then
			// replaces it at ends where several edges share an id.
			if(directedEdges != null && directedEdges.getBoolean(e)) {
				i = new OrthogonalGroup((short)1, (short)2, (short)2, false);
				sourceStore.set(e, i);
				targetStore.set(e, i);
			} else {
				i = new OrthogonalGroup((short)0, (short)2, (short)1, false);
				sourceStore.set(e, i);
				targetStore.set(e, i);
			}
			iter.advance();
		}
		assignLabelBends(assignGraph, sg, true, directedEdges, sourceStore);
		assignLabelBends(assignGraph, tg, false, directedEdges, targetStore);
		// targetGroupsAlias is targetGroups and sourceGroupsAlias is sourceGroups.
		PropertyStore targetGroupsAlias = targetGroups;
		PropertyStore sourceGroupsAlias = sourceGroups;
		Graph mergeGraph = graph;
		// Edges whose source and target groups are both not fixed are handed to the remover before
		// the node order is computed.
		GraphRemover r = new GraphRemover(mergeGraph);
		EdgeCursor removeCursor = mergeGraph.edges.cursor();
		while(removeCursor.hasCurrent()) 
		{
			OrthogonalGroup o1 = (OrthogonalGroup)sourceGroupsAlias.get(removeCursor.current());
			OrthogonalGroup o2 = (OrthogonalGroup)targetGroupsAlias.get(removeCursor.current());
			if(!o1.isFixed() && !o2.isFixed()) r.removeEdge(removeCursor.current());
			removeCursor.advance();
		}
		int[] order = new int[mergeGraph.nodes.count];
		// order gets one value per node, read by node index; an edge counts as forward when its
		// source's value is smaller than its target's.
		CycleChecker.computeOrder(mergeGraph, order);
		Map groupMap = new HashMap();
		EdgeCursor forwardCursor = mergeGraph.edges.cursor();
		while(forwardCursor.hasCurrent()) 
		{
			Edge e = forwardCursor.current();
			if(order[e.source.index()] < order[e.target.index()]) 
			{
				OrthogonalGroup group = (OrthogonalGroup)sourceGroupsAlias.get(forwardCursor.current());
				OrthogonalGroup existing;
				// The first time a fixed group shows up on a forward edge it is mapped to a new
				// group with the same side and orientation, state 1 and last argument false; a
				// group already mapped is not replaced again.
				if((existing = (OrthogonalGroup)groupMap.get(group)) == null && group.isFixed()) groupMap.put(group, new OrthogonalGroup(group.side, group.orientation, (short)1, false));
				group = (OrthogonalGroup)targetGroupsAlias.get(forwardCursor.current());
				if((existing = (OrthogonalGroup)groupMap.get(group)) == null && group.isFixed()) groupMap.put(group, new OrthogonalGroup(group.side, group.orientation, (short)1, false));
			}
			forwardCursor.advance();
		}
		EdgeCursor rewriteCursor = mergeGraph.edges.cursor();
		// The rewrite swaps the group on every edge that holds a mapped group, so edges sharing a
		// group share its replacement, including edges that were not forward.
		while(rewriteCursor.hasCurrent()) 
		{
			Edge e = rewriteCursor.current();
			OrthogonalGroup sourceGroup;
			if((sourceGroup = (OrthogonalGroup)sourceGroupsAlias.get(e)) != null && groupMap.containsKey(sourceGroup)) 
				sourceGroupsAlias.set(e, (OrthogonalGroup)groupMap.get(sourceGroup));
			OrthogonalGroup group;
			if((group = (OrthogonalGroup)targetGroupsAlias.get(e)) != null && groupMap.containsKey(group)) 
				targetGroupsAlias.set(e, (OrthogonalGroup)groupMap.get(group));
			rewriteCursor.advance();
		}
		r.pruneNodesAndEdges();
		mergeLabelBends(graph, sourceGroups, targetGroups);
		graph.setProperty(OrthogonalGroup.SOURCE_GROUP_KEY, sourceGroups);
		graph.setProperty(OrthogonalGroup.TARGET_GROUP_KEY, targetGroups);
		OrthogonalMixedLayouter orthogonalMixedLayouter;
		(orthogonalMixedLayouter = new OrthogonalMixedLayouter()).bounds = getBend();
		orthogonalMixedLayouter.compactNodes = graph.getProperty("LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY") != null;
		orthogonalMixedLayouter.useHierarchy = graph.getProperty("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY") != null;
		orthogonalMixedLayouter.resetLayoutMode();
		if(directed) orthogonalMixedLayouter.routeMode = 2;
		else orthogonalMixedLayouter.routeMode = 3;
		orthogonalMixedLayouter.compact = true;
		orthogonalMixedLayouter.simpleMode = flipped;
		orthogonalMixedLayouter.spacing = spacing;
		(partitionOrientationLayouter = new PartitionOrientationLayouter((chooseSource) ? (byte)2 : (byte)0)).setLayouter(orthogonalMixedLayouter);
		partitionOrientationLayouter.applyLayout(graph);
		graph.removeProperty(OrthogonalGroup.SOURCE_GROUP_KEY);
		graph.setStore(sourceGroups);
		graph.removeProperty(OrthogonalGroup.TARGET_GROUP_KEY);
		graph.setStore(targetGroups);
		// A second reversal undoes the first for bends, label placements and the swapped group id
		// keys, before the original offset reader replaces the swapped copies.
		if(!chooseSource) reverseEdgeLabelKeys(graph);
		if(edgeLayouts != null) graph.setProperty(edgeLayoutKey, edgeLayouts);
		else graph.removeProperty(edgeLayoutKey);
		new EdgeBendRemover().removeCollinearBends(graph);
	}

	// Reverses each edge's bends, mirrors its label positions and swaps the source and target side data.
	private static void reverseEdgeLabelKeys(LayoutGraph graph) 
	{
		PropertyReader edgeLabels = graph.getProperty("LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY");
		EdgeCursor iter = graph.edges.cursor();
		while(iter.hasCurrent()) 
		{
			Edge e = iter.current();
			LinkedNodeList bends = graph.getPointList(e);
			graph.clearBends(e);
			bends.reverse();
			graph.setBends(e, bends);
			EdgeLabelLayout[] labels;
			if(edgeLabels != null && (labels = (EdgeLabelLayout[])edgeLabels.getValue(e)) != null) 
			{
				for(int i = 0;i < labels.length;i++) {
					EdgeLabelLayout ll;
					// swap placements 1 and 2 in the low bits and 16 and 32 in the upper bits
					byte h = (byte)((ll = labels[i]).position & 7);
					// E.g. position 17 (low 1, upper 16) becomes 34 (low 2, upper 32) and 3 stays
					// 3; bits outside the masks 7 and 56 are cleared, so 65 becomes 2.
					if(h == 1) h = (byte)2;
					else if(h == 2) h = (byte)1;
					byte v = (byte)(labels[i].position & 56);
					if(v == 16) v = (byte)32;
					else if(v == 32) v = (byte)16;
					labels[i].position = (byte)(h | v);
				}
			}
			iter.advance();
		}
		// After this swap the former target ids are read as source ids; running the method twice
		// restores both keys.
		PropertyReader src = graph.getProperty(PortConstraintKeys.sourceGroupIdKey);
		graph.setProperty(PortConstraintKeys.sourceGroupIdKey, graph.getProperty(PortConstraintKeys.targetGroupIdKey));
		graph.setProperty(PortConstraintKeys.targetGroupIdKey, src);
		// The offset reader must exist here; prepareLayout installs its per-edge copies under
		// edgeLayoutKey before any reversal, and each copy's x and y are exchanged.
		PropertyReader edgeLayouts = graph.getProperty(edgeLayoutKey);
		EdgeCursor cit = graph.edges.cursor();
		while(cit.hasCurrent()) 
		{
			LabelOffsets offset;
			if((offset = (LabelOffsets)edgeLayouts.getValue(cit.current())) != null) 
			{
				LabelOffsets same = offset;
				double tmp = offset.x;
				same.x = offset.y;
				same.y = tmp;
			}
			cit.advance();
		}
	}

	/**
	 * Exchanges x and y in place, the same swap reverseEdgeLabelKeys applies to each edge's
	 * offsets.
	 */
	private static void swapBendCoordinates(LabelOffsets o) 
	{
		double d = o.x;
		o.x = o.y;
		o.y = d;
	}

	/**
	 * Same fixed-group merge that prepareLayout performs inline, on sourceGroups and targetGroups.
	 */
	private static void mergeBendPairs(LayoutGraph graph, PropertyStore sourceGroups, PropertyStore targetGroups) 
	{
		GraphRemover r = new GraphRemover(graph);
		EdgeCursor it = graph.edges.cursor();
		while(it.hasCurrent()) 
		{
			OrthogonalGroup o1 = (OrthogonalGroup)sourceGroups.get(it.current());
			OrthogonalGroup o2 = (OrthogonalGroup)targetGroups.get(it.current());
			if(!o1.isFixed() && !o2.isFixed()) r.removeEdge(it.current());
			it.advance();
		}
		int[] order = new int[graph.nodes.count];
		CycleChecker.computeOrder(graph, order);
		Map groupMap = new HashMap();
		EdgeCursor forwardCursor = graph.edges.cursor();
		while(forwardCursor.hasCurrent()) 
		{
			Edge e = forwardCursor.current();
			if(order[e.source.index()] < order[e.target.index()]) 
			{
				OrthogonalGroup group = (OrthogonalGroup)sourceGroups.get(forwardCursor.current());
				OrthogonalGroup existing;
				if((existing = (OrthogonalGroup)groupMap.get(group)) == null && group.isFixed()) groupMap.put(group, new OrthogonalGroup(group.side, group.orientation, (short)1, false));
				group = (OrthogonalGroup)targetGroups.get(forwardCursor.current());
				if((existing = (OrthogonalGroup)groupMap.get(group)) == null && group.isFixed()) groupMap.put(group, new OrthogonalGroup(group.side, group.orientation, (short)1, false));
			}
			forwardCursor.advance();
		}
		EdgeCursor rewriteCursor = graph.edges.cursor();
		while(rewriteCursor.hasCurrent()) 
		{
			Edge e = rewriteCursor.current();
			OrthogonalGroup sourceGroup;
			if((sourceGroup = (OrthogonalGroup)sourceGroups.get(e)) != null && groupMap.containsKey(sourceGroup)) 
				sourceGroups.set(e, (OrthogonalGroup)groupMap.get(sourceGroup));
			OrthogonalGroup group;
			if((group = (OrthogonalGroup)targetGroups.get(e)) != null && groupMap.containsKey(group)) 
				targetGroups.set(e, (OrthogonalGroup)groupMap.get(group));
			rewriteCursor.advance();
		}
		r.pruneNodesAndEdges();
	}

	/**
	 * Second merge pass keyed on the flagged field instead of isFixed: edges with no flagged group
	 * go to the remover, the first edge found into each target node is marked, and each flagged
	 * group on an unmarked edge is replaced by an unflagged copy with the same side, orientation
	 * and state.
	 */
	private static void mergeLabelBends(LayoutGraph graph, PropertyStore sourceGroups, PropertyStore targetGroups) 
	{
		GraphRemover r = new GraphRemover(graph);
		EdgeCursor it = graph.edges.cursor();
		while(it.hasCurrent()) 
		{
			OrthogonalGroup o1 = (OrthogonalGroup)sourceGroups.get(it.current());
			OrthogonalGroup o2 = (OrthogonalGroup)targetGroups.get(it.current());
			if(!o1.flagged && !o2.flagged) r.removeEdge(it.current());
			it.advance();
		}
		// Both marker containers are sized by the current edge and node counts and start all
		// false.
		PropertyStore flagProperty = Containers.flagsFromBooleans(new boolean[graph.edges.count]);
		NodeMap nodeToEdgeMap = Containers.fromBooleans(new boolean[graph.nodes.count]);
		// mark the first edge reaching each target node
		EdgeCursor cursor = graph.edges.cursor();
		while(cursor.hasCurrent()) 
		{
			Edge current = cursor.current();
			if(!nodeToEdgeMap.getBool(current.target)) 
			{
				flagProperty.setFlag(current, true);
				nodeToEdgeMap.put(current.target, true);
			}
			cursor.advance();
		}
		// Because the rewrite swaps the group on every edge holding it, a marked edge sharing a
		// group with a later edge into the same node loses the flag too; e.g. a→c and b→c sharing
		// a target group at c both get the copy once b→c is seen.
		Map groupRemap = new HashMap();
		EdgeCursor remapCursor = graph.edges.cursor();
		while(remapCursor.hasCurrent()) 
		{
			if(!flagProperty.isFlag(remapCursor.current())) 
			{
				OrthogonalGroup orthoGroup = (OrthogonalGroup)sourceGroups.get(remapCursor.current());
				if((OrthogonalGroup)groupRemap.get(orthoGroup) == null && orthoGroup.flagged) groupRemap.put(orthoGroup, new OrthogonalGroup(orthoGroup.side, orthoGroup.orientation, orthoGroup.state, false));
				orthoGroup = (OrthogonalGroup)targetGroups.get(remapCursor.current());
				if((OrthogonalGroup)groupRemap.get(orthoGroup) == null && orthoGroup.flagged) groupRemap.put(orthoGroup, new OrthogonalGroup(orthoGroup.side, orthoGroup.orientation, orthoGroup.state, false));
			}
			remapCursor.advance();
		}
		EdgeCursor rewriteCursor = graph.edges.cursor();
		while(rewriteCursor.hasCurrent()) 
		{
			Edge edge = rewriteCursor.current();
			OrthogonalGroup assignedA;
			if((assignedA = (OrthogonalGroup)sourceGroups.get(edge)) != null && groupRemap.containsKey(assignedA)) sourceGroups.set(edge, (OrthogonalGroup)groupRemap.get(assignedA));
			OrthogonalGroup assignedB;
			if((assignedB = (OrthogonalGroup)targetGroups.get(edge)) != null && groupRemap.containsKey(assignedB)) targetGroups.set(edge, (OrthogonalGroup)groupRemap.get(assignedB));
			rewriteCursor.advance();
		}
		r.pruneNodesAndEdges();
	}

	/**
	 * Repeats prepareLayout's group assignment on its own: a fresh group per edge shared by both
	 * stores, then shared groups per group id at each end.
	 */
	private static void assignEdgeBends(LayoutGraph graph, PropertyStore sourceGroups, PropertyStore targetGroups) 
	{
		PropertyReader directedEdges = graph.getProperty(DIRECTED_EDGE_KEY);
		PropertyReader sg = graph.getProperty(PortConstraintKeys.sourceGroupIdKey);
		PropertyReader tg = graph.getProperty(PortConstraintKeys.targetGroupIdKey);
		EdgeCursor iter = graph.edges.cursor();
		while(iter.hasCurrent()) 
		{
			Edge e = iter.current();
			OrthogonalGroup i;
			if(directedEdges != null && directedEdges.getBoolean(e)) {
				i = new OrthogonalGroup((short)1, (short)2, (short)2, false);
				sourceGroups.set(e, i);
				targetGroups.set(e, i);
			} else {
				i = new OrthogonalGroup((short)0, (short)2, (short)1, false);
				sourceGroups.set(e, i);
				targetGroups.set(e, i);
			}
			iter.advance();
		}
		assignLabelBends(graph, sg, true, directedEdges, sourceGroups);
		assignLabelBends(graph, tg, false, directedEdges, targetGroups);
	}

	/**
	 * Makes the same decision prepareLayout makes inline: true when edges would keep their
	 * direction, false when they would be reversed.
	 */
	private static boolean needsFlip(LayoutGraph graph) 
	{
		PropertyReader s = graph.getProperty(PortConstraintKeys.sourceGroupIdKey);
		PropertyReader t = graph.getProperty(PortConstraintKeys.targetGroupIdKey);
		if(s == null) return true;
		if(t == null) return false;
		int targetCount = 0;
		int sourceCount = 0;
		EdgeCursor idCursor = graph.edges.cursor();
		while(idCursor.hasCurrent()) 
		{
			Edge e = idCursor.current();
			if(s.getValue(e) != null) sourceCount++;
			if(t.getValue(e) != null) targetCount++;
			idCursor.advance();
		}
		if(targetCount >= sourceCount) return true;
		return false;
	}

	// Edges sharing a group id at the same end node get one common group.
	private static void assignLabelBends(Graph graph, PropertyReader pr, boolean left, PropertyReader bends, PropertyStore store) 
	{
		// Without a group id property nothing changes, so edges keep the groups set before the
		// call.
		if(pr == null) return;
		LinkedNodeList boundaryA = new LinkedNodeList();
		Map entryMap = new HashMap();
		EdgeCursor cursor = graph.edges.cursor();
		while(cursor.hasCurrent()) 
		{
			Edge e = cursor.current();
			if(pr.getValue(e) != null) 
			{
				// The key pairs the id with the source node when left is true and the target node
				// otherwise; boundaryA keeps the lists in first-seen order.
				NodePair pick = new NodePair(pr.getValue(e), (left) ? e.source : e.target);
				EdgeList entry;
				if((entry = (EdgeList)entryMap.get(pick)) == null) 
				{
					entry = new EdgeList(e);
					entryMap.put(pick, entry);
					boundaryA.add(entry);
				} else entry.add(e);
			}
			cursor.advance();
		}
		ListCursor boundAIterator = boundaryA.cursor();
		while(boundAIterator.hasCurrent()) 
		{
			EdgeList edges;
			// A list with one edge keeps its per-edge group; e.g. ids 7, 7 and 9 at one source
			// node make only the two id-7 edges share a group.
			if((edges = (EdgeList)boundAIterator.current()).size() > 1) 
			{
				boolean fixed = false;
				EdgeCursor iter = edges.firstValue();
				while(iter.hasCurrent()) 
				{
					Edge e = iter.current();
					// One directed edge in the list is enough to switch the shared group to 1 and
					// 2 for its first and third arguments instead of 0 and 1; the last argument is
					// true only for target-side groups.
					if(bends != null && bends.getBoolean(e)) 
					{
						fixed = true;
						break;
					}
					iter.advance();
				}
				OrthogonalGroup i = new OrthogonalGroup((fixed) ? (short)1 : (short)0, (short)1, (fixed) ? (short)2 : (short)1, !left);
				EdgeCursor storeCursor = edges.firstValue();
				while(storeCursor.hasCurrent()) 
				{
					Edge e = storeCursor.current();
					store.set(e, i);
					storeCursor.advance();
				}
			}
			boundAIterator.advance();
		}
	}

	@Override
	public final boolean canLayout(LayoutGraph graph) 
	{
		return true;
	}
}
