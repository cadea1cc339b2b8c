/*
 * Holds one candidate's position, weight and bookkeeping values as public fields; construction
 * sets initialWeight to the given weight, factor to 2 and parentIndex to -1.
 */
package fentaro;

final class Candidate {
    public double x;
    public double y;
    public double distance;
    public double offset;
    public int parentIndex;
    public double weight;
    public double initialWeight;
    public double factor;
    public int index;

    public Candidate(int index, double x, double y, double weight) {
        this.x = x;
        this.y = y;
        this.index = index;
        this.weight = weight;
        this.initialWeight = weight;
        this.factor = 2;
        this.parentIndex = -1;
    }
}
