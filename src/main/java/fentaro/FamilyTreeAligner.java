/*
 * Runs the wrapped layout once, or twice around family dummy nodes when the owner allows the tree
 * layout. Before the first pass it marks the dummy nodes whose members qualify and clears the
 * target port styles of those members' in edges. After the first pass it mirrors a marked group
 * when its two parents lie in the opposite left/right order to the source points bendStage
 * recorded, and then pins their in edges to the top centre. The second pass runs with the
 * hierarchy filter in incremental mode and TreeNodePlacer sorting by x. Both settings are reset
 * afterwards.
 */
package fentaro;

final class FamilyTreeAligner extends AbstractDelegatingFilter {

    /**
     * Placer whose sorted flag is switched on only for the second pass.
     */
    private TreeNodePlacer treeStage;
    /**
     * Recorder whose stored source points guide mirroring; apply casts its wrapped filter to
     * HierarchyLayouter.
     */
    private EdgeBendRecorder bendStage;
    final GenealogyLayouter owner;

    FamilyTreeAligner(GenealogyLayouter owner, Filter filter, TreeNodePlacer treeStage,
            EdgeBendRecorder bendStage) {
        super(filter);
        this.owner = owner;
        this.treeStage = treeStage;
        this.bendStage = bendStage;
    }

    @Override
    public final boolean accept(LayoutGraph graph) {
        // Acceptance is left to the wrapped filter, whereas EdgeBendRecorder and
        // FamilyPortAssigner accept every graph.
        return getFilter().accept(graph);
    }

    /**
     * True when at most one FAMILY member has children and the other members have exactly two
     * parent links in all. An empty list gives weight 0 and so false.
     */
    private static boolean hasSingleFamilyLink(NodeList members, PropertyReader familyType) {
        int personWeight = 0;
        int familyLinks = 0;
        for (NodeIterator it = members.cursor(); it.hasNext();) {
            final Node2 node = it.current();
            if ("FAMILY".equals(familyType.getValue(node))) {
                // FAMILY members without out edges are not counted at all.
                if (node.outDegree > 0) {
                    familyLinks++;
                }
            } else {
                personWeight += node.inDegree;
            }
            it.advance();
        }
        // Example: two persons with one in edge each plus one FAMILY with out edges give weight 2
        // and one link, so true. A lone person with in-degree 3 gives false.
        return familyLinks <= 1 && personWeight == 2;
    }

    /**
     * Marks each qualifying dummy node and clears the target port style of every in edge of its
     * non-FAMILY members.
     */
    private void markSimpleFamilies(AdjacencyIndex index, LayoutGraph graph, NodeMap marks) {
        final PropertyReader familyType = graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
        for (NodeIterator nodes = owner.dummyNodes.cursor(); nodes.hasNext();) {
            final Node2 node = nodes.current();
            final NodeList members = index.neighbors(node);
            if (hasSingleFamilyLink(members, familyType)) {
                // This boolean mark is what mirrorFamilyPairs and offsetFamilyNodes later test
                // through getBoolean.
                marks.putBoolean(node, true);
                for (NodeIterator it = members.cursor(); it.hasNext();) {
                    final Node2 member = it.current();
                    if (!"FAMILY".equals(familyType.getValue(member))) {
                        for (EdgeCursor edges = member.inEdges(); edges.hasNext(); edges.advance()) {
                            // Clearing the style before the first pass leaves these edges
                            // unconstrained; offsetFamilyNodes later puts a new constraint on the
                            // same edges.
                            owner.targetPortStyles.put(edges.current(), null);
                        }
                    }
                    it.advance();
                }
            }
            nodes.advance();
        }
    }

    /**
     * familyType here is the marks map from markSimpleFamilies, while the FAMILY test uses the
     * graph's own provider. The edges into marked members end at the top centre of the member.
     */
    private void offsetFamilyNodes(LayoutGraph graph, AdjacencyIndex index, PropertyReader familyType) {
        final PropertyReader familyTypeCopy = graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
        for (NodeIterator nodes = owner.dummyNodes.cursor(); nodes.hasNext();) {
            final Node2 node = nodes.current();
            if (familyType.getBoolean(node)) {
                for (NodeIterator members = index.neighbors(node).cursor(); members.hasNext();) {
                    final Node2 member = members.current();
                    if (!"FAMILY".equals(familyTypeCopy.getValue(member))) {
                        for (EdgeCursor edges = member.inEdges(); edges.hasNext(); edges.advance()) {
                            final Edge edge = edges.current();
                            // The relative y of minus half the height puts the end on the member's
                            // top edge; a member 40 high gets (0, -20).
                            graph.setTargetPointRel(edge, new Point(0.0, -graph.getBox(member).getHeight() / 2.0));
                            owner.targetPortStyles.put(edge, Constraint.create((byte) 1, true));
                        }
                    }
                    members.advance();
                }
            }
            nodes.advance();
        }
    }

    /**
     * Mirrors each marked group when the members that have in edges lie in the opposite left/right
     * order to the x of the source points recorded for their first in edges. Only the first such
     * member and the last one found are compared, because second is overwritten on each later
     * match.
     */
    private void mirrorFamilyPairs(LayoutGraph graph, AdjacencyIndex index, PropertyReader familyType,
            EdgeBendRecorder recorder) {
        final PropertyReader familyTypeCopy = graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
        for (NodeIterator nodes = owner.dummyNodes.cursor(); nodes.hasNext();) {
            final Node2 node = nodes.current();
            if (familyType.getBoolean(node)) {
                final NodeList members = index.neighbors(node);
                Node2 first = null;
                Node2 second = null;
                for (NodeIterator it = members.cursor(); it.hasNext();) {
                    final Node2 member = it.current();
                    if (!"FAMILY".equals(familyTypeCopy.getValue(member)) && member.inDegree > 0) {
                        if (first == null) {
                            first = member;
                        } else {
                            second = member;
                        }
                    }
                    it.advance();
                }
                if (first != null && second != null) {
                    final double x1 = graph.getX(first);
                    final double x2 = graph.getX(second);
                    // first.firstIn exists because only members with inDegree > 0 were picked; the
                    // recorded point comes from the pass that just ran.
                    final double p1 = recorder.getPosition(first.firstIn).x;
                    final double p2 = recorder.getPosition(second.firstIn).x;
                    // Only a strict inversion triggers mirroring; equal x values on either side
                    // never do.
                    if (x1 > x2 && p1 < p2 || x1 < x2 && p1 > p2) {
                        final Bounds3 bounds = graph.nodeRect(node);
                        for (NodeIterator it2 = members.cursor(); it2.hasNext();) {
                            final Node2 member = it2.current();
                            // This reflects x about the centre of the dummy node's box. Example:
                            // origin 100 and width 50 (centre 125) turn x 110 into 140.
                            final double newX = bounds.originX + bounds.width
                                    - (graph.getX(member) - bounds.originX);
                            graph.setLocation(member, newX, graph.getY(member));
                            it2.advance();
                        }
                    }
                }
            }
            nodes.advance();
        }
    }

    @Override
    public final void apply(LayoutGraph graph) {
        // Without the tree layout nothing is marked, mirrored or run a second time.
        if (!owner.canUseTreeLayout()) {
            getFilter().apply(graph);
            return;
        }

        // The index is built before any pass, so neighbors() answers for the graph as it was on
        // entry; it is released at the end.
        final AdjacencyIndex index = new AdjacencyIndex(graph);
        // Filled by markSimpleFamilies and passed as the PropertyReader to both steps that run
        // after the first pass.
        final NodeMap marks = Containers.newObjectMap();

        markSimpleFamilies(index, graph, marks);

        getFilter().apply(graph);

        // Mirroring runs right after the first pass because it reads the source points bendStage
        // recorded during that pass.
        mirrorFamilyPairs(graph, index, marks, bendStage);
        offsetFamilyNodes(graph, index, marks);

        // The owner's insets map is published for the second pass; TreeNodePlacer writes its
        // adjusted insets into that same map.
        graph.setValue(GroupingKeys.GROUP_NODE_INSETS_KEY, owner.nodeInsets);

        // The reroute mode and the sorted flag are switched only for the second pass and restored
        // after it. sorted makes TreeNodePlacer order nodes by their current x. bendStage's filter
        // must be the HierarchyLayouter, which keeps the current order in placement mode 0.
        HierarchyLayouter rerouteFilter;
        (rerouteFilter = (HierarchyLayouter) bendStage.getFilter()).setPlacementMode(HierarchyLayouter.MODE_INCREMENTAL);
        treeStage.sorted = true;
        // With sorted set, this pass places nodes in the x order left by mirroring.
        getFilter().apply(graph);

        rerouteFilter.setPlacementMode(HierarchyLayouter.MODE_FROM_SCRATCH);
        treeStage.sorted = false;

        // Only SPHERE_MAP_KEY is removed here; GROUP_NODE_INSETS_KEY as set above stays on the
        // graph.
        graph.removeValue(HierarchyLayouter.SPHERE_MAP_KEY);
        index.release();
    }
}
