/*
 * Hands out views of a rooted tree's nodes: each view is built once through the filter, bound to
 * its node and this walker, and cached by node for every later lookup.
 */
package fentaro;

import java.util.HashMap;

/**
 * Views the nodes of a tree through wrapper nodes: the filter makes one wrapper per node, which
 * is kept and given again on later lookups. Without a filter the nodes are their own view.
 */
public class TreeWalker implements RootedTree {
    final RootedTree tree;
    ValueSource filter;
    final HashMap cache;

    TreeWalker(final RootedTree tree) {
        this.tree = tree;
        this.cache = new HashMap();
    }

    /** The source of fresh wrapper nodes (AbstractTreeNode). */
    final void setFilter(final ValueSource filter) {
        this.filter = filter;
    }

    /** The view of the tree node; null for null. */
    final Object wrap(final Object node) {
        // Without a filter, nodes pass through unchanged; views cached under an earlier filter
        // stay in use after setFilter.
        if (node == null || this.filter == null) {
            return node;
        }
        AbstractTreeNode view = (AbstractTreeNode) this.cache.get(node);
        if (view == null) {
            view = (AbstractTreeNode) this.filter.get();
            view.wrapped = (BasicTreeNode) node;
            view.setCache(this);
            this.cache.put(node, view);
        }
        return view;
    }

    @Override
    public final TreeNode getRoot() {
        return (TreeNode) this.wrap(this.tree.getRoot());
    }
}
