/*
 * Builds a spanning tree depth-first from a graph, starting with a null graph node paired with the
 * root. Two lists act as stacks pushed and popped in step, so each popped graph node comes with
 * its tree node. Every neighbour becomes a child, but only neighbours for which needsVisit is true
 * are pushed to be expanded later.
 */
package fentaro;

public final class TreeBuilder {
    public static SpanningTree buildTree(LayoutGraph graph) {
        LinkedNodeList nodeChain, treeNodes;
        AdjacencyIndex delta;

        delta = new AdjacencyIndex(graph);
        SpanningTree tree = new SpanningTree(graph);
        nodeChain = new LinkedNodeList();
        treeNodes = new LinkedNodeList();

        LabeledTreeNode parent;
        tree.createRoot();

        treeNodes.addFirst(tree.getRoot());

        nodeChain.addFirst(null);
        while (nodeChain.isEmpty() == false) {
            Node2 node = (Node2) nodeChain.pollFirst();
            parent = (LabeledTreeNode) treeNodes.pollFirst();
            NodeCursor iter = delta.neighborsOf(node).iterator();
            while (iter.hasNext()) {
                Node2 targetNode = iter.current();
                LabeledTreeNode child = tree.addNode(parent, targetNode);
                // Needed besides addNode, which sets only the child's parent link; without it
                // childIterator would not see the child.
                parent.addChild(child);
                if (delta.needsVisit(targetNode)) {
                    treeNodes.addFirst(child);
                    nodeChain.addFirst(targetNode);
                }
                iter.advance();
            }
        }
        // Released once the stacks are empty and no more lookups are made.
        delta.release();
        return tree;
    }

}
