package fentaro;

import java.util.Arrays;

/**
 * Schichtungsschritt, der jede Komponente des Graphen einzeln mit einer
 * delegierten Schichtungsstrategie schichtet.
 * 
 * <p>
 * Die Komponenten werden anschliessend so nebeneinander in den Schichten
 * positioniert, dass das Verhaeltnis der Zeichnung moeglichst dem
 * verlangten "aspectRatio" entspricht.
 * </p>
 */
public final class AspectRatioComponentLayerer implements LayeringStrategy
{
	/**
	 * Marker constants kept as class constants.
	 */
	private static final int SKIP_MARKER = 0, FIRST_MARKER = 1;

	/**
	 * NODE_GAP is added to the height for every newly occupied layer after the first, and to a
	 * layer's width when it already holds something.
	 */
	static final double NODE_GAP = 30.0, LAYER_GAP = 30.0;

	/**
	 * Leere Abstaende als Vorgabewert.
	 */
	static final Insets2 EMPTY_INSETS =
		new Insets2(0,0,0,0);

	/**
	 * Der zu platzierende Graph.
	 */
	LayoutGraph graph;

	/**
	 * Der zu beachtende Gestaltvorgabe. Standardwert ist 1.0 (gleichmaessige Gestalt).
	 */
	double aspectRatio = 1.0;

	/**
	 * Gibt an, ob die tatsaechlichen Knotengroessen beruecksichtigt werden.
	 * Standardwert ist true (ein)
	 */
	boolean groupingEnabled = true;


	/**
	 * Modul, das die eigentliche Schichtung durchfuehrt.
	 */
	public LayeringStrategy delegate;


	/**
	 * Erzeugt einen neuen Komponenten-Nebeneinanderplatzierer.
	 *
	 * @param delegate die Schichtungstrategie, die zur eigentlichen
	 * Komponenten-Schichtung benutzt wird.
	 */
	public AspectRatioComponentLayerer(final LayeringStrategy delegate)
	{
		this.delegate = delegate;
	}

	private LayeringStrategy getDelegate()
	{
		return delegate;
	}

	private void setDelegate(final LayeringStrategy delegate)
	{
		if (delegate == null)
		{
			throw new NullPointerException();
		}
		this.delegate = delegate;
	}

	private boolean isGroupingEnabled()
	{
		return groupingEnabled;
	}

	private void setGroupingEnabled(final boolean groupingEnabled)
	{
		this.groupingEnabled = groupingEnabled;
	}

	private double getAspectRatio()
	{
		return aspectRatio;
	}

	private void setAspectRatio(final double aspectRatio)
	{
		this.aspectRatio = aspectRatio;
	}

	/**
	 * Bestimmt, ob der Graph eine Gruppierungsunterstuetzung bereitstellt.
	 */
	private static boolean hasGroupingSupport(final LayoutGraph graph)
	{
		PropertyReader provider;
		// Grouping counts as supported only with the provider present, a non-null SequenceGraph
		// and settings.groupingSupported set.
		if ((provider = graph.getDataProvider("AspectRatioComponentLayerer.GROUPING_SUPPORT")) == null)
		{
			return false;
		}

		final SequenceGraph grouper;
		if (((grouper = (SequenceGraph)provider.get(graph)) != null) &&
			(grouper.settings.groupingSupported))
		{
			return true;
		}
		
		return false;
	}

	@Override
	public final void apply(final LayoutGraph layoutGraph, final LayerList targetLayers, final EdgeVertexMapper helper)
	{
		graph = layoutGraph;

		final boolean grouping = hasGroupingSupport(layoutGraph);

		final LayeringStrategy layerer = delegate;

		final NodeMap componentInfo = layoutGraph.createNodeMap();
		final int componentCount = BiconnectedUtil.computeComponents(layoutGraph, componentInfo);
		// A single component is layered straight into targetLayers, with no copying or placing.
		if (componentCount == 1)
		{
			// Nur eine Komponente - direkt schichten
			layerer.apply(layoutGraph, targetLayers, helper);
			return;
		}


		// Sammle die Knoten jeder Komponente
		final ComponentInfo[] componentFellowships = new ComponentInfo[componentCount];

		for (final NodeIterator curNode = layoutGraph.nodes(); curNode.ok(); curNode.next())
		{
			final Node2 curVertex = curNode.node();
			final int curComp = componentInfo.getInt(curVertex);

			// The first vertex seen for a component creates its info. Later vertices are appended
			// to its nodes.
			if (componentFellowships[curComp] == null)
			{
				componentFellowships[curComp] = new ComponentInfo(this, curVertex, curComp);
			}
			else
			{
				componentFellowships[curComp].nodes.add(curVertex);
			}
		}

		final PartitionedGraphRemover remover = new PartitionedGraphRemover(layoutGraph, componentInfo);

		// Each component is layered alone into its own copy of targetLayers while the remover
		// limits the graph to it. The remover is flushed only after all components are layered.
		for (int i = 0; i < componentCount; ++i)
		{
			final ComponentInfo curFellowship = componentFellowships[i];

			// Loesche die anderen Komponenten im Graph
			remover.repartition(curFellowship.representative);

			final LayerList componentLayers = targetLayers.copy();

			// Schichte die Komponente in eigene Schichten
			final ComponentInfo curFellowshipFin = curFellowship;
			curFellowshipFin.layers = componentLayers;
			curFellowshipFin.layered = true;

			layerer.apply(layoutGraph, componentFellowships[i].layers, helper);
		}

		remover.flushBuffers();

		// Sortiere die Komponenten.
		Arrays.sort(componentFellowships, new ComponentComparator(this, (byte)0));

		// Platziere die Komponenten nebeneinander in den Schichten.
		final ComponentShaper shaper = new ComponentShaper(this);

		// Bei Gruppierung wird zunaechst in eine Kopie der Schichten
		// platziert.
		final LayerList customers = grouping ? targetLayers.copy() : targetLayers;

		for (int i = 0; i < componentCount; ++i)
		{
			final ComponentInfo supplier = componentFellowships[i];

 			// Bestimme die beste Position der Komponente
 			final LayerList supplierLayers;
 			// Components without layers are not placed.
 			if ((supplierLayers = supplier.layers).size() != 0)
 			{
 				final LayerList achternGroup = customers;
 				if (achternGroup.size() == 0)
 				{
 					// Noch keine Schichten belegt
 					shaper.place(supplierLayers, achternGroup, 0);
 					continue;
				}
				

 				// Row j holds the component layer's height at [j][0] and width at [j][1].
 				final double[][] dims = supplier.getLayerDimensions();

 				double boundingWidth, boundingHeight, bestRatio = 0.0;
 				int offset = 0, bestOffset = 0, highestLayer, curLaneY;

 				// Tries every start layer from 0 to size. Start size stacks the component below
 				// all current layers. An offset that leaves width and height unchanged is taken at
 				// once. Otherwise the ratio closest to aspectRatio wins, seeded by offset 0.
 				maxRatioCalculation: for (int n = 0; n <= achternGroup.size(); ++n)
 				{
 					offset = n;

 					final double[][] suppliedDimensions = dims;
					boundingHeight = shaper.height;
					boundingWidth = shaper.width;

 					highestLayer = achternGroup.size();
 					for (int j = 0; j < suppliedDimensions.length; ++j)
 					{
 						curLaneY = j + offset;

						// Neu belegte Schichten erhalten einen Abstand
						for (; highestLayer <= curLaneY; ++highestLayer)
						{
							if (highestLayer > 0)
							{
								boundingHeight += NODE_GAP;
							}
						}

 						final boolean spaceBelow =
							(shaper.layerHeights[curLaneY] == 0) && (shaper.layerWidths[curLaneY] == 0);

 						boundingWidth = Math.max(boundingWidth, shaper.layerWidths[curLaneY] +
							suppliedDimensions[j][1] + (spaceBelow ? 0 : NODE_GAP));

 						final double spaceToLayerAbove = suppliedDimensions[j][0] - shaper.layerHeights[curLaneY];
 						if (spaceToLayerAbove > 0)
 						{
 							boundingHeight += spaceToLayerAbove;
 						}
 					}

					final Size size;
					if (((size = new Size(boundingWidth,
						boundingHeight)).width == shaper.width) &&
						(size.height == shaper.height))
 					{
						bestOffset = n;
 						break maxRatioCalculation;
 					}
 					else
 					{
						final double newRatio = size.width / size.height;
						if ((n == 0) ||
							(shaper.owner.isBetterRatio(newRatio, bestRatio)))
 						{
							bestOffset = n;
							bestRatio = newRatio;
 						}
 					}
 				}

 				shaper.place(supplierLayers, achternGroup, bestOffset);
 				continue;
 			}
 		}

		if (grouping)
		{
			// Merke fuer jeden Knoten die Schicht, in die er platziert wurde
			final NodeMap layerLookup = Containers.newObjectMap();

			// Records for every node the index of its layer in customers.
			for (int j = 0; j < customers.size(); ++j)
			{
				for (final NodeIterator nodeIterator = customers.getNode(j).getBorder().nodes(); nodeIterator.ok(); nodeIterator.next())
				{
					final Node2 curNode = nodeIterator.node();

					layerLookup.setInt(curNode, j);
				}
			}

			final NodeList orderingLines = new NodeList(layoutGraph
				.nodes());

			final SequenceGraph grouper = (SequenceGraph)layoutGraph
				.getDataProvider("AspectRatioComponentLayerer.GROUPING_SUPPORT").get(layoutGraph);
			grouper.beginGrouping();

			final AdjacencyIndex adjacency = new AdjacencyIndex(layoutGraph);

			final NodeList groupingNodes = collectFilteredNodes(adjacency);

			// Lege fuer jeden Gruppenknoten einen Gruppeneintrag an
			final NodeMap groupings = Containers.newObjectMap();
			final NodeIterator curGroup = groupingNodes.nodes();
			while (curGroup.ok())
			{
				final Node2 curGroupVertex = curGroup.node();

				groupings.set(curGroupVertex, new GroupEntry(this, curGroupVertex, adjacency));
				curGroup.next();
			}

			final GroupEntry root = new GroupEntry(this, null, adjacency);

			// Only components whose nodes all share one parent are assigned to a group or the
			// root.
			distributeToGroups(componentFellowships, adjacency, root, groupings);

			final NodeIterator groupIterator = groupingNodes.nodes();
			while (groupIterator.ok())
			{
				final GroupEntry curNode = (GroupEntry)groupings.get(groupIterator.node());

				// Group entries assign layers before the root.
				curNode.assignLayers(layerLookup, groupings);
				groupIterator.next();
			}

			// Durchlaufe den Wurzel-Graph.
			root.assignLayers(layerLookup, groupings);

			// Sortiere die Knoten, so dass Knoten innerhalb einer Schicht gruppiert
			// sind
			MappedValueComparator comparator = new MappedValueComparator(this, layerLookup);
			// Sorting by layer index and then renumbering closes gaps: indices 0, 2, 5 become 0,
			// 1, 2.
			orderingLines.sort(comparator);

			// Nummeriere die belegten Schichten fortlaufend
			int counter = 0;
			int currentLayerIndex = layerLookup.getInt(orderingLines.firstNode());
			final NodeIterator curOrderingLine = orderingLines.nodes();
			while (curOrderingLine.ok())
			{
				final Node2 curOrderingLineVertex = curOrderingLine.node();
				
				int vertexNewLayerIndex = layerLookup.getInt(curOrderingLineVertex);
				if (vertexNewLayerIndex != currentLayerIndex)
				{
					++counter;

					currentLayerIndex = vertexNewLayerIndex;
				}

				layerLookup.setInt(curOrderingLineVertex, counter);
				curOrderingLine.next();
			}

			// Inserts counter+1 layers. Each takes the kind of the customers layer at the same
			// index, or kind 0 beyond it.
			for (int j = 0; j <= counter; ++j)
			{
				targetLayers.insertLayer(j < customers.size() ?
					customers.getNode(j).getKind() : (byte)0, j);
			}

			final NodeIterator curGroupingNode = orderingLines.nodes();
			while (curGroupingNode.ok())
			{
				final Node2 curGroupingNodeVertex = curGroupingNode.node();

				targetLayers.getNode(layerLookup.getInt(
					curGroupingNodeVertex)).add(curGroupingNodeVertex);
				curGroupingNode.next();
			}

			// The adjacency index is disposed before grouping ends, closing the beginGrouping
			// bracket.
			adjacency.dispose();

			grouper.endGrouping();
		}
	}

	private Insets2 nodeInsets(final Node2 node)
	{
		if (node == null)
		{
			return EMPTY_INSETS;
		}
		else
		{
			PropertyReader provider;
			final Insets2 res;
			// A null node, a missing provider or a missing value all give EMPTY_INSETS.
			return ((res = ((provider = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_KEY)) == null ? null :
				Insets2.valueOf(provider.get(node)))) == null) ? EMPTY_INSETS : res;
		}
	}

	/**
	 * Sammelt alle Knoten unterhalb der Wurzel, die Gruppenknoten sind.
	 *
	 * @param adjacency the shared index to identify group nodes.
	 *
	 * @return die gesammelten Gruppenknoten.
	 */
	private static NodeList collectFilteredNodes(final AdjacencyIndex adjacency)
	{
		final NodeList res = new NodeList();

		final NodeList s = adjacency.getDescendants(null);
		s.reverse();

		for (final NodeIterator curGroupNode = s.nodes(); curGroupNode.ok(); curGroupNode.next())
		{
			final Node2 curGroupVertex = curGroupNode.node();

			if (adjacency.isGroupNode(curGroupVertex))
			{
				res.add(curGroupVertex);
			}
		}

		return res;
	}


	/**
	 * Ordnet jede Komponente, deren Knoten alle denselben Elternknoten haben,
	 * dem Gruppeneintrag dieses Elternknotens bzw. der Wurzel zu.
	 *
	 * @param fellowships grouping data array.
	 * @param adjacency node adjacency rules.
	 * @param root the root vertex group.
	 * @param groupings node group map associating vertices to node groups.
	 */
	private static void distributeToGroups(final ComponentInfo[] fellowships, final AdjacencyIndex adjacency, final GroupEntry root, final NodeMap groupings)
	{
		for (int i = 0; i < fellowships.length; ++i)
		{
			final ComponentInfo curFellowship = fellowships[i];

			final NodeList component = curFellowship.nodes;

			final Node2 parent = adjacency
				.getParent(component.first());
			boolean treeParentOfAll = true;

			final NodeIterator treeNode = component.nodes();
			while (treeNode.ok())
			{
				final Node2 curTreeVertex = treeNode.node();

				final Node2 tempParents = adjacency
					.getParent(curTreeVertex);

				// Treats null parents explicitly on both sides, so mixed top-level and grouped
				// nodes mismatch.
				if (((parent == null) && (tempParents != null)) ||
					((parent != null) && !parent.equals(tempParents)))
				{
					treeParentOfAll = false;
					break;
				}

				treeNode.next();
			}

			if (treeParentOfAll)
			{
				// Alle Knoten haben denselben Elternknoten.
				if (parent == null)
				{
					// Kein Elternknoten - die Komponente gehoert zur Wurzel.
					root.addComponent(curFellowship);
				}
				else
				{
					// Die Komponente gehoert zur Gruppe des Elternknotens.
					((GroupEntry)groupings.get(parent))
						.addComponent(curFellowship);
				}
			}
		}
	}

	/**
	 * Liefert die Breite eines Knotens.
	 *
	 * @param node the current node vertex.
	 * @return the node width.
	 */
	double getNodeWidth(final Node2 node)
	{
		// With groupingEnabled false, every node counts as size 1.0.
		if (!groupingEnabled)
		{
			// Ohne Beruecksichtigung der Knotengroessen gilt die Einheitsgroesse.
			return 1.0;
		}

		return graph.getWidth(node);
	}

	/**
	 * Liefert die Hoehe eines Knotens.
	 *
	 * @param node the current node vertex.
	 * @return the node height.
	 */
	double getNodeHeight(final Node2 node)
	{
		if (!groupingEnabled)
		{
			// Ohne Beruecksichtigung der Knotengroessen gilt die Einheitsgroesse.
			return 1.0;
		}

		return graph.getHeight(node);
	}

	/**
	 * Prueft, ob ratio naeher am gewuenschten Seitenverhaeltnis liegt als
	 * bestRatio.
	 *
	 * @param ratio        der zu testende ratio.
	 * @param bestRatio    der aktuelle Spitzenkandidat des ratio.
	 * @return        true genau dann, wenn ratio relativ weniger vom
	 *                gewuenschten Seitenverhaeltnis abweicht
	 */
	private boolean isBetterRatio(final double ratio, final double bestRatio)
	{
		// Vergleiche die relativen Abweichungen vom gewuenschten
		// Seitenverhaeltnis
		if ((ratio > aspectRatio ?
			ratio / aspectRatio : aspectRatio / ratio) <
			(bestRatio > aspectRatio ?
				bestRatio / aspectRatio : aspectRatio / bestRatio))
		{
			return true;
		}

		return false;
	}
}
