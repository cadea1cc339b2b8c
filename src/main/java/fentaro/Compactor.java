/*
 * The setters supply the input and the options that compact works from.
 */
package fentaro;

/**
 * Turns a labeled orthogonal representation (directions and angles of the edges of a planar
 * embedding) into grid coordinates, scaled by the grid unit.
 */
public interface Compactor {

  void setLabeling(AnalysisContext labeling);

  void setGridUnit(int gridUnit);

  void setStatistics(Statistics statistics);

  void compact();
}
