/*
 * Checked exception for a shortest-path predecessor that is not an Edge.
 */
package fentaro;

final class UnknownPredecessorException
        extends Exception {
    UnknownPredecessorException() {
        super("Unknown predecessor type !");
    }
}
