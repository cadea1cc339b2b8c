/*
 * Hash key made of two objects compared with equals, and either one may be null. owner is stored
 * but ignored by equals and hashCode, so keys from different owners with the same pair are equal.
 */
package fentaro;

final class NodePairKey {

    NodePairKey(final ComponentLayout2 parent, final Object left, final Object right) {
        super();
        this.owner = parent;
        this.first = left;
        this.second = right;
    }

    @Override
    public final boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final NodePairKey that = (NodePairKey) o;

        // Two parts are equal when both are null or when equals holds, checked for second and then
        // first.
        return !(second != null ? !second.equals(that.second) : that.second != null) && !(first != null ? !first.equals(that.first) : that.first != null);

    }

    @Override
    public final int hashCode() {
        final int result = first != null ? first.hashCode() : 0;
        // A null part hashes as 0. First hash 2 and second hash 5 give 31*2+5 = 67.
        return 31 * result + (second != null ? second.hashCode() : 0);
    }

    private final Object first;
    private final Object second;
    final ComponentLayout2 owner;
}
