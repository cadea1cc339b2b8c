/*
 * Immutable holder of two int values, read directly through its public final fields first and
 * second.
 */
package fentaro;

public final class IntPair extends PairBase {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    private int getSecond() {
        return second;
    }

    private int getFirst() {
        return first;
    }

}
