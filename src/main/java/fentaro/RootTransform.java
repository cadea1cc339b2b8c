/*
 * Maps the root to itself and other nodes to the fallback property's value. Without a fallback,
 * every node maps to itself.
 */
package fentaro;

final class RootTransform extends BooleanPredicate {

    final Node2 root;
    final PropertyReader fallback;
    final MultiPageLayouter owner;


    RootTransform(MultiPageLayouter owner, Node2 root, PropertyReader fallback) {
        this.owner = owner;
        this.root = root;
        this.fallback = fallback;
    }

    @Override
    public final Object apply(Object node) {
        if (node == this.root) return this.root;
        if (this.fallback != null) return this.fallback.getValue(node);
        return node;
    }
}
