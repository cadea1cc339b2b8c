/*
 * Always accepts the root. Any other node is accepted only by the fallback property's boolean
 * value, and is rejected when no fallback is given.
 */
package fentaro;

final class RootFilter extends BooleanPredicate {

    final Node2 root;
    final PropertyReader fallback;
    final MultiPageLayouter owner;


    RootFilter(MultiPageLayouter owner, Node2 root, PropertyReader fallback) {
        this.owner = owner;
        this.root = root;
        this.fallback = fallback;
    }

    @Override
    public final boolean accept(Object node) {
        if (node == this.root) return true;
        if (this.fallback != null) return this.fallback.getBoolean(node);
        return false;
    }
}
