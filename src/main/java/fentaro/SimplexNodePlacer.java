/*
 * Computes node coordinates for a layered layout: apply stacks the layers vertically, and
 * applyWithListener places the nodes horizontally within their layers. For the horizontal step,
 * applyWithListener first marks the edges that may bend, then builds an auxiliary network. Each
 * input node maps to a network node, and nodes joined by straightened chains or sharing a group
 * border share one. Integer-length arcs (coordinates times 2520) encode minimum gaps, and hub
 * nodes with two costed arcs encode the edge lengths to shorten. MinCostSolver solves it once, or
 * twice with mirrored arcs and the results averaged. The graph and contextProvider fields hold the
 * current run's data for edgeSpan and are cleared when applyWithListener ends.
 */
package fentaro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Assigns the coordinates of the nodes within their layers. The coordinates along a layer are found by
 * solving a minimum cost flow problem on an auxiliary network whose arcs model the minimum distances and
 * the edge lengths to be minimized.
 */
public final class SimplexNodePlacer implements LayoutPhase
{
	/**
	 * Per pending edge end, the room spreadPorts requires to the left and to the right of an end
	 * before fixing it as an anchor.
	 */
	private static final double MIN_SPACING = 3.0d;
	/**
	 * Cost threshold: when the largest network cost exceeds it, every cost of at least MID_COST is
	 * divided down so the costs stay within a bounded range.
	 */
	private static final int BIG_COST = 20000;
	/**
	 * Costs below this value are never rescaled, and every rescaled cost is shifted up by it, so
	 * rescaling keeps large costs above all small ones.
	 */
	private static final int MID_COST = 1000;

	/**
	 * Source of the minimum gaps read by edgeSpan; it is set at the start of applyWithListener and
	 * reset to null at its end, and edgeSpan returns 0 whenever it is null.
	 */
	private LayoutStep3 contextProvider;
	/**
	 * Cost of an unmarked edge between two zero-sized leaves when lanes exist; without lanes
	 * lowEdgeCost is used instead.
	 */
	private int defaultEdgeCost = 800;
	/**
	 * Cost of an unmarked edge between two zero-sized leaves when no node has LaneSettings.
	 */
	private int lowEdgeCost = 16000;
	/**
	 * Cost of both arcs that tie an aligned node to the shared anchor node, so moving an aligned
	 * node away from its current x is expensive.
	 */
	private int highEdgeCost = 32000;
	/**
	 * Base cost of every input edge in the network; four times this value is added to the middle
	 * edge of an odd fan of out-edges or in-edges.
	 */
	private int crossingPenalty = 40;
	/**
	 * Multiplied by a lane's tightness to give the cost of the arc that spans that lane, so
	 * tighter lanes are pulled narrower harder.
	 */
	private int layerSpacing = 16000;

	/**
	 * Factor used to turn coordinates into the integer lengths of the network.
	 */
	private static final int scaleFactor = 2520;

	/**
	 * The input graph for each run.
	 */
	EdgeVertexMapper graph;

	/**
	 * The default spacing ratio to apply on nodes without assigned {@link LabelSettings}.
	 */
	private double defaultRatio = 0.5;

	/**
	 * Whether the network is solved a second time with reversed arcs and both results are averaged.
	 */
	public boolean fixedPlacement;

	/**
	 * The layer extent used when no node of a layer has {@link LabelSettings}.
	 */
	private double defaultOffset = 0.0;

	/**
	 * Factor applied to the costs of edges that connect different lanes.
	 */
	private double compressionRatio = 0.0d;

	/**
	 * When true and aligned nodes exist, applyWithListener builds an anchor node that pulls each
	 * aligned node toward its current x-coordinate.
	 */
	private boolean alignLeft = true;

	/**
	 * When true, apply checks for aligned nodes and, if one exists, uses applyAligned instead of
	 * the plain stacking of placeSimple.
	 */
	private boolean balanceLayers = true;

	/**
	 * Enables the alignment rules: zero gaps between two aligned nodes in edgeSpan, forced bends
	 * at zero-sized leaves in layers with aligned nodes, and the corrections of adjustLayer.
	 */
	private boolean useAlignment = true;

	/**
	 * Budget in milliseconds for a whole run; each solver call receives what is left after the
	 * time already spent since the run started, and overlapMode also needs it to exceed the node
	 * count.
	 */
	long timeLimit = Long.MAX_VALUE;

	public static final int ALIGN_NONE = 0;
	public static final int ALIGN_SIDE = 1;

	/**
	 * With value 1, the group start-to-end arcs cost twice the total of all other costs; with any
	 * other value they cost 1.
	 */
	private int pass = 0;

	/**
	 * Together with a time limit larger than the node count, this selects overlapMode, which marks
	 * all crossing edge pairs and adds the extra costs from buildReducedEdges.
	 */
	private boolean incremental = true;
	/**
	 * Raises the cost of the direct supersource-to-supersink arc from 1 to 100000000 (before any
	 * rescaling).
	 */
	private boolean simplexSkip = false;
	/**
	 * When true, every edge is marked, and each marked edge's weight is scaled by the share of all
	 * layers that its original edge spans.
	 */
	private boolean compactEdges = false;
	/**
	 * When true, the single-solve branch of applyWithListener finishes by redistributing the edge
	 * ends on both sides of every node through spreadPorts.
	 */
	public boolean finished = false;

	private boolean isIncremental()
	{
		return incremental;
	}

	private void setIncremental(final boolean incremental)
	{
		this.incremental = incremental;
	}

	private boolean isSimplexSkip()
	{
		return simplexSkip;
	}

	private void setSimplexSkip(final boolean simplexSkip)
	{
		this.simplexSkip = simplexSkip;
	}

	/**
	 * @return whether its {@code finished} member value is true.
	 */
	private boolean isFinished()
	{
		return finished;
	}

	/**
	 * Ensures that the {@code finished} member will be set to true.
	 */
	private void markFinished()
	{
		this.finished = true;
	}

	private int getPass()
	{
		return pass;
	}

	private void setPass(final int pass)
	{
		this.pass = pass;
	}

	private boolean isUseAlignment()
	{
		return useAlignment;
	}

	private void setUseAlignment(boolean useAlignment)
	{
		this.useAlignment = useAlignment;
	}

	private boolean isAlignLeft()
	{
		return alignLeft;
	}

	private void setAlignLeft(boolean alignLeft)
	{
		this.alignLeft = alignLeft;
	}

	private boolean isBalanceLayers()
	{
		return balanceLayers;
	}

	private void setBalanceLayers(boolean balance)
	{
		balanceLayers = balance;
	}

	/**
	 * @return the time limit (in milliseconds) for one run of the solver of this algorithm.
	 */
	private long getTimeLimit()
	{
		return timeLimit;
	}

	/**
	 * @param limit the time limit (in milliseconds) for one run of the solver of this algorithm.
	 */
	private void setTimeLimit(final long limit)
	{
		timeLimit = limit;
	}

	/**
	 * Ensures that {@code compressionPercent} {@literal>=}0 and {@code compressionPercent}{@literal<=}1.
	 *
	 * @param compressionPercent the {@link #compressionRatio} value to set
	 */
	private void setCompressionRatio(final double compressionPercent)
	{
		// Both bounds are inclusive: 0 and 1 are stored, while -0.1 or 1.5 throws
		// IllegalArgumentException and leaves the old ratio unchanged.
		if (!(compressionPercent < 0d) && !(compressionPercent > 1d))
		{
			this.compressionRatio = compressionPercent;
			return;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Returns the {@link #compressionRatio}
	 */
	private double getCompressionRatio()
	{
		return this.compressionRatio;
	}

	private void setFixedPlacement(final boolean isFixed)
	{
		this.fixedPlacement = isFixed;
	}

	private boolean isFixedPlacement()
	{
		return fixedPlacement;
	}

	/**
	 * Determines whether the node has no width and is of type 1.
	 *
	 * @param graph the node data of the current run
	 * @param node the node to test
	 */
	private static boolean isZeroSizedLeaf(final EdgeVertexMapper graph, final Node2 node)
	{
		// The cast requires the node to belong to a LayoutGraph, whose width is read; type 1 comes
		// from the run's node data, not from the node itself.
		if (((LayoutGraph) node.graph).getWidth(node) == 0.0
				&& graph.getNodeData(node).getType() == 1)
		{
			return true;
		}

		return false;
	}

	private static boolean isBorderType(final EdgeVertexMapper graph, final Node2 node)
	{
		byte type;
		// Types 12 and 13 are the two node types that applyWithListener maps onto shared group
		// start and group end network nodes.
		if ((type = graph.getNodeData(node).getType()) != 12
				&& type != 13)
		{
			return false;
		}

		return true;
	}

	/**
	 * Marks the in-edges of each layer whose sources lie outside of the range that is bounded by
	 * the zero-sized nodes of the layer.
	 *
	 * @param layers the layers and their nodes
	 * @param graph the node data of the current run
	 * @param mark a boolean edge map that receives the marks
	 * @param index the position of each node within its layer
	 */
	private static void markCrossingEdges(final LayerList layers, final EdgeVertexMapper graph, final PropertyStore mark, final int[] index)
	{
		// Layer 0 is skipped because it has no preceding layer for in-edge sources; index must
		// already hold every node's position within its layer.
		final int max = layers.size();
		for (int n = 1; n < max; n++)
		{
			int rightMost = -1;
			int leftEnd = 0;

			int next = 0;
			ListNode2 begin;
			for (ListNode2 cell = begin = layers.getLayer(n).getNodes().head; cell != null; cell = cell.next)
			{
				final Node2 inode = (Node2) cell.value;
				Node2 border = null;

				boolean foundBorder = false;
				if (inode.inDegree == 1)
				{
					border = inode.firstIn.source;

					if (isZeroSizedLeaf(graph, border)
							&& isZeroSizedLeaf(graph, inode))
					{
						foundBorder = true;
					}
				}

				// A segment of the layer ends at a node that has one in-edge and is, like that
				// edge's source, a zero-sized leaf, or at the layer's last node; the segment's
				// in-edges are then checked at once.
				if (next == layers.getLayer(n).getNodes().size() - 1 || foundBorder)
				{
					// The allowed source range ends at the border's source position, or at the
					// previous layer's size for the final segment. Example: previous layer of 5
					// nodes, border source at 2: the first segment keeps sources 0..2, the final
					// one sources 2..5.
					final int rightEnd = foundBorder
						? index[border.index()]
						: layers.getLayer(n - 1).getNodes().size();

					// begin walks the layer cells in step with leftEnd, so each node's in-edges
					// are visited exactly once, in the segment that closes after it.
					for (; leftEnd <= next; leftEnd++)
					{
						for (Edge edge0 = ((Node2) begin.value).firstIn; edge0 != null; edge0 = edge0.nextIn)
						{
							final int position = index[edge0.source.index()];
							if (position < rightMost || position > rightEnd)
							{
								mark.setBool(edge0, true);
							}
						}

						begin = begin.next;
					}

					// Later segments may not reach left of the furthest range end seen so far; a
					// source position below it marks the edge as crossing a border.
					rightMost = Math.max(rightMost, rightEnd);
				}

				next++;
			}
		}
	}

	/**
	 * Marks every pair of in-edges of a layer that cross each other.
	 */
	private static void markOverlappingEdges(final LayerList list, final EdgeVertexMapper graph, final PropertyStore mark)
	{
		// Compares every pair of in-edges of each layer, so the work is quadratic in the edges
		// between two layers; crosses throws unless both edges join the same two layers.
		final int max = list.size();
		for (int n = 1; n < max; n++)
		{
			final EdgeList tmp = new EdgeList();
			final NodeCursor i = list.getLayer(n).getNodes().nodes();
			while (i.ok())
			{
				tmp.addAll(i.node().inEdges());
				i.next();
			}

			final Edge[] al = tmp.toEdgeArray();
			// An edge is marked as soon as it crosses any other edge, so only edges that cross
			// nothing keep the chance to be drawn straight.
			for (int n0 = 0; n0 < al.length; n0++)
			{
				final Edge e0 = al[n0];
				for (int n1 = n0 + 1; n1 < al.length; n1++)
				{
					final Edge e1 = al[n1];
					if (crosses(e0, e1, graph))
					{
						mark.setBool(e0, true);
						mark.setBool(e1, true);
					}
				}
			}
		}
	}

	/**
	 * Like {@link #markCrossingEdges}, but the ranges are bounded by the border nodes of the layer and
	 * every marked edge is marked in both maps.
	 */
	private static void markCrossingEdgesPair(final LayerList layers, final EdgeVertexMapper graph, final PropertyStore mark1, final PropertyStore mark2, final int[] index)
	{
		// Unlike markCrossingEdges, a segment ends at a node of type 12 or 13 with one in-edge,
		// judged by the node's own type while the range end still comes from the position of its
		// single in-edge's source.
		final int max = layers.size();
		for (int n = 1; n < max; n++)
		{
			int rightMost = -1;
			int leftEnd = 0;

			int next = 0;
			ListNode2 begin;
			for (ListNode2 cell = begin = layers.getLayer(n).getNodes().head; cell != null; cell = cell.next)
			{
				final Node2 inode = (Node2) cell.value;
				graph.getNodeData(inode);
				Node2 border = null;

				boolean foundBorder = false;
				if (inode.inDegree == 1)
				{
					border = inode.firstIn.source;

					if (isBorderType(graph, inode))
					{
						foundBorder = true;
					}
				}

				if (next == layers.getLayer(n).getNodes().size() - 1 || foundBorder)
				{
					final int rightEnd = foundBorder ? index[border.index()] : layers.getLayer(n - 1).getNodes().size();

					for (; leftEnd <= next; leftEnd++)
					{
						for (Edge edge0 = ((Node2) begin.value).firstIn; edge0 != null; edge0 = edge0.nextIn)
						{
							final int position = index[edge0.source.index()];
							if (position < rightMost || position > rightEnd)
							{
								mark1.setBool(edge0, true);
								mark2.setBool(edge0, true);
							}
						}

						begin = begin.next;
					}

					rightMost = Math.max(rightMost, rightEnd);
				}

				next++;
			}
		}
	}

	@Override
	public final void apply(final LayoutGraph g, final EdgeVertexMapper graph, final LayerList layers)
	{
		// applyAligned is used only when balancing is on and at least one node passes the aligned
		// test with the source flag; otherwise the layers are stacked one after another.
		if (balanceLayers)
		{
			boolean hasAlignedNode = false;
			final NodeCursor alignedNodes = g.nodeSet.nodeCursor();
			while (alignedNodes.ok())
			{
				if (isAlignedNode(graph, alignedNodes.node(), true))
				{
					hasAlignedNode = true;
					break;
				}
				alignedNodes.next();
			}
			if (hasAlignedNode)
			{
				applyAligned(layers, g, graph);
				return;
			}
			placeSimple(layers, g, graph);
			return;
		}
		placeSimple(layers, g, graph);
	}

	/**
	 * Places the layers one after another, each with the extent of its largest node or its settings.
	 */
	private void placeSimple(LayerList layers, LayoutGraph g, EdgeVertexMapper graph)
	{
		// u is the running top of the next layer; layers touch without a gap. Example: spreads 30
		// and 50 give layer tops 0 and 30, and the next layer would start at 80.
		double u = 0.0;
		for (int i = 0; i < layers.size(); i++)
		{
			Node3 currentlayer = layers.getLayer(i);
			double layerSpread = Math.max(layerExtent(graph, currentlayer), maxNodeExtent(g, currentlayer.getNodes()));
			placeRow(g, graph, currentlayer.getNodes(), layerSpread, u);
			u += layerSpread;
		}
	}

	/**
	 * Returns 0 for an empty layer; it measures heights because this step stacks layers
	 * vertically.
	 */
	private static double maxNodeExtent(LayoutGraph g, LinkedNodeList nodes)
	{
		double ax = 0.0;
		for (ListNode2 cell = nodes.head; cell != null; cell = cell.next)
		{
			ax = Math.max(ax, g.getHeight((Node2) cell.value));
		}
		return ax;
	}

	private void placeRow(LayoutGraph g, EdgeVertexMapper graph, LinkedNodeList nodes, double layerSpread, double layerOffset)
	{
		for (ListNode2 cell = nodes.head; cell != null; cell = cell.next)
		{
			Node2 currentNode = (Node2) cell.value;
			double currentheight = g.getHeight((Node2) cell.value);
			// The spacing ratio splits the free space of the band above and below the node.
			// Example: offset 100, spread 40, height 20, ratio 0.5 gives top 110 and center 120; x
			// is kept.
			double u = layerOffset + spacingOf(graph, currentNode) * (layerSpread - currentheight);
			g.setCenter(currentNode, g.getCenterX(currentNode), u + currentheight * 0.5);
		}
	}

	private void placeAroundNode(LayoutGraph g, EdgeVertexMapper graph, Node2 alignObject, LinkedNodeList currentNodes, double layerSpread, double layerOffset)
	{
		// u starts at the align object's center and is replaced each time an aligned node is
		// passed by the midpoint to the next aligned node, which small nodes then use.
		double u = g.getCenterY(alignObject);
		ListNode2 alignAnchor;
		for (alignAnchor = currentNodes.head; alignAnchor != null && !alignAnchor.value.equals(alignObject); alignAnchor = alignAnchor.next)
		{
		}
		for (ListNode2 cell = currentNodes.head; cell != null; cell = cell.next)
		{
			if (cell == alignAnchor)
			{
				ListNode2 current = cell;
				// advance to the next aligned node of the layer
				for (alignAnchor = alignAnchor.next; alignAnchor != null && !isAlignedNode(graph, (Node2) alignAnchor.value, true); alignAnchor = alignAnchor.next)
				{
				}
				// After the last aligned node of the layer, small nodes take that node's own
				// center. Example: aligned centers 40 and 60 place the small nodes between them at
				// y 50.
				if (alignAnchor == null)
					u = g.getCenterY((Node2) current.value);
				else
					u = 0.5 * (g.getCenterY((Node2) alignAnchor.value) + g.getCenterY((Node2) current.value));
			}
			Node2 currentNode = (Node2) cell.value;

			if (isAlignedNode(graph, currentNode, true))
			{
				g.setCenter(currentNode, g.getCenterX(currentNode), g.getCenterY(currentNode));
			}
			else
			{
				double currentheight = g.getHeight((Node2) cell.value);
				double legacyMargin = spacingOf(graph, currentNode);
				double position;
				// Nodes less than 1 tall follow the aligned nodes' centers; taller nodes use the
				// same band formula as placeRow.
				if (currentheight < 1.0)
					position = u;
				else
					position = layerOffset + legacyMargin * (layerSpread - currentheight);
				g.setCenter(currentNode, g.getCenterX(currentNode), position + currentheight * 0.5);
			}
		}
	}

	/**
	 * Places the layers such that the aligned nodes keep their positions; the layers in between are
	 * distributed evenly.
	 */
	private void applyAligned(LayerList layers, LayoutGraph g, EdgeVertexMapper graph)
	{
		// Per layer, alignObjects holds the first aligned node, while layerYOffsets and
		// layerHeights describe the band each layer occupies; only layers of type 0 can hold an
		// align object.
		Node2[] alignObjects = new Node2[layers.size()];
		double[] layerYOffsets = new double[layers.size()];
		double[] layerHeights = new double[layers.size()];
		int lastAlignedLayer = -1;
		for (int i = 0; i < layers.size(); i++)
		{
			Node3 currentlayer = layers.getLayer(i);
			layerHeights[i] = Math.max(layerExtent(graph, currentlayer), maxNodeExtent(g, currentlayer.getNodes()));

			// The band of an aligned layer spans from the highest top to the lowest bottom of its
			// aligned nodes, not from the stacked position.
			if (currentlayer.getType() == 0)
			{
				double alignOffset = Double.MAX_VALUE;
				double alignpos = -Double.MAX_VALUE;
				NodeCursor currentNodesit = currentlayer.getNodes().nodes();
				while (currentNodesit.ok())
				{
					Node2 alignedNode = currentNodesit.node();
					if (isAlignedNode(graph, alignedNode, true))
					{
						if (alignObjects[i] == null)
							alignObjects[i] = alignedNode;
						alignOffset = Math.min(alignOffset, g.getY(alignedNode));
						alignpos = Math.max(alignpos, g.getY(alignedNode) + g.getHeight(alignedNode));
					}
					currentNodesit.next();
				}
				if (alignObjects[i] != null)
				{
					// A band smaller than the layer's extent is widened equally on both sides.
					// Example: aligned span 100..130, height 50 gives sink 10 and band 90..140.
					if (layerHeights[i] > alignpos - alignOffset)
					{
						double sink = (layerHeights[i] - (alignpos - alignOffset)) * 0.5;
						alignOffset -= sink;
						alignpos += sink;
					}
					layerHeights[i] = alignpos - alignOffset;
					layerYOffsets[i] = alignOffset;
					if (i > 0)
					{
						// The unaligned layers since the last aligned one are stacked upward from
						// this layer with equal gaps. Example: previous band at 0 with height 30,
						// this band at 200, one layer of height 50 between: gap (200-30-50)/2 =
						// 60, so that layer starts at 90.
						double accumulatedLayerHeight = 0.0;
						for (int j = i - 1; j > lastAlignedLayer; j--)
							accumulatedLayerHeight += layerHeights[j];
						// Before the first aligned layer there is no lower bound, so those layers
						// get a fixed gap of 20.
						double layerInc = 20.0;
						if (lastAlignedLayer >= 0)
							layerInc = (layerYOffsets[i] - (layerYOffsets[lastAlignedLayer] + layerHeights[lastAlignedLayer]) - accumulatedLayerHeight) / (i - lastAlignedLayer);

						for (int j = i - 1; j > lastAlignedLayer; j--)
						{
							layerYOffsets[j] = layerYOffsets[j + 1] - layerHeights[j] - layerInc;
						}
					}
					lastAlignedLayer = i;
				}
			}
		}
		// Layers after the last aligned layer are stacked downward, each 20 below the end of the
		// previous band.
		if (lastAlignedLayer >= 0)
		{
			for (int j = lastAlignedLayer + 1; j < layers.size(); j++)
				layerYOffsets[j] = layerYOffsets[j - 1] + layerHeights[j - 1] + 20.0;
		}

		// Layers with an aligned node arrange their other nodes around it; all other layers use
		// their computed band directly.
		for (int i = 0; i < layers.size(); i++)
		{
			Node3 currentlayer = layers.getLayer(i);
			if (alignObjects[i] != null)
			{
				placeAroundNode(g, graph, alignObjects[i], currentlayer.getNodes(), layerHeights[i], layerYOffsets[i]);
			}
			else
			{
				placeRow(g, graph, currentlayer.getNodes(), layerHeights[i], layerYOffsets[i]);
			}
		}
	}

	/**
	 * Null node or missing data yields false. With source true, kind codes 6 and 4 qualify; with
	 * false, codes 5 and 4; both need type 0. apply and applyAligned pass true, while the
	 * x-placement code passes false.
	 */
	private static boolean isAlignedNode(EdgeVertexMapper graph, Node2 alignObject, boolean source)
	{
		if (alignObject == null)
			return false;
		NodeView data = graph.getNodeData(alignObject);
		if (source)
		{
			if (data != null && data.getType() == 0
					&& (data.getKind().code == 6 || data.getKind().code == 4))
				return true;
			return false;
		}
		if (data != null && data.getType() == 0
				&& (data.getKind().code == 5 || data.getKind().code == 4))
			return true;
		return false;
	}

	/**
	 * @return the largest extent of the {@link LabelSettings} of the layer's nodes or {@link #defaultOffset}
	 * if no node has such settings
	 */
	private double layerExtent(EdgeVertexMapper graph, Node3 layer)
	{
		// Offsets below 0 cannot lower the result below 0 once any node has settings;
		// defaultOffset applies only when no node of the layer has LabelSettings.
		double extent = 0.0;
		boolean found = false;
		for (ListNode2 cell = layer.getNodes().head; cell != null; cell = cell.next)
		{
			LabelSettings settings;
			if ((settings = graph.getNodeData((Node2) cell.value).getLabelSettings()) != null)
			{
				found = true;
				extent = Math.max(extent, settings.offset);
			}
		}

		if (found)
		{
			return extent;
		}
		return defaultOffset;
	}

	/**
	 * Returns the node's own LabelSettings spacing ratio, or defaultRatio (0.5, which centers the
	 * node in its band).
	 */
	private double spacingOf(EdgeVertexMapper graph, Node2 currentNode)
	{
		LabelSettings settings;
		if ((settings = graph.getNodeData(currentNode).getLabelSettings()) != null)
		{
			return settings.spacing;
		}
		return defaultRatio;
	}

	@Override
	public final void applyWithListener(final LayoutGraph g, final EdgeVertexMapper graph, final LayerList layers, final LayoutStep3 stepWithIntel)
	{
		// startTime is kept so that each solver call is given only what remains of timeLimit.
		final long startTime = System.currentTimeMillis();
		this.graph = graph;
		this.contextProvider = stepWithIntel;
		// index holds each node's position within its layer and laneIndex its lane, or -1 without
		// LaneSettings; max becomes the highest lane index, so laneCount below is 0 when no node
		// has lanes.
		final int[] index = new int[g.nodeCount()];
		final int[] laneIndex = new int[g.nodeCount()];
		int max = -1;
		boolean hasAlignedNodes = false;
		for (int n = 0; n < layers.size(); n++)
		{
			int position = 0;
			for (ListNode2 list = layers.getLayer(n).getNodes().getFirstCell(); list != null; list = list.getNext())
			{
				final Node2 node = (Node2) list.getData();
				if (isAlignedNode(graph, node, false))
					hasAlignedNodes = true;
				final int id = node.index();
				index[id] = position++;

				LaneSettings lane;
				if ((lane = this.graph.getNodeData(node).getLaneSettings()) != null)
				{
					final int lbl = lane.getIndex();
					laneIndex[id] = lbl;
					max = Math.max(max, lbl);
				}
				else
				{
					laneIndex[id] = -1;
				}
			}
		}

		// Overlap mode marks all crossing edge pairs instead of the segment test, and later raises
		// the costs of a non-crossing edge set per layer.
		final boolean overlapMode = isIncremental() && getTimeLimit() > g.nodeCount();
		final PropertyReader weights = g.getDataProvider(LayoutKeys.EDGE_WEIGHT);
		final PropertyReader alignWith = g.getDataProvider("y.layout.hierarchic.incremental.SimlexNodePlacer.NODE_TO_ALIGN_WITH");
		// A marked edge may bend: it never merges its end nodes into one network node and gets
		// half weight, and an unmarked edge between two zero-sized leaves may be straightened
		// outright.
		final PropertyStore mark = Containers.createEdgeMap(new boolean[g.edgeCount()]);
		// Without weights or explicit alignment, crossing edges are marked; otherwise every edge
		// that prepareAlignment did not select for straightening is marked.
		if (weights == null && alignWith == null)
		{
			if (overlapMode)
				markOverlappingEdges(layers, graph, mark);
			else
				markCrossingEdges(layers, graph, mark, index);
		}
		else
		{
			final PropertyStore aligned = Containers.createEdgeMap(new boolean[g.edgeCount()]);
			prepareAlignment(g, layers, graph, aligned, alignWith);
			EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				Edge curEG = ec.edge();
				mark.setBool(curEG, !aligned.getBool(curEG));
				ec.next();
			}
		}

		// borderMark collects border, lane and alignment marks only; buildReducedEdges uses it to
		// exclude edges from the extra-cost set.
		final PropertyStore borderMark = Containers.createEdgeMap();
		markCrossingEdgesPair(layers, graph, mark, borderMark, index);

		final Graph network = new Graph();
		final PropertyStore costs = network.createEdgeMap();
		final PropertyStore lengths = network.createEdgeMap();

		// the auxiliary network node of each edge of the input graph
		final Node2[] edgeVerts = new Node2[g.edgeCount()];

		// the network node of each node of the input graph
		final Node2[] verts = new Node2[g.nodeCount()];

		// Every layer's leftmost node hangs off supersource and its rightmost node leads into
		// supersink, so these two nodes bound the width of the drawing.
		final Node2 supersource = network.createNode();
		final Node2 supersink = network.createNode();
		Node2 anchor = null;
		final int laneCount = max + 1;
		double[] laneLeft = null;
		double[] laneRight = null;
		Node2[] laneVerts = null;
		// Lane boundaries become laneCount-1 separator nodes between supersource and supersink.
		// Example with 3 lanes: supersource, separator 0, separator 1, supersink, each arc as long
		// as that lane's largest minimum width (less the outer inset at the ends).
		if (laneCount > 0)
		{
			laneVerts = new Node2[laneCount - 1];
			laneLeft = new double[laneCount];
			laneRight = new double[laneCount];
			final double[] tightness = new double[laneCount];
			final double[] minWidths = new double[laneCount];
			final int layerCount = layers.size();
			for (int n = 0; n < layerCount; n++)
			{
				int position = 0;
				for (ListNode2 list = layers.getLayer(n).getNodes().getFirstCell(); list != null; list = list.getNext())
				{
					final Node2 node = (Node2) list.getData();
					index[node.index()] = position++;
					final LaneSettings lane;
					if ((lane = this.graph.getNodeData(node).getLaneSettings()) != null)
					{
						final int lbl = lane.getIndex();
						laneLeft[lbl] = Math.max(laneLeft[lbl], lane.getLeftInset());
						laneRight[lbl] = Math.max(laneRight[lbl], lane.getRightInset());
						minWidths[lbl] = Math.max(minWidths[lbl], lane.getMinWidth());
						tightness[lbl] = Math.max(tightness[lbl], lane.getTightness());
					}
				}
			}
			// Each separator chain arc costs layerSpacing times the lane's largest tightness,
			// which pulls wide lanes narrower.
			for (int k = 0; k < laneCount - 1; k++)
			{
				laneVerts[k] = network.createNode();
				if (k > 0)
				{
					connect(laneVerts[k - 1], laneVerts[k], minWidths[k], this.layerSpacing * tightness[k], network, costs, lengths);
				}
			}
			// With a single lane no separators exist, and one arc from supersource to supersink
			// carries that lane's width and both insets.
			if (laneCount > 1)
			{
				connect(supersource, laneVerts[0], minWidths[0] - laneLeft[0], this.layerSpacing * tightness[0], network, costs, lengths);
				connect(laneVerts[laneCount - 2], supersink, minWidths[laneCount - 1] - laneRight[laneCount - 1], this.layerSpacing * tightness[laneCount - 1], network, costs, lengths);
			}
			else
			{
				connect(supersource, supersink, minWidths[0] - laneLeft[0] - laneRight[0], this.layerSpacing * tightness[0], network, costs, lengths);
			}

			// Edges that leave their lane, or whose source has no lane, are marked in both maps so
			// they can never merge nodes across lane borders.
			final EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				final Edge curEG = ec.edge();
				final int sourceId = curEG.source().index();
				final int targetId = curEG.target().index();
				if (laneIndex[sourceId] != laneIndex[targetId] || laneIndex[sourceId] == -1)
				{
					mark.setBool(curEG, true);
					borderMark.setBool(curEG, true);
				}
				ec.next();
			}
		}

		// In layers that contain an aligned node, the first in-edge and out-edge of each
		// zero-sized leaf are marked, so no straight chain runs through such a layer and the
		// aligned nodes can move freely.
		if (useAlignment && hasAlignedNodes)
		{
			for (int n = 0; n < layers.size(); n++)
			{
				final Node3 currentlayer = layers.getLayer(n);
				boolean found = false;
				for (ListNode2 cell = currentlayer.getNodes().getFirstCell(); cell != null; cell = cell.getNext())
				{
					if (isAlignedNode(graph, (Node2) cell.getData(), false))
					{
						found = true;
						break;
					}
				}
				if (found)
				{
					for (ListNode2 cell = currentlayer.getNodes().getFirstCell(); cell != null; cell = cell.getNext())
					{
						final Node2 node = (Node2) cell.getData();
						if (isZeroSizedLeaf(graph, node))
						{
							mark.setBool(node.firstInEdge(), true);
							mark.setBool(node.firstOutEdge(), true);
							borderMark.setBool(node.firstInEdge(), true);
							borderMark.setBool(node.firstOutEdge(), true);
						}
					}
				}
			}
		}

		if (isCompactEdges())
		{
			EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				mark.setBool(ec.edge(), true);
				ec.next();
			}
		}

		// The direct source-to-sink arc gets sourceSinkCost, except with fixedPlacement and no
		// lanes, where its cost stays unset. Example of rescaling: a maximum of 100000000 gives
		// divisor 5263, and this cost becomes 100000000/5263 + 1000 = 20000.
		final int sourceSinkCost = isSimplexSkip() ? 100000000 : 1;
		Edge sourceSinkEdge;
		if (!this.fixedPlacement)
		{
			sourceSinkEdge = network.createEdge(supersource, supersink);
			costs.setInt(sourceSinkEdge, sourceSinkCost);
		}
		else
		{
			sourceSinkEdge = network.createEdge(supersource, supersink);
			if (laneCount != 0)
			{
				costs.setInt(sourceSinkEdge, sourceSinkCost);
			}
		}
		// Without lanes, straight leaf-to-leaf edges use the larger lowEdgeCost (16000); with
		// lanes they use defaultEdgeCost (800).
		final int alignedEdgeCost = laneCount == 0 ? this.lowEdgeCost : defaultEdgeCost;
		// Both maps are keyed by the group's associated node and shared across all layers, so a
		// group's start borders in every layer collapse onto one network node, and likewise its
		// end borders.
		final Map groupStarts = new HashMap<>();
		final Map groupEnds = new HashMap<>();
		// Holds the group start-to-end arcs; their costs are set only after all other costs are
		// known, depending on pass.
		final EdgeList addedList = new EdgeList();

		NodeMap alignMap = null;
		// In alignment mode, each unmarked edge maps its target to its source, so the target later
		// reuses the source's network node; routeEdgeEnds also centers those edge ends. Explicit
		// alignWith entries then override.
		if (weights != null || alignWith != null)
		{
			alignMap = Containers.createNodeMap();
			EdgeCursor ec = g.edges();
			while (ec.ok())
			{
				Edge curEG = ec.edge();
				if (!mark.getBool(curEG))
				{
					alignMap.set(curEG.target(), curEG.source());
					routeEdgeEnds(curEG, g, graph);
				}
				ec.next();
			}
			if (alignWith != null)
			{
				NodeCursor nit = g.nodes();
				while (nit.ok())
				{
					Node2 curNode = nit.node();
					if (alignWith.get(curNode) != null)
						alignMap.set(curNode, alignWith.get(curNode));
					nit.next();
				}
			}
		}

		// Per layer, prev tracks the last node of a type other than 2, 3 and 15, lastReal the last
		// type 0 node, upper and lower the pending dummy runs of types 2 and 3, and the port and
		// side nodes the type 15 nodes and their neighbors.
		for (int n = 0; n < layers.size(); n++)
		{
			final Node3 layer = layers.getLayer(n);

			double maxUpperY = -Double.MAX_VALUE;
			double minLowerY = Double.MAX_VALUE;
			Node2 lowerNode = null;
			Node2 lowerVert = null;
			NodeView lowerData = null;
			Node2 lowerOwner = null;
			Node2 upperNode = null;
			Node2 upperVert = null;
			NodeView upperData = null;
			Node2 upperOwner = null;
			Node2 lastRealNode = null;
			Node2 lastRealVert = null;
			Node2 prevNode = null;
			Node2 prevVert = null;
			final Map groupStartNodes = new HashMap<>();
			Node2 leftPortNode = null;
			Node2 leftSideNode = null;
			Node2 rightPortNode = null;
			Node2 rightSideNode = null;
			final List openGroups = new ArrayList<>(16);
			final List openGroups2 = new ArrayList<>(16);

			final NodeList postponed = new NodeList();

			for (ListNode2 list = layer.getNodes().getFirstCell(); list != null; list = list.getNext())
			{
				final Node2 node = (Node2) list.getData();
				final int id = node.index();
				final NodeView data = graph.getNodeData(node);
				Node2 vert;
				// Border nodes take the shared group node; type 12 also opens the group on both
				// side stacks, and type 13 links pending port nodes of the same group and closes
				// the group on either stack it tops.
				if (isBorderType(graph, node))
				{
					final NodeView border = graph.getNodeData(node);
					if (border.getType() == 12)
					{
						Node2 groupVert;
						if ((groupVert = (Node2) groupStarts.get(border.getAssociatedNode())) == null)
						{
							groupVert = network.createNode();
							groupStarts.put(border.getAssociatedNode(), groupVert);
						}
						vert = groupVert;
						verts[id] = groupVert;
						groupStartNodes.put(border.getAssociatedNode(), node);
						openGroups.add(border.getAssociatedNode());
						openGroups2.add(border.getAssociatedNode());
					}
					else
					{
						Node2 groupVert;
						if ((groupVert = (Node2) groupEnds.get(border.getAssociatedNode())) == null)
						{
							groupVert = network.createNode();
							groupEnds.put(border.getAssociatedNode(), groupVert);
						}
						vert = groupVert;
						verts[id] = groupVert;
						if (leftPortNode != null && graph.getNodeData(leftPortNode).getAssociatedNode() == border.getAssociatedNode())
						{
							connect(verts[leftPortNode.index()], vert, edgeSpan(g, layer, leftPortNode, node), 0, network, costs, lengths);
						}
						if (rightPortNode != null && graph.getNodeData(rightPortNode).getAssociatedNode() == border.getAssociatedNode())
						{
							connect(verts[rightPortNode.index()], vert, edgeSpan(g, layer, rightPortNode, node), 0, network, costs, lengths);
						}
						if (openGroups.size() > 0 && openGroups.get(openGroups.size() - 1) == border.getAssociatedNode())
						{
							openGroups.remove(openGroups.size() - 1);
						}
						if (openGroups2.size() > 0 && openGroups2.get(openGroups2.size() - 1) == border.getAssociatedNode())
						{
							openGroups2.remove(openGroups2.size() - 1);
						}
					}
				}
				else if (alignMap != null && alignMap.get(node) != null)
				{
					// The partner must be processed before this node, in an earlier layer or
					// earlier in this one, because its entry in verts is read here.
					final Node2 alignedVert = verts[((Node2) alignMap.get(node)).index()];
					vert = alignedVert;
					verts[id] = alignedVert;
				}
				else if (alignMap == null && isZeroSizedLeaf(graph, node) && isZeroSizedLeaf(graph, node.firstInEdge().source()) && !mark.getBool(node.firstInEdge()))
				{
					// Without alignment maps, a zero-sized leaf whose first in-edge comes from
					// another zero-sized leaf over an unmarked edge shares that leaf's network
					// node, so such a chain keeps one x-coordinate.
					final Node2 alignedVert = verts[node.firstInEdge().source().index()];
					vert = alignedVert;
					verts[id] = alignedVert;
				}
				else
				{
					verts[id] = vert = network.createNode();
				}

				// Type 3 nodes are linked to their type 15 partners after the whole layer has been
				// placed.
				if (data.getType() == 3)
				{
					postponed.add(node);
				}

				// For nodes of other types than 15, the smallest x of the edge ends above (in-edge
				// targets and upper same-layer edges) and below (out-edge sources and lower
				// same-layer edges) is found; MAX_VALUE means no end on that side.
				if (data.getType() != 15)
				{
					double minUpper = Double.MAX_VALUE;
					double minLower = Double.MAX_VALUE;

					if (node.inDegree() > 0)
					{
						for (Edge curveg = node.firstInEdge(); curveg != null; curveg = curveg.nextInEdge())
						{
							minUpper = Math.min(minUpper, g.getLayout((Object) curveg).getTargetPoint().x);
						}
					}
					if (node.outDegree() > 0)
					{
						for (Edge curveg = node.firstOutEdge(); curveg != null; curveg = curveg.nextOutEdge())
						{
							minLower = Math.min(minLower, g.getLayout((Object) curveg).getSourcePoint().x);
						}
					}

					ListNode2 sameLayer;
					if ((sameLayer = data.getSameLayerEdges()) != null)
					{
						for (ListNode2 sameCell = sameLayer; sameCell != null; sameCell = sameCell.getNext())
						{
							final Edge sameEdge = (Edge) sameCell.getData();
							double tmp;
							if (sameEdge.source() == node)
								tmp = g.getLayout((Object) sameEdge).getSourcePoint().x;
							else
								tmp = g.getLayout((Object) sameEdge).getTargetPoint().x;

							TileContext edgeData;
							if ((edgeData = graph.getEdgeData(sameEdge)) != null)
							{
								if (edgeData.isUpperSide())
									minUpper = Math.min(minUpper, tmp);
								else
									minLower = Math.min(minLower, tmp);
							}
						}
					}
					// A pending port node on the same side is separated from this node by its gap
					// minus the smallest end x, clamped at 0, and then cleared; this node becomes
					// the latest node with ends on that side.
					if (minLower != Double.MAX_VALUE)
					{
						if (rightPortNode != null)
						{
							connect(verts[rightPortNode.index()], vert, Math.max(0.0, edgeSpan(g, layer, rightPortNode, null) - minLower), 0, network, costs, lengths);
							rightPortNode = null;
						}
						rightSideNode = node;
					}
					if (minUpper != Double.MAX_VALUE)
					{
						if (leftPortNode != null)
						{
							connect(verts[leftPortNode.index()], vert, Math.max(0.0, edgeSpan(g, layer, leftPortNode, null) - minUpper), 0, network, costs, lengths);
							leftPortNode = null;
						}
						leftSideNode = node;
					}
				}

				// A type 15 node with no edges takes the side of its first same-layer edge, or the
				// upper side if it has none; otherwise it is upper exactly when it has an in-edge.
				if (data.getType() == 15)
				{
					boolean upper;
					if (node.degree() == 0)
					{
						ListNode2 sameLayer;
						if ((sameLayer = data.getSameLayerEdges()) != null)
						{
							Edge sameEdge = (Edge) sameLayer.getData();
							upper = this.graph.getEdgeData(sameEdge).isUpperSide();
						}
						else
							upper = true;
					}
					else
						upper = node.inDegree() > 0;

					// The port node is kept right of the last upper node by that node's largest
					// end x plus the gap, right of the innermost open group's start by half the
					// gap, and right of the previous upper port node.
					if (upper)
					{
						if (leftSideNode != null)
						{
							double tmp = -Double.MAX_VALUE;
							for (Edge curveg = leftSideNode.firstInEdge(); curveg != null; curveg = curveg.nextInEdge())
							{
								tmp = Math.max(tmp, g.getLayout((Object) curveg).getTargetPoint().x);
							}
							for (ListNode2 sameCell = graph.getNodeData(leftSideNode).getSameLayerEdges(); sameCell != null; sameCell = sameCell.getNext())
							{
								Edge sameEdge = (Edge) sameCell.getData();
								double x;
								if (sameEdge.source() == node)
									x = g.getLayout((Object) sameEdge).getSourcePoint().x;
								else
									x = g.getLayout((Object) sameEdge).getTargetPoint().x;
								TileContext edgeData;
								if ((edgeData = graph.getEdgeData(sameEdge)) != null && edgeData.isUpperSide())
								{
									tmp = Math.max(tmp, x);
								}
							}
							connect(verts[leftSideNode.index()], vert, Math.max(0.0, tmp + edgeSpan(g, layer, null, node)), 0, network, costs, lengths);
						}
						// Only the innermost open group gets this arc, and the whole stack is
						// cleared, so later port nodes are not linked to groups that were opened
						// earlier.
						if (openGroups.size() > 0)
						{
							Node2 group = (Node2) openGroups.get(openGroups.size() - 1);
							openGroups.clear();
							connect((Node2) groupStarts.get(group), vert, edgeSpan(g, layer, null, node) * 0.5, 0, network, costs, lengths);
						}
						if (leftPortNode != null)
						{
							connect(verts[leftPortNode.index()], vert, edgeSpan(g, layer, leftPortNode, node), 0, network, costs, lengths);
						}
						leftPortNode = node;
						leftSideNode = null;
					}
					else
					{
						if (rightSideNode != null)
						{
							double tmp = -Double.MAX_VALUE;
							for (Edge curveg = rightSideNode.firstOutEdge(); curveg != null; curveg = curveg.nextOutEdge())
							{
								tmp = Math.max(tmp, g.getLayout((Object) curveg).getSourcePoint().x);
							}
							for (ListNode2 sameCell = graph.getNodeData(rightSideNode).getSameLayerEdges(); sameCell != null; sameCell = sameCell.getNext())
							{
								Edge sameEdge = (Edge) sameCell.getData();
								double x;
								if (sameEdge.source() == node)
									x = g.getLayout((Object) sameEdge).getSourcePoint().x;
								else
									x = g.getLayout((Object) sameEdge).getTargetPoint().x;
								TileContext edgeData;
								if ((edgeData = graph.getEdgeData(sameEdge)) != null && !edgeData.isUpperSide())
								{
									tmp = Math.max(tmp, x);
								}
							}
							connect(verts[rightSideNode.index()], vert, Math.max(0.0, tmp + edgeSpan(g, layer, null, node)), 0, network, costs, lengths);
						}
						if (openGroups2.size() > 0)
						{
							Node2 group = (Node2) openGroups2.get(openGroups2.size() - 1);
							openGroups2.clear();
							connect((Node2) groupStarts.get(group), vert, edgeSpan(g, layer, null, node) * 0.5, 0, network, costs, lengths);
						}
						if (rightPortNode != null)
						{
							connect(verts[rightPortNode.index()], vert, edgeSpan(g, layer, rightPortNode, node), 0, network, costs, lengths);
						}
						rightPortNode = node;
						rightSideNode = null;
					}
				}
				else if (prevNode == null)
				{
					// Until a node of another type than 2, 3 or 15 has been placed, each node is
					// tied to the left border: its lane's left separator plus left inset, or
					// supersource when it has no lane or is in lane 0.
					if (laneIndex[id] > 0)
					{
						connect(laneVerts[laneIndex[id] - 1], vert, edgeSpan(g, layer, null, node) + g.getWidth(node) * 0.5 + laneLeft[laneIndex[id]], 0, network, costs, lengths);
					}
					else
					{
						connect(supersource, vert, edgeSpan(g, layer, null, node) + g.getWidth(node) * 0.5, 0, network, costs, lengths);
					}
				}
				else
				{
					// When the lane changes between neighbors, the node is tied to the separator
					// left of its lane and the previous node to the separator right of its lane,
					// each when that separator exists.
					int ind1 = laneIndex[node.index()];
					int ind2;
					if ((ind2 = laneIndex[prevNode.index()]) != ind1)
					{
						if (ind1 > 0 && ind1 <= laneVerts.length)
						{
							connect(laneVerts[ind1 - 1], vert, edgeSpan(g, layer, null, node) + laneLeft[ind1] + g.getWidth(node) * 0.5, 0, network, costs, lengths);
						}
						if (ind2 >= 0 && ind2 < laneVerts.length)
						{
							connect(prevVert, laneVerts[ind2], edgeSpan(g, layer, prevNode, null) + laneRight[ind2] + g.getWidth(prevNode) * 0.5, 0, network, costs, lengths);
						}
					}
				}

				// For types other than 2, 3 and 15, pending dummy runs are closed here with cost 1
				// when the run's last dummy belongs to this node. Example: prev width 20, this
				// width 30, gap 10 gives a minimum distance of 35.
				if (data.getType() != 2 && data.getType() != 3)
				{
					if (data.getType() != 15)
					{
						if (lowerVert != null)
						{
							connect(lowerVert, vert, g.getWidth(node) * 0.5 + edgeSpan(g, layer, lowerNode, node), lowerData.getType() != 15 && lowerData.getAssociatedNode() == node ? 1 : 0, network, costs, lengths);
							minLowerY = Double.MAX_VALUE;
							lowerVert = null;
							lowerData = null;
							lowerNode = null;
							lowerOwner = null;
						}
						if (upperVert != null)
						{
							connect(upperVert, vert, g.getWidth(node) * 0.5 + edgeSpan(g, layer, upperNode, node), upperData.getType() != 15 && upperData.getAssociatedNode() == node ? 1 : 0, network, costs, lengths);
							maxUpperY = -Double.MAX_VALUE;
							upperVert = null;
							upperData = null;
							upperNode = null;
							upperOwner = null;
						}
						if (prevVert != null)
						{
							connect(prevVert, vert, 0.5 * (g.getWidth(prevNode) + g.getWidth(node)) + edgeSpan(g, layer, prevNode, node), 0, network, costs, lengths);
						}
						if (data.getType() == 0)
						{
							// The extra arc from the last type 0 node holds type 0 nodes apart
							// even when dummies or borders sit between them.
							if (lastRealVert != null && lastRealVert != prevVert)
								connect(lastRealVert, vert, 0.5 * (g.getWidth(lastRealNode) + g.getWidth(node)) + edgeSpan(g, layer, lastRealNode, node), 0, network, costs, lengths);

							lastRealVert = vert;
							lastRealNode = node;
						}
						// A group end adds one start-to-end arc per group, whatever the number of
						// layers; containsEdge prevents duplicates.
						if (data.getType() == 13)
						{
							final Node2 group = data.getAssociatedNode();
							Node2 groupStart = (Node2) groupStarts.get(group);
							Node2 groupEnd = (Node2) groupEnds.get(group);

							if (!network.containsEdge(groupStart, groupEnd))
							{
								addedList.add(connect(groupStart, groupEnd, edgeSpan(g, layer, (Node2) groupStartNodes.get(group), node), 0, network, costs, lengths));
							}
						}
						prevVert = vert;
						prevNode = node;
					}
				}
				else
				{
					// Types 2 and 3 take their associated node as owner; type 3 reads its side
					// from its edge's data, type 2 is upper exactly when it has an in-edge.
					Node2 owner;
					if (data.getType() != 15)
						owner = data.getAssociatedNode();
					else
						owner = lastRealNode;
					// Dummies of one side form a chain with cost 1 between consecutive dummies of
					// the same owner, and the first dummy of a run is tied to the previous node
					// with cost 1 if that node is its owner.
					boolean upper;
					if (data.getType() != 2 && data.getType() != 15)
					{
						upper = graph.getEdgeData(data.getAssociatedEdge()).isUpperSide();
					}
					else
					{
						upper = node.inDegree() > 0;
					}
					if (upper)
					{
						if (upperVert != null)
						{
							connect(upperVert, vert, edgeSpan(g, layer, upperNode, node), upperOwner == owner ? 1 : 0, network, costs, lengths);
						}
						else if (prevVert != null)
						{
							connect(prevVert, vert, g.getWidth(prevNode) * 0.5 + edgeSpan(g, layer, prevNode, node), prevNode == owner ? 1 : 0, network, costs, lengths);
						}
						maxUpperY = Math.max(maxUpperY, g.getCenterY(node));
						// When the pending lower run belongs to another owner and reaches no lower
						// than this upper dummy's center, an arc keeps that run left of this
						// dummy; the tracker is then reset so the arc is added once.
						if (lowerVert != null && lowerOwner != owner && minLowerY <= g.getCenterY(node))
						{
							connect(lowerVert, vert, edgeSpan(g, layer, lowerNode, node), 0, network, costs, lengths);
							minLowerY = Double.MAX_VALUE;
						}
						if (data.getType() != 15)
							upperOwner = owner;
						upperNode = node;
						upperData = data;
						upperVert = vert;
					}
					else
					{
						if (lowerVert != null)
						{
							connect(lowerVert, vert, edgeSpan(g, layer, lowerNode, node), lowerOwner == owner ? 1 : 0, network, costs, lengths);
						}
						else if (prevVert != null)
						{
							connect(prevVert, vert, g.getWidth(prevNode) * 0.5 + edgeSpan(g, layer, prevNode, node), prevNode == owner ? 1 : 0, network, costs, lengths);
						}
						minLowerY = Math.min(minLowerY, g.getCenterY(node));
						if (upperVert != null && upperOwner != owner && maxUpperY >= g.getCenterY(node))
						{
							connect(upperVert, vert, edgeSpan(g, layer, upperNode, node), 0, network, costs, lengths);
							maxUpperY = -Double.MAX_VALUE;
						}
						lowerNode = node;
						lowerVert = vert;
						lowerData = data;
						if (data.getType() != 15)
							lowerOwner = owner;
					}
				}
				// The arc is added only when the second end of a same-layer edge is reached,
				// because the other end's vert is still null before that; it points from the
				// earlier node to the later one.
				if (data.getSameLayerEdgeCount() > 0)
				{
					for (ListNode2 sameCell = data.getSameLayerEdges(); sameCell != null; sameCell = sameCell.getNext())
					{
						Node2 other = ((Edge) sameCell.getData()).opposite(node);
						Node2 nodeVert = verts[node.index()];
						Node2 otherVert = verts[other.index()];
						if (nodeVert != null && otherVert != null)
							connect(otherVert, nodeVert, edgeSpan(g, layer, other, node), 1, network, costs, lengths);
					}
				}
			}

			// A type 3 node whose edge leads to a type 15 node is placed on that node's side of
			// its owner: after it when the type 15 node lies before the owner, else before it.
			NodeCursor ncl = postponed.nodes();
			while (ncl.ok())
			{
				Node2 postponedNode = ncl.node();
				NodeView postponedData;
				Node2 owner = (postponedData = this.graph.getNodeData(postponedNode)).getAssociatedNode();
				Edge ownerEdge;
				if ((ownerEdge = postponedData.getAssociatedEdge()) != null)
				{
					Node2 other = ownerEdge.opposite(owner);
					NodeView otherData = this.graph.getNodeData(other);
					NodeView ownerData = this.graph.getNodeData(owner);
					if (otherData.getType() == 15)
					{
						Node2 otherVert = verts[other.index()];
						Node2 postponedVert = verts[postponedNode.index()];
						if (otherData.getPosition() < ownerData.getPosition())
						{
							connect(otherVert, postponedVert, edgeSpan(g, layer, other, postponedNode), 1, network, costs, lengths);
						}
						else
							connect(postponedVert, otherVert, edgeSpan(g, layer, postponedNode, other), 1, network, costs, lengths);
					}
				}
				ncl.next();
			}
			// The last node of a type other than 2, 3 and 15 closes the layer toward supersink
			// and, when a lane separator lies right of its lane, toward that separator.
			if (prevNode != null)
			{
				connect(prevVert, supersink, edgeSpan(g, layer, prevNode, null) + g.getWidth(prevNode) * 0.5, 0, network, costs, lengths);
				int ind1 = prevNode.index();
				if (laneIndex[ind1] >= 0 && laneIndex[ind1] < laneVerts.length)
					connect(prevVert, laneVerts[laneIndex[ind1]], edgeSpan(g, layer, prevNode, null) + laneRight[laneIndex[ind1]] + g.getWidth(prevNode) * 0.5, 0, network, costs, lengths);
			}
		}

		// capacity holds each input edge's cost, later used for its hub arcs; an edge whose ends
		// share a network node keeps 0 and gets no hub.
		final int[] capacity = new int[g.edgeCount()];
		final SourceLayerComparator sourceComparator = new SourceLayerComparator(this);
		NodeCursor nd = g.nodes();
		while (nd.ok())
		{
			// Only odd fans are sorted, because only they have a single middle edge. Example:
			// out-degree 3 gives offsets -1, 0, 1, and offset 0 is the middle edge.
			boolean odd = (nd.node().outDegree() & 1) == 1;
			if (odd)
				nd.node().sortOutEdges(sourceComparator);
			int offset = -nd.node().outDegree() / 2;
			Edge current = nd.node().firstOutEdge();
			while (current != null)
			{
				int edgeId = current.index();
				if (verts[current.source().index()] != verts[current.target().index()])
				{
					// Marked edges keep the penalty (40); an unmarked edge between two leaves gets
					// alignedEdgeCost, and one with only a leaf source gets 41.
					int cost = this.crossingPenalty;
					if (!mark.getBool(current))
					{
						boolean sourceLeaf = isZeroSizedLeaf(graph, current.source());
						boolean targetLeaf = isZeroSizedLeaf(graph, current.target());
						if (sourceLeaf && targetLeaf)
						{
							cost = alignedEdgeCost;
						}
						else if (sourceLeaf)
						{
							cost++;
						}
					}
					// the middle edge of an odd number of edges should be straight
					if (odd && offset == 0)
						cost += this.crossingPenalty * 4;

					capacity[edgeId] = cost;
				}
				current = current.nextOutEdge();
				offset++;
			}
			nd.next();
		}

		final TargetLayerComparator targetComparator = new TargetLayerComparator(this);
		nd = g.nodes();
		while (nd.ok())
		{
			// Same bonus for the middle edge of an odd in-fan; it adds to the out-fan bonus when
			// an edge is the middle of both.
			if ((nd.node().inDegree() & 1) == 1)
			{
				nd.node().sortInEdges(targetComparator);
				int offset = -nd.node().inDegree() / 2;
				Edge current = nd.node().firstInEdge();
				while (current != null)
				{
					if (verts[current.source().index()] != verts[current.target().index()] && offset == 0)
					{
						capacity[current.index()] += this.crossingPenalty * 4;
					}
					current = current.nextInEdge();
					offset++;
				}
			}
			nd.next();
		}

		EdgeCursor ec = g.edges();
		while (ec.ok())
		{
			Edge supe = ec.edge();
			int edgeId = supe.index();
			double base;
			double weighted = base = capacity[edgeId];
			// Busy endpoints lower the cost by 10% per extra edge, at most 80%. Example: base 40,
			// source out-degree 3, target in-degree 2 gives 40 × 0.7 = 28.
			weighted = base * (1.0 - 0.1 * Math.min(8, supe.source().outDegree() + supe.target().inDegree() - 2));
			// Marked edges weigh half, scaled in compact mode by the layer span. Example: 5 layers
			// and an original edge from layer 1 to 3 give factor 2/4 = 0.5, so 28 becomes 7.
			if (mark.getBool(supe))
			{
				double factor = 1.0;

				if (isCompactEdges())
				{
					Edge orig;
					Node2 sourceNode;
					Node2 targetNode;
					if ((orig = this.graph.getEdgeData(supe).getOriginalEdge()) != null)
					{
						sourceNode = orig.source();
						targetNode = orig.target();
					}
					else
					{
						sourceNode = supe.source();
						targetNode = supe.target();
					}
					NodeView sourceData = this.graph.getNodeData(sourceNode);
					NodeView targetData = this.graph.getNodeData(targetNode);
					if (sourceData != null && targetData != null)
					{
						factor = (double) Math.abs(targetData.getLayer() - sourceData.getLayer()) / (layers.size() - 1);
					}
				}
				weighted *= 0.5 * factor;
			}

			if (isZeroSizedLeaf(this.graph, supe.source()) && weighted > 0.0)
				weighted += 2.0;

			// A positive base never drops below 1 after rounding, so the edge keeps a hub; a zero
			// base stays 0.
			capacity[edgeId] = (int) (base > 0.0 ? Math.max(1.0, weighted) : 0.0);
			ec.next();
		}

		// Edges between two different lanes (both ends in a lane) are scaled by compressionRatio;
		// a ratio of 0 drops them from the network.
		if (laneVerts != null)
		{
			ec = g.edges();
			while (ec.ok())
			{
				Edge curEG = ec.edge();
				int ni1 = curEG.source().index();
				int ni2 = curEG.target().index();
				if (laneIndex[ni1] != laneIndex[ni2] && laneIndex[ni1] >= 0 && laneIndex[ni2] >= 0)
				{
					int edgeId = curEG.index();
					capacity[edgeId] = (int) (capacity[edgeId] * this.compressionRatio);
				}
				ec.next();
			}
		}

		// addedCosts records the extra cost each hub arc receives in overlap mode, so the pass 1
		// total can leave it out.
		final PropertyStore addedCosts = Containers.createEdgeMap();
		for (int n = 0; n < layers.size(); n++)
		{
			final EdgeList edgeListBetweenTwoLayers = new EdgeList();

			for (ListNode2 list = layers.getLayer(n).getNodes().getFirstCell(); list != null; list = list.getNext())
			{
				for (Edge outEdge = ((Node2) list.getData()).firstOutEdge(); outEdge != null; outEdge = outEdge.nextOutEdge())
				{
					final int edgeId = outEdge.index();
					final int cap;
					if ((cap = capacity[edgeId]) > 0)
					{
						edgeListBetweenTwoLayers.add(outEdge);
						final Node2 v1 = verts[outEdge.source().index()];
						final Node2 v2 = verts[outEdge.target().index()];
						// The hub's two arcs both cost cap, and their lengths hold the difference
						// of the two port offsets, so the solver pays cap per unit that the ports
						// stand apart horizontally.
						if (v1 != v2)
						{
							final Node2 hub = network.createNode();
							edgeVerts[edgeId] = hub;
							final Edge e1 = network.createEdge(hub, v1);
							final Edge e2 = network.createEdge(hub, v2);
							costs.setInt(e1, cap);
							costs.setInt(e2, cap);

							final double start = 2520.0 * g.getSourceOffset(outEdge).getX();
							final double end = 2520.0 * g.getTargetOffset(outEdge).getX();
							// The offset difference goes on the arc toward the end with the
							// smaller offset. Example: source offset 5, target offset -3 gives
							// 12600 and -7560, so the target arc has length 20160 and the source
							// arc 0.
							if (start > end)
							{
								final int diff = (int) Math.rint(start - end);
								lengths.setInt(e1, 0);
								lengths.setInt(e2, diff);
							}
							else
							{
								lengths.setInt(e1, (int) Math.rint(end - start));
								lengths.setInt(e2, 0);
							}
						}
					}
				}
			}
			// In overlap mode, each layer's non-conflicting edge set gets its hub arcs raised by
			// an extra cost, which favors drawing them straight.
			if (weights == null && alignWith == null && overlapMode)
			{
				final EdgeCursor edges = buildReducedEdges(edgeListBetweenTwoLayers, (PropertyReader) borderMark).edges();
				while (edges.ok())
				{
					final Edge curEG = edges.edge();
					final NodeView sourceData = this.graph.getNodeData(curEG.source());
					final NodeView targetData = this.graph.getNodeData(curEG.target());
					final boolean bothDummies = sourceData.getType() != 0 && targetData.getType() != 0;
					final boolean portPair = !(sourceData.getType() != 6 && targetData.getType() != 7);
					// Edges whose ends are both of other types than 0, and are not a type 6 source
					// or type 7 target, get 100000; all others 10000.
					final int extraCost = bothDummies && !portPair ? 100000 : 10000;

					final EdgeCursor hubEdges = edgeVerts[curEG.index()].edges();
					while (hubEdges.ok())
					{
						final Edge hubEdge = hubEdges.edge();
						final int newCost = costs.getInt(hubEdge) + extraCost;
						addedCosts.setInt(hubEdge, extraCost);
						costs.setInt(hubEdge, newCost);
						hubEdges.next();
					}
					edges.next();
				}
			}
		}

		// Each aligned node gets a hub tied to the shared anchor node and to its network node,
		// both arcs costing highEdgeCost.
		if (alignLeft && hasAlignedNodes)
		{
			anchor = network.createNode();
			final int anchorCost = this.highEdgeCost;
			final NodeCursor nc = g.nodes();
			while (nc.ok())
			{
				final Node2 v = nc.node();
				if (isAlignedNode(graph, v, false))
				{
					final Node2 vertV = verts[v.index()];
					final Node2 hub = network.createNode();
					final Edge toAnchor = network.createEdge(hub, anchor);
					final Edge toNode = network.createEdge(hub, vertV);
					costs.setInt(toAnchor, anchorCost);
					costs.setInt(toNode, anchorCost);

					// The node's current x times 2520 goes on the node arc when positive,
					// otherwise on the anchor arc. Example: x = 10 gives length 25200 toward the
					// node.
					double position;
					if ((position = 2520.0 * g.getCenterX(v)) > 0.0)
					{
						final int len = (int) Math.rint(position - 0.0);
						lengths.setInt(toAnchor, 0);
						lengths.setInt(toNode, len);
					}
					else
					{
						lengths.setInt(toAnchor, (int) Math.rint(0.0 - position));
						lengths.setInt(toNode, 0);
					}
				}
				nc.next();
			}
		}

		// In pass 1, each group arc costs twice the sum of all other network costs without the
		// overlap extras, counting each cost of 0 as 1, so the solver keeps groups as narrow as it
		// can.
		if (pass == 1)
		{
			int totalCost = 0;
			final EdgeCursor ef = network.edges();
			while (ef.ok())
			{
				final Edge edge2 = ef.edge();
				final int diff = costs.getInt(edge2) - addedCosts.getInt(edge2);
				totalCost += diff == 0 ? 1 : diff;
				ef.next();
			}
			final EdgeCursor added = addedList.edges();
			while (added.ok())
			{
				costs.setInt(added.edge(), 2 * totalCost);
				added.next();
			}
		}
		else
		{
			final EdgeCursor added = addedList.edges();
			while (added.ok())
			{
				costs.setInt(added.edge(), 1);
				added.next();
			}
		}

		// maxCost is read after the group costs are set, so a large pass 1 group cost also
		// triggers rescaling.
		int maxCost = 0;
		EdgeCursor costCursor = network.edges();
		while (costCursor.ok())
		{
			maxCost = Math.max(maxCost, costs.getInt(costCursor.edge()));
			costCursor.next();
		}
		// scale down large costs to keep the solver's sums in range
		if (maxCost > BIG_COST)
		{
			// Example: maxCost 57000 gives divisor 57000/19000 = 3; a cost of 30000 becomes 11000,
			// the maximum becomes 20000, and costs below 1000 stay unchanged.
			int divisor = maxCost / (BIG_COST - MID_COST);
			EdgeCursor scaleCursor = network.edges();
			while (scaleCursor.ok())
			{
				Edge curEG = scaleCursor.edge();
				int cost;
				if ((cost = costs.getInt(curEG)) >= MID_COST)
					costs.setInt(curEG, cost / divisor + MID_COST);

				scaleCursor.next();
			}
		}

		// adjustLayer edits first in place, relative to the anchor's position, before the second
		// solve.
		if (this.fixedPlacement)
		{
			final int[] first = new int[network.nodeCount()];
			long remaining = this.timeLimit - System.currentTimeMillis() + startTime;
			MinCostSolver.solve(network, Containers.createNodeMap(first), costs, lengths, remaining);
			if (anchor != null)
			{
				adjustLayer(g, layers, graph, -first[anchor.index()], first, verts);
			}

			// Reversing every arc mirrors the network; the hub arcs are then reversed back and
			// their lengths swapped, so they still start at their hub with the lengths mirrored.
			final int[] second = new int[network.nodeCount()];
			final EdgeCursor reverseCursor = network.edges();
			while (reverseCursor.ok())
			{
				network.reverseEdge(reverseCursor.edge());
				reverseCursor.next();
			}

			// After the full reversal, each hub's two arcs are its in-edges, which is why
			// firstInEdge and nextInEdge find both.
			for (int k = 0; k < edgeVerts.length; k++)
			{
				final Node2 hub;
				if ((hub = edgeVerts[k]) != null)
				{
					Edge f1 = hub.firstInEdge();
					final Edge f2 = f1.nextInEdge();
					network.reverseEdge(f1);
					network.reverseEdge(f2);
					int firstLength = lengths.getInt(f1);
					lengths.setInt(f1, lengths.getInt(f2));
					lengths.setInt(f2, firstLength);
				}
			}

			long remaining2 = this.timeLimit - System.currentTimeMillis() + startTime;
			MinCostSolver.solve(network, Containers.createNodeMap(second), costs, lengths, remaining2);

			// Negating the mirrored solution maps it back onto the same direction as the first, so
			// both can be averaged.
			for (int n0 = 0; n0 < second.length; n0++)
			{
				second[n0] = -second[n0];
			}

			if (anchor != null)
			{
				adjustLayer(g, layers, graph, -second[anchor.index()], second, verts);
			}
			int nDiff;

			// Without an anchor, the shift uses supersource's former out-arcs, now in-arcs, so
			// that the leftmost node border in both solutions lines up.
			if (anchor != null)
			{
				nDiff = -(first[anchor.index()] + second[anchor.index()]);
			}
			else
			{
				int minFirst = Integer.MAX_VALUE;
				int minSecond = Integer.MAX_VALUE;
				if (supersource.inDegree() > 0)
				{
					for (Edge e = supersource.firstInEdge(); e != null; e = e.nextInEdge())
					{
						int sourceId = e.source().index();
						int len = lengths.getInt(e);
						minFirst = Math.min(minFirst, first[sourceId] - len);
						minSecond = Math.min(minSecond, second[sourceId] - len);
					}
					nDiff = -(minFirst + minSecond);
				}
				else
				{
					nDiff = 0;
				}
			}
			// The factor is 1/5040: summing both solutions and dividing by twice 2520 averages
			// them. Example: 25200 and 25200 with nDiff 0 give x = 10.
			nd = g.nodes();
			while (nd.ok())
			{
				final Node2 v = nd.node();
				final int id = verts[v.index()].index();
				if (anchor == null || !isAlignedNode(graph, v, false))
					g.setCenter(v, (first[id] + second[id] + nDiff) * 0.0001984126984126984, g.getCenterY(v));

				nd.next();
			}

			// Lane borders are read back from supersource, the separators and supersink in the
			// same averaged scale; each lane's left border equals the right border of the lane
			// before it.
			if (laneVerts != null)
			{
				laneLeft[0] = (first[supersource.index()] + second[supersource.index()] + nDiff) * 0.0001984126984126984 - laneLeft[0];

				for (int k = 0; k < laneVerts.length; k++)
				{
					final int id = laneVerts[k].index();
					laneRight[k] = (first[id] + second[id] + nDiff) * 0.0001984126984126984;
					if (k > 0)
						laneLeft[k] = laneRight[k - 1];
				}
				if (laneVerts.length > 0)
					laneLeft[laneVerts.length] = laneRight[laneVerts.length - 1];
				laneRight[laneVerts.length] += (first[supersink.index()] + second[supersink.index()] + nDiff) * 0.0001984126984126984;
			}
		}
		else
		{
			// Single solve: positions are divided by 2520 after the shift nDiff.
			int[] first = new int[network.nodeCount()];
			long remaining = this.timeLimit - System.currentTimeMillis() + startTime;
			MinCostSolver.solve(network, Containers.createNodeMap(first), costs, lengths, remaining);

			// Without an anchor, the shift makes the smallest supersource target position minus
			// its arc length 0. Example: targets 30000 and 25200 with lengths 5040 and 2520 give
			// min 22680, so nDiff is -22680.
			int nDiff;
			if (anchor != null)
			{
				nDiff = -first[anchor.index()];
				adjustLayer(g, layers, graph, nDiff, first, verts);
			}
			else
			{
				int minFirst = Integer.MAX_VALUE;
				if (supersource.outDegree() > 0)
				{
					for (Edge e = supersource.firstOutEdge(); e != null; e = e.nextOutEdge())
					{
						int targetId = e.target().index();
						int len = lengths.getInt(e);
						minFirst = Math.min(minFirst, first[targetId] - len);
					}
					nDiff = -minFirst;
				}
				else
				{
					nDiff = 0;
				}
			}

			// Aligned nodes keep their x when an anchor exists, because adjustLayer already fit
			// the others around them.
			nd = g.nodes();
			while (nd.ok())
			{
				final Node2 v = nd.node();
				if (anchor == null || !isAlignedNode(graph, v, false))
					g.setCenter(v, (nDiff + first[verts[v.index()].index()]) * 0.0003968253968253968, g.getCenterY(v));

				nd.next();
			}
			// Every node contributes two entries, its in-side and its out-side; the comparator
			// sets the order in which spreadPorts handles them.
			if (isFinished())
			{
				LinkedNodeList sides = new LinkedNodeList();
				NodeCursor it = g.nodes();
				while (it.ok())
				{
					Node2 curNode = it.node();
					sides.add(new OrderedEntry(curNode, false, curNode.inDegree()));
					sides.add(new OrderedEntry(curNode, true, curNode.outDegree()));
					it.next();
				}
				sides.sort(new SegmentOrderComparator(this));
				ListCursor lc = sides.cursor();
				while (lc.ok())
				{
					OrderedEntry side = (OrderedEntry) lc.current();
					spreadPorts(side.node, g, this.graph, side.forward);
					lc.next();
				}
			}

			// Same lane border readback as in the averaged branch, using the scale of a single
			// solution.
			if (laneVerts != null)
			{
				laneLeft[0] = (first[supersource.index()] + nDiff) * 0.0003968253968253968 - laneLeft[0];

				for (int k = 0; k < laneVerts.length; k++)
				{
					laneRight[k] = (first[laneVerts[k].index()] + nDiff) * 0.0003968253968253968;
					if (k > 0)
						laneLeft[k] = laneRight[k - 1];
				}
				if (laneVerts.length > 0)
					laneLeft[laneVerts.length] = laneRight[laneVerts.length - 1];
				laneRight[laneVerts.length] += (first[supersink.index()] + nDiff) * 0.0003968253968253968;
			}
		}

		// Nodes that share a lane index all write the same border and width into their
		// LaneSettings.
		if (laneVerts != null)
		{
			for (int n = 0; n < layers.size(); n++)
			{
				int position = 0;
				for (ListNode2 list = layers.getLayer(n).getNodes().getFirstCell(); list != null; list = list.getNext())
				{
					final Node2 node = (Node2) list.getData();
					index[node.index()] = position++;

					LaneSettings lane;
					if ((lane = this.graph.getNodeData(node).getLaneSettings()) != null)
					{
						final int lbl = lane.getIndex();
						lane.setPosition(laneLeft[lbl]);
						lane.setWidth(laneRight[lbl] - laneLeft[lbl]);
					}
				}
			}
		}

		// The run's references are dropped so edgeSpan and graphOf do not see stale data after the
		// run.
		this.graph = null;
		this.contextProvider = null;
	}

	/**
	 * Builds the conflict graph of the given edges and returns the edges of an independent set of it.
	 */
	private EdgeList buildReducedEdges(final EdgeList edges, final PropertyReader excluded)
	{
		// Each non-excluded edge becomes a conflict node; edges sharing a source or target of
		// another type than 0 conflict, as do crossing edges, and an independent set of this graph
		// yields edges that can all get the extra cost.
		final Graph conflicts = new Graph();
		final HashSet sources = new HashSet<>();
		final NodeList sourceList = new NodeList();
		final HashSet targets = new HashSet<>();
		final NodeList targetList = new NodeList();
		final PropertyStore edgeToNode = Containers.createEdgeMap();
		final NodeMap nodeToEdge = Containers.createNodeMap();
		final EdgeCursor ec = edges.edges();
		while (ec.ok())
		{
			final Edge edge0 = ec.edge();
			if (!excluded.getBool(edge0))
			{
				if (sources.add(edge0.source))
					sourceList.add(edge0.source);
				if (targets.add(edge0.target))
					targetList.add(edge0.target);
				Node2 conflictNode = conflicts.createNode();
				edgeToNode.set(edge0, conflictNode);
				nodeToEdge.set(conflictNode, edge0);
			}
			ec.next();
		}
		// For a node of another type than 0, every pair of its non-excluded out-edges conflicts;
		// getEdgeTo stops a pair from being linked twice.
		NodeCursor nodes = sourceList.nodes();
		while (nodes.ok())
		{
			Node2 cur = nodes.node();
			if (graph.getNodeData(cur).getType() != 0)
			{
				Edge[] adjacent = new EdgeList(cur.outEdges()).toEdgeArray();
				for (int u = 0; u < adjacent.length; u++)
				{
					if (!excluded.getBool(adjacent[u]))
					{
						Node2 first = (Node2) edgeToNode.get(adjacent[u]);
						for (int h = u + 1; h < adjacent.length; h++)
						{
							if (!excluded.getBool(adjacent[h]))
							{
								Node2 second = (Node2) edgeToNode.get(adjacent[h]);
								if (first.getEdgeTo(second) == null)
								{
									conflicts.createEdge(first, second);
								}
							}
						}
					}
				}
			}
			nodes.next();
		}
		NodeCursor targetNodes = targetList.nodes();
		while (targetNodes.ok())
		{
			Node2 cur = targetNodes.node();
			if (graph.getNodeData(cur).getType() != 0)
			{
				Edge[] adjacent = new EdgeList(cur.inEdges()).toEdgeArray();
				for (int u = 0; u < adjacent.length; u++)
				{
					if (!excluded.getBool(adjacent[u]))
					{
						Node2 first = (Node2) edgeToNode.get(adjacent[u]);
						for (int h = u + 1; h < adjacent.length; h++)
						{
							if (!excluded.getBool(adjacent[h]))
							{
								Node2 second = (Node2) edgeToNode.get(adjacent[h]);
								if (first.getEdgeTo(second) == null)
								{
									conflicts.createEdge(first, second);
								}
							}
						}
					}
				}
			}
			targetNodes.next();
		}
		// Crossing pairs are tested among the given edges only, through crosses, which requires
		// each pair to join the same two layers.
		Edge[] all = edges.toEdgeArray();
		for (int a = 0; a < all.length; a++)
		{
			Edge costa = all[a];
			if (!excluded.getBool(costa))
			{
				Node2 first = (Node2) edgeToNode.get(costa);
				for (int e = a + 1; e < all.length; e++)
				{
					Edge other = all[e];
					if (!excluded.getBool(other) && crosses(costa, other, graph))
					{
						conflicts.createEdge(first, (Node2) edgeToNode.get(other));
					}
				}
			}
		}

		// With fixedPlacement, edges from a type 6 source or into a type 7 target are dropped from
		// the result.
		final EdgeList result = new EdgeList();
		NodeCursor independent = Graphs.independentSet(conflicts).nodes();
		while (independent.ok())
		{
			Edge edge = (Edge) nodeToEdge.get(independent.node());
			NodeView sourceData = graph.getNodeData(edge.source);
			NodeView targetData = graph.getNodeData(edge.target);
			if (!fixedPlacement || sourceData.getType() != 6 && targetData.getType() != 7)
				result.add(edge);
			independent.next();
		}
		return result;
	}

	private static boolean crosses(final Edge u, final Edge v, final EdgeVertexMapper g)
	{
		// Positions and layers come from the run's node data, not from the current coordinates.
		NodeView u1 = g.getNodeData(u.source);
		NodeView v1 = g.getNodeData(v.source);
		NodeView u2 = g.getNodeData(u.target);
		NodeView v2 = g.getNodeData(v.target);
		// Only a strict swap of order counts. Example: u from 1 to 3 and v from 2 to 0 cross;
		// edges sharing a source or a target do not.
		if (u1.getLayer() == v1.getLayer() && u2.getLayer() == v2.getLayer())
		{
			if ((u1.getPosition() < v1.getPosition() && u2.getPosition() > v2.getPosition())
					|| (u1.getPosition() > v1.getPosition() && u2.getPosition() < v2.getPosition()))
				return true;

			return false;
		}
		// Edges that do not join the same two layers cannot be compared, so the call fails at
		// once.
		throw new RuntimeException("wrong input");
	}

	/**
	 * Moves the aligned nodes of each layer to their current x-coordinates and shifts or stretches the
	 * other nodes of the layer accordingly.
	 */
	private void adjustLayer(LayoutGraph g, final LayerList layers, EdgeVertexMapper graph, int offset, int[] positions, Node2[] verts)
	{
		// positions are indexed by network node, so input nodes that share a network node are
		// moved together.
		if (!useAlignment)
			return;
		for (int lk = 0; lk < layers.size(); lk++)
		{
			Node3 currentlayer = layers.getLayer(lk);
			ListNode2 lastAligned = null;
			int lastShift = 0;
			for (ListNode2 currentNodes = currentlayer.getNodes().head; currentNodes != null; currentNodes = currentNodes.next)
			{
				Node2 n1 = (Node2) currentNodes.value;
				if (isAlignedNode(graph, n1, false))
				{
					int shift;
					// shift is how far the aligned node's current x (times 2520) lies from its
					// solved position relative to the anchor; nothing moves while both it and the
					// previous shift are 0.
					if ((shift = (int) Math.rint(g.getCenterX(n1) * scaleFactor) - (offset + positions[verts[n1.index()].index()])) != 0 || lastShift != 0)
					{
						// Before the first aligned node only a shift to the left is passed on, to
						// all earlier nodes, so they stay left of it.
						if (lastAligned == null)
						{
							if (shift < 0)
							{
								for (ListNode2 cell = currentlayer.getNodes().head; cell != currentNodes; cell = cell.next)
								{
									positions[verts[((Node2) cell.value).index()].index()] += shift;
								}
							}
						}
						else
						{
							// When the shift shrinks, the nodes between are rescaled linearly.
							// Example: previous at 100 with shift 20, current at 300 with shift
							// -40, a node at 200 moves to 120 + rint(0.5 × 140) = 190.
							int diff;
							if ((diff = shift - lastShift) < 0)
							{
								int from = positions[verts[((Node2) lastAligned.value).index()].index()] - lastShift;
								int to = positions[verts[n1.index()].index()];
								for (ListNode2 cell = lastAligned.next; cell != currentNodes; cell = cell.next)
								{
									Node2 between = (Node2) cell.value;
									double ratio = (double) (positions[verts[between.index()].index()] - from) / (to - from);
									positions[verts[between.index()].index()] = from + lastShift + (int) Math.rint(ratio * (to + shift - (from + lastShift)));
								}
							}
							else if (lastShift > 0)
							{
								// When the shift grows after a positive one, the nodes between
								// move by the previous shift plus half the increase.
								int step = lastShift + diff / 2;
								for (ListNode2 cell = lastAligned.next; cell != currentNodes; cell = cell.next)
								{
									positions[verts[((Node2) cell.value).index()].index()] += step;
								}
							}
						}
						// The aligned node itself moves by its full shift after the nodes before
						// it are adjusted.
						positions[verts[n1.index()].index()] += shift;
					}
					lastShift = shift;
					lastAligned = currentNodes;
				}
			}
			// A positive last shift is passed on to all nodes right of the last aligned node, so
			// they keep their distance to it.
			if (lastShift > 0 && lastAligned != null)
			{
				for (ListNode2 cell = lastAligned.next; cell != null; cell = cell.next)
				{
					positions[verts[((Node2) cell.value).index()].index()] += lastShift;
				}
			}
		}
	}

	private static void connect(Node2 v1, Node2 v2, double length, double regulation, Graph network, PropertyStore costs, PropertyStore lengths)
	{
		// Rounds a fractional cost to the nearest integer. Example: 16000 × 0.35 = 5600 stays
		// 5600, and 12.6 becomes 13.
		connect(v1, v2, length, (int) Math.rint(regulation), network, costs, lengths);
	}

	private static Edge connect(Node2 v1, Node2 v2, double length, int regulation, Graph network, PropertyStore costs, PropertyStore lengths)
	{
		// Every call adds a new arc, even between nodes that are already joined.
		Edge edge = network.createEdge(v1, v2);
		costs.setInt(edge, regulation);
		// The length is rounded up, so the minimum distance is never shortened. Example: 35.0001
		// gives ceil(88200.252) = 88201; zero or negative lengths give 0.
		if (length > 0.0)
			lengths.setInt(edge, (int) Math.ceil(2520.0 * length));
		else
			lengths.setInt(edge, 0);
		return edge;
	}

	/**
	 * @return the minimum distance between the two nodes as given by the {@link #contextProvider}, or 0
	 */
	private double edgeSpan(LayoutGraph g, Node3 layer, Node2 curz, Node2 cur)
	{
		// A null node stands for the layer border; two aligned neighbors may touch, since their x
		// comes from alignment.
		if (useAlignment && curz != null && cur != null && isAlignedNode(this.graph, curz, false) && isAlignedNode(this.graph, cur, false))
			return 0.0;

		double span;
		// A negative gap from the provider counts as no gap.
		if (contextProvider != null && (span = contextProvider.measureGap(g, layer, this.graph, curz, cur)) >= 0.0)
			return span;
		return 0.0;
	}

	private boolean isCompactEdges()
	{
		return compactEdges;
	}

	private void setCompactEdges(final boolean compactEdges)
	{
		this.compactEdges = compactEdges;
	}

	/**
	 * Distributes the ends of the edges at the source and the target node of the given edge around it.
	 */
	private void routeEdgeEnds(final Edge edge, final LayoutGraph g, final EdgeVertexMapper graph)
	{
		// Only edges whose ports are not strong and lie on the expected sides are handled; the
		// edge's own end is centered, with offset 0.
		if (isPortFree(graph.getEdgeData(edge), false))
		{
			LinkedNodeList top = collectTopPorts(edge.source, graph, g);
			LinkedNodeList before = new LinkedNodeList();
			LinkedNodeList after = new LinkedNodeList();
			boolean found = false;
			ListCursor cursor = top.cursor();
			while (cursor.ok())
			{
				EdgeEnd end;
				if ((end = (EdgeEnd) cursor.current()).matches(edge))
				{
					found = true;
					end.setFirstOffset(new Point(0.0, end.getFirstOffset().y));
				}
				else if (!found)
				{
					before.add(end);
				}
				else
				{
					after.add(end);
				}
				cursor.next();
			}

			// Ends before the edge spread to the left and ends after it to the right, with equal
			// steps. Example: width 40, two before and one after give step 20/2.5 = 8, so -8, -16
			// and +8.
			double half = g.getWidth(edge.source) / 2.0;
			double step = half / (Math.max(before.size(), after.size()) + 0.5);
			double k = 0.0;

			// Reversing makes the end nearest the edge get the smallest offset.
			before.reverse();
			ListCursor beforeCursor = before.cursor();
			while (beforeCursor.ok())
			{
				EdgeEnd end = (EdgeEnd) beforeCursor.current();
				k -= step;
				end.setFirstOffset(new Point(k, end.getFirstOffset().y));
				beforeCursor.next();
			}
			double step2 = half / (Math.max(before.size(), after.size()) + 0.5);
			double k2 = 0.0;
			ListCursor afterCursor = after.cursor();
			while (afterCursor.ok())
			{
				EdgeEnd end = (EdgeEnd) afterCursor.current();
				k2 += step2;
				end.setFirstOffset(new Point(k2, end.getFirstOffset().y));
				afterCursor.next();
			}

			// The target side repeats the same spreading with the in-side ends of the target and
			// their second offsets.
			LinkedNodeList bottom = collectBottomPorts(edge.target, graph, g);
			LinkedNodeList before2 = new EdgeList();
			LinkedNodeList after2 = new EdgeList();
			boolean found2 = false;
			ListCursor cursor2 = bottom.cursor();
			while (cursor2.ok())
			{
				EdgeEnd end;
				if ((end = (EdgeEnd) cursor2.current()).matches(edge))
				{
					found2 = true;
					end.setSecondOffset(new Point(0.0, end.getSecondOffset().y));
				}
				else if (!found2)
				{
					before2.add(end);
				}
				else
				{
					after2.add(end);
				}
				cursor2.next();
			}

			double half2 = g.getWidth(edge.target) / 2.0;
			double step3 = half2 / (Math.max(before2.size(), after2.size()) + 0.5);
			double k3 = 0.0;
			before2.reverse();
			ListCursor beforeCursor2 = before2.cursor();
			while (beforeCursor2.ok())
			{
				EdgeEnd end = (EdgeEnd) beforeCursor2.current();
				k3 -= step3;
				end.setSecondOffset(new Point(k3, end.getSecondOffset().y));
				beforeCursor2.next();
			}
			double step4 = half2 / (Math.max(before2.size(), after2.size()) + 0.5);
			double k4 = 0.0;
			ListCursor afterCursor2 = after2.cursor();
			while (afterCursor2.ok())
			{
				EdgeEnd end = (EdgeEnd) afterCursor2.current();
				k4 += step4;
				end.setSecondOffset(new Point(k4, end.getSecondOffset().y));
				afterCursor2.next();
			}
		}
	}

	/**
	 * Fixes the edge ends of one side of the node that can keep their positions and spreads the others
	 * between them.
	 */
	private void spreadPorts(final Node2 node, final LayoutGraph g, final EdgeVertexMapper graph, final boolean top)
	{
		// An end becomes a fixed anchor when its node range allows it, it lies right of the last
		// anchor by more than MIN_SPACING per pending end plus one, and leaves that much room per
		// remaining end. Example: node 0..30, ends at x 2, 10, 20: 2 waits, 10 and 20 become
		// anchors.
		double left;
		double right = (left = g.getX(node)) + g.getWidth(node);
		if (top)
		{
			LinkedNodeList ports = collectTopPorts(node, graph, g);
			LinkedNodeList anchors = new LinkedNodeList();
			double px = left;
			LinkedNodeList groups = new LinkedNodeList();
			LinkedNodeList current = new LinkedNodeList();
			int remaining = ports.size();
			ListCursor cursor = ports.cursor();
			while (cursor.ok())
			{
				EdgeEnd end = (EdgeEnd) cursor.current();
				remaining--;
				double curx = end.getSecondPoint().x;
				if (isPortInRange(end, g, true) && curx > px && curx - px > MIN_SPACING * (current.size() + 1) && right - curx > MIN_SPACING * (remaining + 1))
				{
					px = end.getSecondPoint().x;
					end.setFirstPoint(new Point(px, end.getFirstPoint().y));
					anchors.add(end);
					groups.add(current);
					current = new LinkedNodeList();
				}
				else
				{
					current.add(end);
				}
				cursor.next();
			}
			if (!anchors.isEmpty())
			{
				groups.add(current);
				distributePorts((EdgeEnd[]) anchors.toArray(new EdgeEnd[anchors.size()]), groups, g, true);
			}
			return;
		}
		LinkedNodeList bottom = collectBottomPorts(node, graph, g);
		LinkedNodeList anchors = new LinkedNodeList();
		double px = left;
		LinkedNodeList groups = new LinkedNodeList();
		LinkedNodeList current = new EdgeList();
		int remaining = bottom.size();
		ListCursor cursor = bottom.cursor();
		while (cursor.ok())
		{
			EdgeEnd end = (EdgeEnd) cursor.current();
			remaining--;
			double curx = end.getFirstPoint().x;
			if (isPortInRange(end, g, false) && curx > px && curx - px > MIN_SPACING * (current.size() + 1) && right - curx > MIN_SPACING * (remaining + 1))
			{
				px = end.getFirstPoint().x;
				end.setSecondPoint(new Point(px, end.getSecondPoint().y));
				anchors.add(end);
				groups.add(current);
				current = new LinkedNodeList();
			}
			else
			{
				current.add(end);
			}
			cursor.next();
		}
		if (!anchors.isEmpty())
		{
			groups.add(current);
			distributePorts((EdgeEnd[]) anchors.toArray(new EdgeEnd[anchors.size()]), groups, g, false);
		}
	}

	/**
	 * The x of the other end must lie strictly inside the node's horizontal range, and a port
	 * constraint on this end must be weak and on the expected side.
	 */
	private static boolean isPortInRange(final EdgeEnd end, final LayoutGraph g, final boolean first)
	{
		if (first)
		{
			Bounds3 bounds = g.nodeRect(end.getFirstNode());
			double x = end.getSecondPoint().x;
			if (end.sourcePort != null && (end.sourcePort.strong || !end.sourcePort.isAtSouth())
					|| !(x > bounds.originX) || !(x < bounds.originX + bounds.width))
				return false;

			return true;
		}
		Bounds3 bounds = g.nodeRect(end.getSecondNode());
		double x = end.getFirstPoint().x;
		if (end.targetPort != null && (end.targetPort.strong || !end.targetPort.isAtNorth())
				|| !(x > bounds.originX) || !(x < bounds.originX + bounds.width))
			return false;

		return true;
	}

	/**
	 * Spreads the edge ends of each group evenly between the fixed edge ends that enclose the group.
	 */
	private static void distributePorts(EdgeEnd[] arr, LinkedNodeList groups, LayoutGraph g, boolean first)
	{
		// groups holds one group more than there are anchors, so the cursor still has the trailing
		// group after the loop.
		if (arr != null && arr.length != 0)
		{
			ListCursor groupCursor = groups.cursor();
			double x = first ? g.getX(arr[0].getFirstNode()) : g.getX(arr[0].getSecondNode());
			for (int i = 0; i < arr.length; i++)
			{
				EdgeEnd anchorEnd = arr[i];
				double anchorX = first ? anchorEnd.getFirstPoint().x : anchorEnd.getSecondPoint().x;
				LinkedNodeList group;
				if (!(group = (LinkedNodeList) groupCursor.current()).isEmpty())
				{
					int size = group.size();
					// The first group spans from the node's left border and uses size + 0.5 steps,
					// later groups use size + 1 between anchors. Example: left 0, anchor 10, one
					// end gives step 6.67, placing it at 3.33.
					double step = (anchorX - x) / (i == 0 ? size + 0.5 : size + 1);
					group.reverse();
					double px = anchorX;
					ListCursor endCursor = group.cursor();
					while (endCursor.ok())
					{
						EdgeEnd end = (EdgeEnd) endCursor.current();
						px -= step;
						if (first)
							end.setFirstPoint(new Point(px, end.getFirstPoint().y));
						else
							end.setSecondPoint(new Point(px, end.getSecondPoint().y));
						endCursor.next();
					}
				}
				x = anchorX;
				groupCursor.next();
			}
			LinkedNodeList last;
			// The ends after the last anchor are spread toward the node's right border with size +
			// 0.5 steps.
			if (!(last = (LinkedNodeList) groupCursor.current()).isEmpty())
			{
				EdgeEnd lastEnd = arr[arr.length - 1];
				double step = ((first
						? g.getX(lastEnd.getFirstNode()) + g.getWidth(lastEnd.getFirstNode())
						: g.getX(lastEnd.getSecondNode()) + g.getWidth(lastEnd.getSecondNode())) - x)
						/ (last.size() + 0.5);
				double px = x;
				ListCursor endCursor = last.cursor();
				while (endCursor.ok())
				{
					EdgeEnd end = (EdgeEnd) endCursor.current();
					px += step;
					if (first)
						end.setFirstPoint(new Point(px, end.getFirstPoint().y));
					else
						end.setSecondPoint(new Point(px, end.getSecondPoint().y));
					endCursor.next();
				}
			}
		}
	}

	private static boolean isPortFree(final TileContext edgeData, final boolean allowStrong)
	{
		// Returns false when either end has a constraint that is strong (unless allowStrong) or
		// that is not on the side facing the other layer.
		if (edgeData.getSourceConstraint() != null && (edgeData.getSourceConstraint().strong && !allowStrong || !edgeData.getSourceConstraint().isAtSouth())
				|| edgeData.getTargetConstraint() != null && (edgeData.getTargetConstraint().strong && !allowStrong || !edgeData.getTargetConstraint().isAtNorth()))
			return false;
		return true;
	}

	private LinkedNodeList collectTopPorts(Node2 node, EdgeVertexMapper graph, LayoutGraph g)
	{
		// Collects the out-edges without a strong source constraint, plus same-layer edges with a
		// weak constraint of side 2 at this node, all sorted by StartPositionComparator.
		LinkedNodeList ports = new LinkedNodeList();
		EdgeCursor outEdges = node.outEdges();
		while (outEdges.ok())
		{
			Edge supe = outEdges.edge();
			TileContext edgeData;
			if ((edgeData = graph.getEdgeData(supe)).getSourceConstraint() == null || !edgeData.getSourceConstraint().strong)
				ports.add(new EdgeEnd(supe, g, graph, false, (byte) 0));
			outEdges.next();
		}
		NodeView data;
		if ((data = graph.getNodeData(node)).getSameLayerEdgeCount() > 0)
		{
			for (ListNode2 cell = data.getSameLayerEdges(); cell != null; cell = cell.next)
			{
				Edge supe = (Edge) cell.value;
				TileContext edgeData = graph.getEdgeData(supe);
				if (supe.source == node && edgeData.getSourceConstraint() != null && !edgeData.getSourceConstraint().strong && edgeData.getSourceConstraint().side == 2)
					ports.add(new EdgeEnd(supe, g, graph, false, (byte) 0));
				else if (supe.target == node && edgeData.getTargetConstraint() != null && !edgeData.getTargetConstraint().strong && edgeData.getTargetConstraint().side == 2)
					ports.add(new EdgeEnd(supe, g, graph, true, (byte) 0));
			}
		}
		ports.sort(new StartPositionComparator(this));
		return ports;
	}

	private LinkedNodeList collectBottomPorts(Node2 node, EdgeVertexMapper graph, LayoutGraph g)
	{
		// Collects the in-edges without a strong target constraint, plus same-layer edges with a
		// weak constraint of side 1 at this node, all sorted by EndPositionComparator.
		LinkedNodeList ports = new EdgeList();
		EdgeCursor inEdges = node.inEdges();
		while (inEdges.ok())
		{
			Edge supe = inEdges.edge();
			TileContext edgeData;
			if ((edgeData = graph.getEdgeData(supe)).getTargetConstraint() == null || !edgeData.getTargetConstraint().strong)
				ports.add(new EdgeEnd(supe, g, graph, false, (byte) 0));
			inEdges.next();
		}
		NodeView data;
		if ((data = graph.getNodeData(node)).getSameLayerEdgeCount() > 0)
		{
			for (ListNode2 cell = data.getSameLayerEdges(); cell != null; cell = cell.next)
			{
				Edge supe = (Edge) cell.value;
				TileContext edgeData = graph.getEdgeData(supe);
				if (supe.target == node && edgeData.getTargetConstraint() != null && !edgeData.getTargetConstraint().strong && edgeData.getTargetConstraint().side == 1)
					ports.add(new EdgeEnd(supe, g, graph, false, (byte) 0));
				else if (supe.source == node && edgeData.getSourceConstraint() != null && !edgeData.getSourceConstraint().strong && edgeData.getSourceConstraint().side == 1)
					ports.add(new EdgeEnd(supe, g, graph, true, (byte) 0));
			}
		}
		ports.sort(new EndPositionComparator(this));
		return ports;
	}

	/**
	 * Marks, for each pair of adjacent layers, a set of weighted edges between them that do not cross
	 * each other.
	 */
	private static void prepareAlignment(final LayoutGraph g, final LayerList layers, EdgeVertexMapper graph, final PropertyStore mark, final PropertyReader alignWith)
	{
		// Positions are numbered layer by layer, so each edge's source position is known when its
		// layer is processed.
		int[] ind = new int[g.nodeSet.count];
		int layerCount = layers.size();
		int position = 0;
		NodeCursor nit = layers.getLayer(0).getNodes().nodes();
		while (nit.ok())
		{
			ind[nit.node().index()] = position++;
			nit.next();
		}
		for (int s = 1; s < layerCount; s++)
		{
			LinkedNodeList slots = new LinkedNodeList();
			int layerPosition = 0;
			NodeCursor layerNodes = layers.getLayer(s).getNodes().nodes();
			while (layerNodes.ok())
			{
				Node2 current = layerNodes.node();
				ind[current.index()] = layerPosition++;
				EdgeCursor ecs = current.inEdges();
				while (ecs.ok())
				{
					Edge inEdge = ecs.edge();
					TileContext edgeData = graph.getEdgeData(inEdge);
					// Every in-edge of a layer is first reset to unmarked; only edges chosen by
					// resolveCrossings end up marked.
					mark.setBool(inEdge, false);
					double weight;
					// Only edges with positive weight and no strong or wrong-side port constraint
					// compete; each slot records its source and target positions.
					if ((weight = edgeWeight(g, inEdge, graph, alignWith)) > 0.0 && isPortFree(edgeData, true))
					{
						slots.add(new LayerSlot(ind[inEdge.source.index()], ind[inEdge.target.index()], inEdge, weight));
					}
					ecs.next();
				}
				layerNodes.next();
			}
			resolveCrossings(slots, mark);
		}
	}

	private static int edgeWeight(final LayoutGraph g, final Edge curEG, EdgeVertexMapper graph, final PropertyReader alignWith)
	{
		// A dummy edge takes the weight of the original edge it stands for; an explicit alignment
		// of target to source adds 1.
		TileContext edgeData;
		Edge edgeWhichVirtualizes = (edgeData = graph.getEdgeData(curEG)).getOriginalEdge() != null ? edgeData.getOriginalEdge() : curEG;
		PropertyReader weight = g.getDataProvider(LayoutKeys.EDGE_WEIGHT);
		// Without edge weights, only explicitly aligned edges get weight 1; all others get 0 and
		// are not considered.
		boolean align = alignWith != null && alignWith.get(curEG.target) == curEG.source;
		if (weight != null)
		{
			return weight.getInt(edgeWhichVirtualizes) + (align ? 1 : 0);
		}
		if (align)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Greedily picks slots of high weight that do not cross a picked slot and marks their edges.
	 */
	private static void resolveCrossings(final LinkedNodeList slots, final PropertyStore mark)
	{
		// Each slot gets a conflict node; the node field is later set to null to show that the
		// slot was dropped.
		Graph conflicts = new Graph();
		NodeMap nodeToSlot = Containers.createNodeMap();
		ListCursor cu = slots.cursor();
		while (cu.ok())
		{
			LayerSlot slot;
			(slot = (LayerSlot) cu.current()).node = conflicts.createNode();
			nodeToSlot.set(slot.node, slot);
			cu.next();
		}

		LinkedNodeList sorted;
		(sorted = new LinkedNodeList(slots)).sort(new PositionComparator4());
		// The inner scan stops at the first slot with a larger position, which requires sorted to
		// be in ascending position order.
		ListCursor llk = slots.cursor();
		while (llk.ok())
		{
			LayerSlot lar = (LayerSlot) llk.current();
			ListCursor cr = sorted.cursor();
			while (cr.ok())
			{
				LayerSlot er;
				if ((er = (LayerSlot) cr.current()) != lar)
				{
					// Slots with equal or smaller position are compared, so every conflicting pair
					// is found from one of its two slots.
					if (er.position > lar.position)
						break;
					if (slotsCross(lar, er) && !conflicts.containsEdge(er.node, lar.node))
						conflicts.createEdge(lar.node, er.node);
				}
				cr.next();
			}
			llk.next();
		}
		// Sorting by weight prepares the list for removeBestSlot, whose scan relies on that order.
		sorted.sort(new WeightComparator2());
		// Greedy: each picked slot marks its edge, and all slots that conflict with it are
		// dropped. It ends when removeBestSlot returns null.
		for (LayerSlot el = removeBestSlot(sorted); el != null; el = removeBestSlot(sorted))
		{
			// The chosen edge is kept straight; the slots it conflicts with lose their node and
			// can no longer be chosen.
			mark.setBool(el.edge, true);
			NodeCursor neighbors = el.node.neighbors();
			while (neighbors.ok())
			{
				LayerSlot neighbor = (LayerSlot) nodeToSlot.get(neighbors.node());
				conflicts.removeNode(neighbor.node);
				// A null node marks a dropped slot. The slot stays in sorted, and removeBestSlot skips it.
				neighbor.node = null;
				neighbors.next();
			}
			conflicts.removeNode(el.node);
		}
	}

	/**
	 * Removes and returns the slot with the fewest conflicts among the remaining slots of the highest weight.
	 */
	private static LayerSlot removeBestSlot(LinkedNodeList qx)
	{
		// The scan stops at the first live slot lighter than the current best, which relies on the
		// list being sorted by descending weight; among equal weights the fewest remaining
		// conflicts wins.
		double emi = -Double.MAX_VALUE;
		int mb = Integer.MAX_VALUE;
		ListNode2 best = null;
		for (ListNode2 cell = qx.head; cell != null; cell = cell.next)
		{
			LayerSlot curren;
			if ((curren = (LayerSlot) cell.value).node != null)
			{
				if (!(curren.weight >= emi))
					break;
				if (curren.node.degree() < mb)
				{
					emi = curren.weight;
					mb = curren.node.degree();
					best = cell;
				}
			}
		}
		// No live slot is left, which ends the greedy loop in resolveCrossings.
		if (best == null)
			return null;
		return (LayerSlot) qx.removeCell(best);
	}

	private static boolean slotsCross(final LayerSlot lso, final LayerSlot lso2)
	{
		// Equal layer or equal position means a shared endpoint, which counts as a conflict just
		// like a swapped order.
		if (lso.layer == lso2.layer || lso.position == lso2.position)
			return true;
		if (lso.layer > lso2.layer && lso.position < lso2.position
				|| lso.layer < lso2.layer && lso.position > lso2.position)
			return true;
		return false;
	}

	private static EdgeVertexMapper graphOf(SimplexNodePlacer placer)
	{
		// Returns null outside a run of applyWithListener, because the field is reset at its end.
		return placer.graph;
	}
}
