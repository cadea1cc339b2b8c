/*
 * Four linked node lists that stay null until a caller assigns them.
 */
package fentaro;

final class SideBuckets {
    LinkedNodeList first = null;
    LinkedNodeList second = null;
    LinkedNodeList third = null;
    LinkedNodeList fourth = null;

    /**
     * Concatenates the lists that are set into a new list, in order first to fourth, skipping null
     * slots; with none set it returns an empty list.
     */
    private LinkedNodeList merge() {
        final LinkedNodeList list = new LinkedNodeList();
        if (first != null) {
            list.addAll(first);
        }
        if (second != null) {
            list.addAll(second);
        }
        if (third != null) {
            list.addAll(third);
        }
        if (fourth != null) {
            list.addAll(fourth);
        }
        return list;
    }

}
