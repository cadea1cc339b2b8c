/*
 * Maps a node to the weight WeightedCellGrid aggregates per cell.
 */
package fentaro;

public interface WeightFunction {
	double getWeight(Node2 node);
}
