/*
 * toString builds the text anew on each call: a TreeWalker over the tree with the filter wraps the
 * root, and append recurses depth-first, writing each node's string indented two spaces per level.
 * Example: root A with child B gives the line A, then B after two spaces.
 */
package fentaro;

/**
 * Writes a tree as indented text, one node a line, under an optional name; with a filter, the
 * nodes are written through their views.
 */
final class TreeDumper {
    private final TreeBase tree;
    private String name;
    private ValueSource filter;

    TreeDumper(final TreeBase tree) {
        this.tree = tree;
    }

    final void setName(final String name) {
        this.name = name;
    }

    final void setFilter(final ValueSource filter) {
        this.filter = filter;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.name != null) {
            sb.append(this.name).append('\n');
        }
        final TreeWalker views = new TreeWalker(this.tree);
        views.setFilter(this.filter);
        final TreeNode root = (TreeNode) views.wrap(this.tree.getRoot());
        // When the wrapped root is null, only the name, if any, is written.
        if (root != null) {
            this.append(sb, root, 0);
        }
        return sb.toString();
    }

    private void append(final StringBuilder sb, final TreeNode node, final int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(node).append('\n');
        for (ListCursor c = node.childIterator(); c.hasCurrent(); c.advance()) {
            this.append(sb, (TreeNode) c.current(), depth + 1);
        }
    }
}
