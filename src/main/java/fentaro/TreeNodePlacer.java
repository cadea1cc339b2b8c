/*
 * Lays out a small graph of person and FAMILY nodes as one horizontal row, moving families into
 * lower rows when their links span too far. apply handles one-node and balanced two-node graphs
 * directly. Otherwise it builds a left-to-right order, either from current x when sorted is set or
 * by growing outward from the person with the most families through placeChildren. It then assigns
 * x along that order, decides which families are detached, sets their y from the detached
 * positions between them and their parents, routes the edges to them with one bend each, and
 * finally adjusts the first person's insets in the owner's map.
 */
package fentaro;

import java.util.ArrayList;

final class TreeNodePlacer implements Filter {

    private TreeNodePlacer(GenealogyLayouter owner1) {
        sorted = false;
        owner = owner1;
        depths = Containers.newObjectMap();
        // The comparator reads depths, so every family must have its weight stored there before a
        // sort; placeChildren does this just before it sorts.
        comparator = new KeyPairComparator(this, depths, owner.parentMap);
    }

    private boolean getSorted() {
        return sorted;
    }

    private void setSorted(boolean flag) {
        sorted = flag;
    }

    @Override
    public final boolean accept(LayoutGraph graph) {
        return true;
    }

    @Override
    public final void apply(LayoutGraph graph) {
        // A single node keeps its current position.
        if (graph.nodeCount() == 1)
            return;
        // Balanced two-node case: the person is centred on x 0 with its top at y 0, and the family
        // is centred below it, levelSpacing under the person's bottom.
        if (graph.nodeCount() == 2 && owner.balanced) {
            Node2 person = null;
            Node2 family = null;
            NodeIterator iter = graph.nodes();
            while (iter.hasNext()) {
                Node2 current = iter.current();
                // Any node whose type is not FAMILY counts as the person; with two persons or two
                // families one slot stays null and the general path below runs.
                if (!"FAMILY"
                        .equals(graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").getValue(current)))
                    person = current;
                else
                    family = current;
                iter.advance();
            }
            if (person != null && family != null) {
                Bounds4 personBox = graph.getBox(person);
                Bounds4 familyBox = graph.getBox(family);
                personBox.setLocation(-personBox.getWidth() / 2D, 0.0D);
                familyBox.setLocation(-familyBox.getWidth() / 2D,
                        personBox.getHeight() + owner.levelSpacing);
                // Each edge into the family loses its bends and gets source and target points at
                // (0, 0).
                for (EdgeCursor edges = family.inEdges(); edges.hasNext(); edges.advance()) {
                    BendList bends = graph.getBends(edges.current());
                    bends.clear();
                    bends.setSource(new Point(0.0D, 0.0D));
                    bends.setTargetPoint(new Point(0.0D, 0.0D));
                }

                Insets2 oldInsets = (Insets2) owner.nodeInsets.get(person);
                // The third inset becomes minus (levelSpacing plus family height); spacing 20 and
                // family height 30 give -50.
                Insets2 newInsets = new Insets2(oldInsets.left, oldInsets.top,
                        -owner.levelSpacing - graph.getBox(family).getHeight(),
                        oldInsets.bottom);
                owner.nodeInsets.put(person, newInsets);
                return;
            }
        }
        // order is the left-to-right sequence that the x assignment below walks.
        NodeList order = new NodeList();
        if (sorted) {
            order.addAll(graph.nodes());
            // In sorted mode a previous pass, including any mirroring, decides the sequence.
            order.sort(new CoordinateComparator(this, graph));
        } else {
            NodeList persons = new NodeList();
            NodeList families = new NodeList();
            for (NodeIterator it = graph.nodes(); it.hasNext();) {
                Node2 current = it.current();
                if (!"FAMILY"
                        .equals(graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").getValue(current)))
                    persons.add(current);
                else
                    families.add(current);
                it.advance();
            }

            // Root is the person with the most families. Ties keep the first one found.
            Node2 root = null;
            int maxPredecessors = 0;
            for (int k = 0; k < persons.size(); k++) {
                Node2 candidate;
                if ((candidate = persons.get(k)).successors().size() > maxPredecessors) {
                    maxPredecessors = candidate.successors().size();
                    root = candidate;
                }
            }

            // The root leaves persons before expansion, so placeChildren can never insert it a
            // second time as a partner.
            persons.remove(root);
            order.add(root);
            placeChildren(persons, families, order, root);
        }
        NodeList familyNodes = new NodeList();
        NodeList personNodes = new NodeList();
        ArrayList familyIndices = new ArrayList();
        // x is an int, so each compound addition truncates the sum; 10 + 30.6 stores 40.
        int x = 0;
        double maxHeight = 0.0D;
        // Only persons update these bounds; they drive the alignment step and the baseline below.
        double minHeight = Double.MAX_VALUE;
        for (int k = 0; k < order.size(); k++) {
            Node2 current = order.get(k);
            Bounds4 box = graph.getBox(current);
            if ("FAMILY".equals(graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").getValue(current))) {
                familyNodes.add(current);
                familyIndices.add(new Integer(k));
                // A family is centred in a slot of width max(1.5 times its width, nodeSpacing);
                // nodeSpacing 40 and width 20 give offset max(10, 5) = 10 and an advance of 40,
                // while persons are packed edge to edge.
                box.setLocation(
                        x + Math.max((owner.nodeSpacing - box.getWidth()) / 2.0D,
                                box.getWidth() / 4D),
                        -box.getHeight() / 2.0D);
                x += Math.max(box.getWidth() * 1.5D, owner.nodeSpacing);
            } else {
                personNodes.add(current);
                minHeight = Math.min(box.getHeight(), minHeight);
                maxHeight = Math.max(box.getHeight(), maxHeight);
                box.setLocation(x, -box.getHeight() / 2D);
                x += box.getWidth();
            }
        }

        // Alignment 1 sets each person's top to -(height - minHeight/2), so that every bottom lies
        // at minHeight/2; any other nonzero value puts every top at -minHeight/2. Example:
        // minHeight 40 and height 60 give top -40 and bottom 20.
        if (owner.alignment != 0) {
            for (int k = 0; k < personNodes.size(); k++) {
                Bounds4 box = graph.getBox(personNodes.get(k));
                if (owner.alignment == 1)
                    box.setLocation(box.getX(), -(box.getHeight() - minHeight / 2D));
                else
                    box.setLocation(box.getX(), -minHeight / 2.0D);
            }

        }
        // marks the positions of family nodes that get a row of their own below the persons
        int[] detached = new int[order.size()];
        // Starting at -2 means the first family is never taken as adjacent to a previous one, so
        // detached[previous] is not read for it.
        int previous = -2;
        for (int k = 0; k < familyNodes.size(); k++) {
            Node2 family = familyNodes.get(k);
            boolean separate = false;
            int position = ((Integer) familyIndices.get(k)).intValue();
            // Flipped layouts detach every family, and so does a family right after one that
            // stayed in the row. Any other family stays only if each predecessor lies within two
            // positions of it, such as positions 4 and 6 for a family at 5.
            if (!owner.flipped && (previous != position - 1 || detached[previous] != 0)) {
                NodeIterator children = family.predecessors();
                while (children.hasNext()) {
                    if (Math.abs(order.indexOf(children.current()) - position) > 2) {
                        separate = true;
                        break;
                    }
                    children.advance();
                }
            } else {
                separate = true;
            }
            if (separate) {
                detached[position] = 1;
            } else {
                // A family that stays in the row gets its in edges reset: no bends, the target at
                // (0, 0), and the source at (0, 0) under alignment 0, otherwise at the source
                // node's horizontal centre at absolute y 0.
                Point origin = new Point(0.0D, 0.0D);
                for (EdgeCursor edges = family.inEdges(); edges.hasNext(); edges.advance()) {
                    Edge edge = edges.current();
                    BendList bends = graph.getBends(edge);
                    bends.clear();
                    if (owner.alignment == 0)
                        bends.setSource(origin);
                    else {
                        Bounds4 sourceBox = graph.getBox(edge.source);
                        graph.setSourcePointAbs(edge,
                                new Point(sourceBox.getX() + sourceBox.getWidth() / 2D, 0.0D));
                    }
                    bends.setTargetPoint(origin);
                }

                // Kept families leave both parallel lists, and k steps back so the entry that
                // moves into slot k is not skipped; familyIndices must stay aligned with
                // familyNodes.
                familyNodes.remove(k);
                familyIndices.remove(k);
                k--;
            }
            previous = position;
        }

        // baseline is the lowest person bottom: maxHeight/2 for centred persons, minHeight/2 under
        // alignment 1, and maxHeight - minHeight/2 when tops are aligned.
        double baseline = maxHeight / 2D;
        if (owner.alignment == 1)
            baseline = minHeight / 2D;
        else if (owner.alignment == -1)
            baseline = maxHeight - minHeight / 2D;
        double lowest = baseline;
        for (int k = 0; k < familyNodes.size(); k++) {
            Node2 family = familyNodes.get(k);
            int position = ((Integer) familyIndices.get(k)).intValue();
            // rows counts the detached positions between the family and its farthest predecessor,
            // both ends included; since the family is itself detached, rows is at least 1 once it
            // has a predecessor, while with none it stays 0 and y becomes baseline minus height.
            int rows = 0;
            for (NodeIterator children = family.predecessors(); children.hasNext();) {
                int childPosition = order.indexOf(children.current());
                int from = Math.min(position, childPosition);
                int to = Math.max(position, childPosition);
                int count = 0;
                for (int m = from; m <= to; m++) {
                    count += detached[m];
                }

                rows = Math.max(count, rows);
                children.advance();
            }

            Bounds4 box = graph.getBox(family);
            // Each extra row adds the family height plus levelSpacing. Example: baseline 20,
            // spacing 30, height 10 and rows 2 give y 20 + 30 + 40 = 90.
            double y = baseline + owner.levelSpacing
                    + (box.getHeight() + owner.levelSpacing) * (rows - 1);
            box.setLocation(box.getX(), y);
            // lowest tracks the deepest family bottom and feeds the inset change at the end.
            lowest = Math.max(lowest, y + box.getHeight());
        }

        // Each person's edges to detached families leave from evenly spaced slots along its width
        // and bend once, level with the target's centre.
        for (int k = 0; k < personNodes.size(); k++) {
            Node2 person = personNodes.get(k);
            int position = order.indexOf(person);
            int count = 0;
            EdgeList detachedEdges = new EdgeList();
            for (EdgeCursor edges = person.outEdges(); edges.hasNext();) {
                Edge edge = edges.current();
                if (detached[order.indexOf(edge.target)] > 0) {
                    detachedEdges.add(edge);
                    count++;
                }
                edges.advance();
            }

            if (count > 0) {
                // The width is split into count + 1 equal gaps; width 60 with two detached edges
                // gives step 20 and slots at 20 and 40.
                double step = graph.getBox(person).getWidth() / (count + 1);
                int[] offsets = new int[detachedEdges.size()];
                double[] slots = new double[detachedEdges.size()];
                for (int m = 0; m < detachedEdges.size(); m++) {
                    // Right-hand offsets are pushed below every left-hand one by subtracting twice
                    // the order size. A slot ends up as step times one plus the number of edges
                    // with a larger offset, so left targets take the left slots, nearest first,
                    // and right targets follow, farthest first. Example: a person at 3 of 10 with
                    // targets at 1 and 5 gets offsets -2 and -18, so slots step and 2 step.
                    offsets[m] = order.indexOf(((Edge) detachedEdges.get(m)).target) - position;
                    if (offsets[m] > 0)
                        offsets[m] -= order.size() * 2;
                    slots[m] = step;
                    for (int n = 0; n < m; n++) {
                        if (offsets[m] > offsets[n])
                            slots[n] += step;
                        else
                            slots[m] += step;
                    }

                }

                for (int m = 0; m < detachedEdges.size(); m++) {
                    Edge edge = (Edge) detachedEdges.get(m);
                    BendList bends = graph.getBends(edge);
                    bends.clear();
                    bends.setTargetPoint(new Point(0.0D, 0.0D));
                    double slot = slots[m];
                    Bounds4 targetBox = graph.getBox(edge.target);
                    double targetCenterY = targetBox.getY() + targetBox.getHeight() / 2D;
                    Bounds4 personBox = graph.getBox(person);
                    // The source offset slot - width/2 and the bend x getX() + slot mark the same
                    // spot along the person; slot 20 of width 60 gives -10.
                    bends.setSource(new Point(slot - personBox.getWidth() / 2D, 0.0D));
                    bends.addBend(personBox.getX() + slot, targetCenterY);
                }

            }
        }

        // Only the first person in personNodes gets the inset change. Alignment 0 sets its left
        // inset to lowest - baseline and alignment 1 sets its right inset to baseline - lowest;
        // baseline 20 and lowest 90 give 70 or -70.
        Insets2 insets = (Insets2) owner.nodeInsets.get(personNodes.get(0));
        double left = insets.left;
        double right = insets.right;
        if (insets != null && owner.alignment == 0)
            left = lowest - baseline;
        else if (insets != null && owner.alignment == 1)
            right = baseline - lowest;
        owner.nodeInsets.put(personNodes.get(0),
                new Insets2(left, insets.top, right, insets.bottom));
    }

    /**
     * Inserts node's families around node, then places each family's other parent on the far side
     * of that family and recurses into the newly placed partners, so order grows outward from the
     * root. persons and families shrink as nodes are placed, which keeps any node from being
     * inserted twice.
     */
    private void placeChildren(NodeList persons, NodeList families, NodeList order, Node2 node) {
        NodeList linkedFamilies = new NodeList();
        for (NodeIterator it = node.successors(); it.hasNext();) {
            Node2 family = it.current();
            // Only a family still in families is taken, and removing it marks it as placed.
            if (families.remove(family)) {
                // The weight counts the family plus the families reachable through its other
                // parents; linkedFamilies is sorted by it and then by parentMap.
                int size = countDescendants(family, node, new NodeList(node));
                depths.putInt(family, size);
                linkedFamilies.add(family);
            }
            it.advance();
        }

        linkedFamilies.sort(comparator);
        PropertyReader familyType = node.graph.getDataProvider("y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
        boolean last = false;
        // last is set when node has exactly one family and stands at the end of order; that family
        // then goes after node.
        if (linkedFamilies.size() == 1 && order.indexOf(node) == order.size() - 1)
            last = true;
        // Outside modes 2 and 4, the first expansion with one family in a nonzero mode puts it
        // after the root when (mode == 3) matches whether the root is MALE, and before it
        // otherwise. Every other case alternates families before and after node.
        if (owner.layoutMode != 2 && owner.layoutMode != 4) {
            if (owner.layoutMode != 0 && order.size() == 1 && linkedFamilies.size() == 1) {
                if (owner.layoutMode == 3 == "MALE".equals(familyType.getValue(node)))
                    order.add(linkedFamilies.get(0));
                else
                    order.add(0, linkedFamilies.get(0));
            } else {
                int before = order.indexOf(node);
                int after = order.indexOf(node) + 1;
                // before stays fixed while after moves on with every insert, because a left insert
                // also shifts node right. Families f0 to f3 end up as f2 f0 node f1 f3.
                for (int k = 0; k < linkedFamilies.size(); k++) {
                    if (k % 2 == 0 && !last)
                        order.add(before, linkedFamilies.get(k));
                    else
                        order.add(after, linkedFamilies.get(k));
                    after++;
                }
            }
        } else {
            // Modes 2 and 4 put every family at one end: appended when (mode == 4) matches whether
            // node is MALE, otherwise prepended.
            for (int k = 0; k < linkedFamilies.size(); k++) {
                if (owner.layoutMode == 4 == "MALE".equals(familyType.getValue(node)))
                    order.add(linkedFamilies.get(k));
                else
                    order.add(0, linkedFamilies.get(k));
            }
        }
        NodeList partners = new NodeList();
        for (int k = 0; k < linkedFamilies.size(); k++) {
            boolean hasOther = false;
            Node2 family = linkedFamilies.get(k);
            Node2 partner = null;
            // With no other parent, hasOther stays false and partner is left as node or null.
            // Since node is never in persons, it is not taken as a new partner.
            NodeIterator it = family.predecessors();
            while (it.hasNext()) {
                if ((partner = it.current()) != node) {
                    hasOther = true;
                    break;
                }
                it.advance();
            }
            // A partner not yet placed is inserted on the far side of the family from node, so
            // that the family sits between its two parents.
            if (persons.remove(partner)) {
                partners.add(partner);
                int familyIndex = order.indexOf(family);
                if (order.indexOf(node) > familyIndex)
                    order.add(order.indexOf(family), partner);
                else
                    order.add(order.indexOf(family) + 1, partner);
            } else if (hasOther) {
                int target = 0;
                order.remove(family);
                for (NodeIterator members = family.predecessors(); members.hasNext();) {
                    target = Math.max(order.indexOf(members.current()), target);
                    members.advance();
                }
                order.add(target, family);
            }
        }

        // Partners are expanded only once all of node's families and partners are in order.
        for (int k = 0; k < partners.size(); k++)
            placeChildren(persons, families, order, partners.get(k));

    }

    /**
     * Counts node itself plus, recursively, the other families of each further parent not yet
     * visited.
     * visited keeps cycles from being counted again.
     */
    private int countDescendants(Node2 node, Node2 parent, NodeList visited) {
        // Example: a family whose other parent has just one more family, and that family has no
        // further parents, returns 2.
        int count = 1;
        for (NodeIterator it = node.predecessors(); it.hasNext();) {
            Node2 next = it.current();
            if (next != parent && visited.indexOf(next) == -1) {
                visited.add(next);
                NodeIterator inner = next.successors();
                while (inner.hasNext()) {
                    Node2 further = inner.current();
                    if (further != node)
                        count += countDescendants(further, next, visited);
                    inner.advance();
                }
            }
            it.advance();
        }

        return count;
    }

    TreeNodePlacer(GenealogyLayouter owner1, byte unused) {
        this(owner1);
    }

    /**
     * Read by apply to choose x ordering; FamilyTreeAligner sets it only around its second pass.
     */
    boolean sorted;
    private KeyPairComparator comparator;
    /**
     * Family-to-weight map that placeChildren fills and the comparator reads.
     */
    private NodeMap depths;
    final GenealogyLayouter owner;

}
