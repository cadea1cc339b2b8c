/*
 * Maps the root to null. Any other object maps to the fallback property's value, or to the root
 * when that value is null or no fallback is given.
 */
package fentaro;

final class RootDefaultTransform extends BooleanPredicate {

    final Node2 root;
    final PropertyReader fallback;
    final MultiPageLayouter owner;


    RootDefaultTransform(MultiPageLayouter owner, Node2 root, PropertyReader fallback) {
        this.owner = owner;
        this.root = root;
        this.fallback = fallback;
    }

    @Override
    public final Object apply(Object obj) {
        if (obj == this.root) return null;
        if (this.fallback != null) {
            Object val;
            if ((val = this.fallback.getValue(obj)) == null) {
                return this.root;
            }
            return val;
        }
        return this.root;
    }
}
