/*
 * doLayout drives a ComponentLayout2 owner through one pass and stores every result in the owner's
 * fields. The order is: adjacency index, split into selected and other nodes, optional per-layer
 * label data, component lists chosen by owner.mode, per-component name and edge indices, then the
 * owner's own prepare, place and layout calls. Each step reads what earlier steps stored on owner;
 * for example, the edge indices need componentNames, which needs components. Several branches
 * shrink the graph with a GraphRemover and finish with pruneNodesAndEdges before the next step
 * runs.
 */
package fentaro;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Partitions the nodes into components, builds the component indices and lays out the components.
 */
final class LayoutStage2 extends PartitionOrientationLayouter {

    /**
     * beforeMe goes to the superclass. parent is the ComponentLayout2 whose fields doLayout reads
     * and fills.
     */
    LayoutStage2(final ComponentLayout2 parent, final Filter beforeMe) {
        super(beforeMe);
        this.owner = parent;
    }

    @Override
    public final void doLayout(final LayoutGraph graph) {

        final ComponentLayout2 owner = this.owner;

        // construct the adjacency index for the graph
        owner.adjacency = new AdjacencyIndex(graph);

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // build up the node lists from the partition information.
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        owner.selectedNodes = new NodeList();
        owner.otherNodes = new NodeList();

        // A true PARTITION_KEY value sends a node to selectedNodes, and any other value sends it
        // to otherNodes.
        final PropertyReader markReader = graph.getReader(ComponentLayout2.PARTITION_KEY);

        // partition all nodes according to the node values
        {
            final NodeMap flags = owner.flags;

            final NodeCursor nodeCursor = graph.nodes.cursor();
            while (nodeCursor.hasCurrent()) {
                final Node2 node = nodeCursor.current();
                if (markReader.getBoolean(node)) {
                    owner.selectedNodes.add(node);

                    // Only selected nodes that are also in the adjacency index get a flag. This
                    // pass only adds to owner.flags and never clears it.
                    if (owner.adjacency.contains(node)) {
                        flags.put(node, true);
                    }

                } else {
                    owner.otherNodes.add(node);
                    // An anchor already stored on owner is kept. Otherwise the first unselected
                    // node in graph order becomes the anchor.
                    if (owner.anchorNode == null) {
                        owner.anchorNode = node;
                    }
                }
                nodeCursor.advance();
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // compute the label placement data, if requested.
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        if (owner.seedIndex != -1 && owner.mode == 0) {

            // Label data is built only when seedIndex is not -1 and mode is 0. The per-layer
            // arrays filled below are indexed by the layer number stored in placer.grid.
            owner.labelPlacer = new LabelPlacer4(owner.labelGap);
            final LabelPlacer4 placer = owner.labelPlacer;

            final AdjacencyIndex adjacency = owner.adjacency;

            placer.grid = Containers.newObjectMap();

            final Dimension dimension = graph.getDimension();

            final NodeMap coreGrid = Containers.newObjectMap();
            final PropertyStore gridProps = Containers.newFlagMap();
            final LookupAdapter gridActivities = new LookupAdapter(coreGrid, gridProps);

            {
                final NodeCursor cursor = graph.nodes.cursor();
                while (cursor.hasCurrent()) {
                    final Node2 node = cursor.current();
                    // -1 marks a node that has not been put in any layer yet. It is replaced by
                    // the layer index once layering has run.
                    placer.grid.put(node, -1);
                    coreGrid.put(node, new LeafNode());
                    cursor.advance();
                }
            }

            final LayerList petriLayers = new BlockList(gridActivities);

            final PropertyReader selector4 = graph.getReader(ComponentLayout2.PARTITION_KEY);

            final GraphRemover remover = new GraphRemover(graph);
            final NodeList seedHolder = new NodeList();
            {
                final NodeCursor cursor = graph.nodes.cursor();
                while (cursor.hasCurrent()) {
                    final Node2 node = cursor.current();
                    // Indexed nodes are taken out of the graph. Selected nodes outside the index
                    // are taken out too but remembered in seedHolder. Only unselected, unindexed
                    // nodes are left for layering.
                    if (adjacency.contains(node)) {
                        remover.removeNode(node);
                    } else if (selector4.getBoolean(node)) {
                        seedHolder.add(node);
                        remover.removeNode(node);
                    }
                    cursor.advance();
                }
            }
            {
                final EdgeCursor edges = graph.edges.cursor();
                while (edges.hasCurrent()) {
                    final Edge towers;
                    // Self-loops are removed before layering.
                    if ((towers = edges.current()).isLoop()) {
                        remover.removeEdge(towers);
                    }
                    edges.advance();
                }
            }

            final BoundedLayerer layerer = new BoundedLayerer();
            layerer.setMaximumWidth(30.0);
            layerer.apply(graph, petriLayers, gridActivities);

            remover.removeNodeBatch(seedHolder);

            {
                // The loop removal is repeated before the second layering pass.
                final EdgeCursor edges = graph.edges.cursor();
                while (edges.hasCurrent()) {
                    final Edge towers;
                    if ((towers = edges.current()).isLoop()) {
                        remover.removeEdge(towers);
                    }
                    edges.advance();
                }
            }

            // PARTITION is set only while LayeringPhase runs and is removed right after, so later
            // stages never see it on the graph.
            graph.setProperty(LayoutKeys.PARTITION, selector4);

            final LayeringPhase sorter = new LayeringPhase(new CycleBreakingLayerer());
            sorter.apply(graph, petriLayers, gridActivities);

            graph.removeProperty(LayoutKeys.PARTITION);

            // Each array has one slot per layer from petriLayers.
            placer.starts = new double[petriLayers.size()];
            placer.ends = new double[petriLayers.size()];
            placer.spans = new double[petriLayers.size()];
            placer.sizes = new double[petriLayers.size()];
            placer.hasLabel = new boolean[petriLayers.size()];
            for (int i = 0; i < petriLayers.size(); i++) {
                final Node3 current = petriLayers.getNode(i);
                // start and end begin at the dimension bounds and only widen through min and max,
                // so each layer's range always covers those bounds.
                placer.starts[i] = dimension.lowerBound();
                placer.ends[i] = dimension.upperBound();
                int count = 0;
                final NodeCursor nodeCursor = current.getBorder().nodeCursor();
                while (nodeCursor.hasCurrent()) {
                    final Node2 node = nodeCursor.current();
                    {
                        // spans includes the extent of every node in the layer, selected or not.
                        placer.spans[i] = Math.max(placer.spans[i], graph.getExtent(node));
                    }
                    placer.grid.put(node, i);
                    // Only unselected nodes add to count, sizes, starts and ends.
                    if (!selector4.getBoolean(node)) {
                        count++;
                        placer.sizes[i] += graph.coordX(node);
                        placer.starts[i] = Math.min(placer.starts[i], graph.topOf(node));
                        placer.ends[i] = Math.max(placer.ends[i], graph.topOf(node) + graph.getExtent(node));
                        placer.spans[i] = Math.max(placer.spans[i], placer.ends[i] - placer.starts[i]);
                    }
                    nodeCursor.advance();
                }
                // sizes becomes the mean x coordinate of the layer's unselected nodes; x values 10
                // and 30 give 20. When count is 0, hasLabel stays false and sizes stays 0.
                if (count > 0) {
                    placer.hasLabel[i] = true;
                    placer.sizes[i] /= count;
                }
            }

            remover.pruneNodesAndEdges();

        }


        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // now we have the different partitions; group the selected nodes into components
        ///////////////////////////////////////////////////////////////////////////////////////////////////////


        if (owner.mode == 0) {

            // Each selected node becomes its own one-node component, in selectedNodes order, so
            // the array exactly matches selectedNodes.size().
            final NodeList[] result = new NodeList[owner.selectedNodes.size()];
            int count2 = 0;
            {
                final NodeCursor cursor = owner.selectedNodes.nodeCursor();
                while (cursor.hasCurrent()) {
                    Node2 node = cursor.current();
                    result[count2] = new NodeList();
                    result[count2].add(node);
                    count2++;
                    cursor.advance();
                }
            }

            owner.components = result;

        } else if (owner.mode == 1) {

            // In mode 1, components are the connected components of the graph once the
            // unselected nodes are removed.
            final GraphRemover remover = new GraphRemover(graph);

            owner.collectEdges(graph, remover);
            ComponentLayout2.removeRedundant(graph, remover);

            remover.removeNodeList(owner.otherNodes);

            // Components are computed only after the unselected nodes have been removed, so they
            // contain selected nodes alone.
            owner.components = BiconnectedUtil.findComponents(graph);

            remover.pruneNodesAndEdges();

        } else if (owner.mode == 2) {

            final GraphRemover remover = new GraphRemover(graph);

            owner.collectEdges(graph, remover);
            ComponentLayout2.removeRedundant(graph, remover);

            final NodeList selectedNodes = owner.selectedNodes;
            final Graph graph1 = graph;
            final NodeList[] result;

            // Selected nodes are grouped by the level from Scheduler.assignLevels, giving one
            // component per distinct level, ordered by level.
            if (selectedNodes != null && !selectedNodes.isEmpty()) {

                final NodeMap levels = graph1.newNodeMap();
                Scheduler.assignLevels(graph1, levels, 1, graph1.nodes.count);
                final Node2[] elements = selectedNodes.toArray();
                // After sorting, equal levels are adjacent, so one scan can renumber them densely.
                Arrays.sort(elements, Comparisons.comparatorFor(levels));

                // Starting from the first element's level gives the lowest level index 0.
                int level = levels.getInt(elements[0]);
                int levelAmount = 0;

                for (int i = 0; i < elements.length; i++) {
                    final Node2 node = elements[i];
                    final int l;
                    if ((l = levels.getInt(node)) != level) {
                        levelAmount++;
                        level = l;
                    }
                    // The map entry is overwritten with the dense index once the original level
                    // has been read. Levels 3, 3, 7, 9 become 0, 0, 1, 2, which gives three
                    // components.
                    levels.put(node, levelAmount);
                }

                final NodeList[] nodeLists = new NodeList[levelAmount + 1];
                for (int i = 0; i < nodeLists.length; i++) {
                    nodeLists[i] = new NodeList();
                }

                for (int i = 0; i < elements.length; i++) {
                    final Node2 node = elements[i];
                    nodeLists[levels.getInt(node)].add(node);
                }
                result = nodeLists;

                graph1.releaseNodeMap(levels);

            } else {
                // An empty or null selection yields no components.
                result = new NodeList[0];
            }
            owner.components = result;

            remover.pruneNodesAndEdges();

        } else {
            final GraphRemover remover = new GraphRemover(graph);

            ///////////////////////////////////////////////////////////////////////////////////////////////////////
            // remove all the non-selected nodes
            ///////////////////////////////////////////////////////////////////////////////////////////////////////

            remover.removeNodeList(owner.otherNodes);

            ///////////////////////////////////////////////////////////////////////////////////////////////////////
            // remove all the edges
            ///////////////////////////////////////////////////////////////////////////////////////////////////////

            remover.removeAllEdges();

            // The label reader may be missing. Then every key uses a null label and groups depend
            // on the representative alone.
            PropertyReader label = graph.getReader(ComponentLayout2.LABEL_KEY);

            final EdgeList retained = new EdgeList();
            // Unindexed nodes sharing a (representative, label) key are tied to the first such
            // node by temporary edges. This makes each group fall into one connected component.
            final HashMap representants = new HashMap();
            {
                final NodeCursor cursor = graph.nodes.cursor();
                while (cursor.hasCurrent()) {
                    final Node2 node = cursor.current();
                    // Only nodes outside the adjacency index are grouped. Indexed nodes have no
                    // temporary edges, and all original edges were removed above.
                    if (!owner.adjacency.contains(node)) {
                        final Object o = label != null ? label.getValue(node) : null;
                        final Node2 representative = owner.adjacency.parentOf(node);
                        // parentOf may give null, and NodePairKey treats null parts as equal. For
                        // example, unindexed nodes a, b and c with the same parent and label
                        // produce edges a-b and a-c.
                        final NodePairKey key5 = new NodePairKey(owner, representative, o);
                        if (representants.containsKey(key5)) {
                            final Node2 representative2 = (Node2) representants.get(key5);
                            retained.add(graph.addEdge(representative2, node));
                        } else {
                            representants.put(key5, node);
                        }
                    }
                    cursor.advance();
                }
            }

            // The temporary edges exist only while components are computed and are removed right
            // after, so later steps see the graph without them.
            owner.components = BiconnectedUtil.findComponents(graph);

            {
                final EdgeCursor cursor = retained.firstValue();
                while (cursor.hasCurrent()) {
                    graph.removeEdge(cursor.current());
                    cursor.advance();
                }
            }
            remover.pruneNodesAndEdges();
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // build up the name/id for the partitions and other utility datastructures
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        {
            final NodeMap names = Containers.newObjectMap();
            owner.componentNames = names;
            {
                final NodeCursor nodes = graph.nodes.cursor();
                while (nodes.hasCurrent()) {
                    final Node2 node = nodes.current();
                    // Every node starts as "remain". Only component members are renamed below, so
                    // "remain" afterwards means the node belongs to no component.
                    names.put(node, "remain");
                    nodes.advance();
                }
            }
        }

        final String[] componentNames = new String[owner.components.length];
        owner.componentByNode = new HashMap();
        owner.componentsByAnchor = Containers.newObjectMap();
        {
            for (int i = 0; i < componentNames.length; i++) {
                // Names follow the array position: "component0", "component1" and so on.
                componentNames[i] = "component" + String.valueOf(i);
                final NodeList component = owner.components[i];
                NodeCursor nodeCursor = component.nodeCursor();
                while (nodeCursor.hasCurrent()) {
                    final Node2 node = nodeCursor.current();
                    owner.componentNames.put(node, componentNames[i]);
                    // Components are disjoint, so every node gets one name and one list.
                    owner.componentByNode.put(node, component);
                    nodeCursor.advance();
                }

                // A component's anchor is the adjacency parent of its first node. Components whose
                // parent is null are left out of componentsByAnchor.
                final Node2 anchor = owner.adjacency.parentOf(component.first());
                if (anchor != null) {
                    // Several components can share one anchor, so each anchor maps to a list.
                    LinkedNodeList list = (LinkedNodeList) owner.componentsByAnchor.get(anchor);
                    if (list != null) {
                        list.add(component);
                    } else {
                        list = new LinkedNodeList();
                        list.add(component);
                        owner.componentsByAnchor.put(anchor, list);
                    }
                }
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // prepare the data indices the mapping of components to nodes, as used during the layout phase.
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        owner.remainByName = new HashMap();
        owner.crossEdgesByComponent = new HashMap();
        owner.ownEdgesByComponent = new HashMap();
        {
            for (int i = 0; i < componentNames.length; i++) {
                final NodeList component = owner.components[i];
                // This reads back the name stored above for the component's first node, which
                // equals componentNames[i].
                final String name = (String) owner.componentNames.get(component.first());

                final NodeList remain = new NodeList();
                final EdgeList cross = new EdgeList();
                final EdgeList ownEdges = new EdgeList();

                {
                    final NodeCursor nodeCursor = component.nodeCursor();
                    while (nodeCursor.hasCurrent()) {
                        final Node2 node = nodeCursor.current();
                        {
                            final EdgeCursor edgeCursor = node.edges();
                            while (edgeCursor.hasCurrent()) {
                                final Edge edge = edgeCursor.current();
                                final Node2 remote = edge.opposite(node);
                                final String remoteName;
                                // A neighbor in no component is added to remain once for each
                                // connecting edge, so remain can hold duplicates.
                                if ((remoteName = (String) owner.componentNames.get(remote)).equals("remain")) {
                                    remain.add(remote);
                                }
                                // Edges to remain or to another component count as cross edges. An
                                // internal edge is stored only from its source node, so it is
                                // added to ownEdges once.
                                if (!remoteName.equals(name)) {
                                    cross.add(edge);
                                } else if (edge.source == node) {
                                    ownEdges.add(edge);
                                }

                                edgeCursor.advance();
                            }
                        }
                        nodeCursor.advance();
                    }
                }

                owner.remainByName.put(name, remain);
                owner.crossEdgesByComponent.put(component, cross);
                owner.ownEdgesByComponent.put(component, ownEdges);
            }
        }

        // These owner calls run after all component indices are filled, in this order: finalize,
        // prepare nodes and edges, attach, then connect.
        owner.finalizeComponents(graph);

        // prepare the sets of nodes and edges.
        owner.prepareNodes();
        owner.prepareEdges();

        owner.attach(graph);

        owner.connectComponents(graph);

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // clean the edges
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        {
            // Every edge in edgeSet has its sides reset. Any end not fixed by a constraint is
            // moved back to Point.ZERO before nodes are placed.
            final EdgeCursor cursor = owner.edgeSet.firstValue();
            while (cursor.hasCurrent()) {
                final Edge edge = cursor.current();

                GraphLayoutUtils.resetEdgeSides(graph, edge, false);
                if (!Constraint.isSourceFixed(graph, edge)) {
                    graph.setSourcePoint(edge, Point.ZERO);
                }
                if (!Constraint.isTargetFixed(graph, edge)) {
                    graph.setTargetPoint(edge, Point.ZERO);
                }

                cursor.advance();
            }
        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // place the nodes
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        owner.placeNodes(graph, owner.nodeSet.nodeCursor());

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // initialize layout and perform fully
        ///////////////////////////////////////////////////////////////////////////////////////////////////////

        owner.relayout(graph);

        // run the layout with the current settings

        final NodeList[] components = owner.components;

        // owner is used under a second name for the layout settings and calls below.
        final ComponentLayout2 layouter = owner;

        layouter.nodeBoxes = new HashMap();
        // Variant 3 allows 200 passes and every other variant allows 500.
        final boolean expand = layouter.variant == 3;
        layouter.settings.spacing = layouter.labelGap;
        layouter.settings.direction = layouter.direction;
        layouter.settings.enabled = true;
        layouter.settings.tieBreak = layouter.tieBreak;
        layouter.settings.enforce = true;
        layouter.settings.limit = Integer.MAX_VALUE;
        if (expand) {
            layouter.settings.maxPasses = 200;
        } else {
            layouter.settings.maxPasses = 500;
        }

        // Only variants 2 and 3 run the component layout here. For any other variant this block
        // does nothing.
        if (layouter.variant == 2) {

            layouter.layoutComponents(graph, components, false);
            layouter.refine(graph);
            // With repeatLayout set, edges are routed and the layout and refinement run a second
            // time on the routed result.
            if (layouter.repeatLayout) {
                layouter.routeEdges(graph);
                layouter.layoutComponents(graph, components, false);
                layouter.refine(graph);
            }

        } else if (layouter.variant == 3) {

            // Variant 3 passes true to layoutComponents and skips refine.
            layouter.layoutComponents(graph, components, true);

        }

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // now unprepare this graph
        ///////////////////////////////////////////////////////////////////////////////////////////////////////


        if (!owner.keepLayout) {
            // Edges are placed back only when keepLayout is false.
            owner.placeEdges(graph, owner.edgeSet);
        }

        // The adjacency index built at the start is released last, after every step above that
        // read it.
        owner.adjacency.release();
    }

    final ComponentLayout2 owner;
}
