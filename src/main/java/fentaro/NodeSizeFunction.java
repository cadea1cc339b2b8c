package fentaro;

/**
 * Interface for functions that compute a numeric measure of a node.
 */
public abstract interface NodeSizeFunction {
  /**
   * Measures the specified node.
   *
   * @param node the node to measure
   * @return the measure of the specified node.
   */
  public abstract double measure(Cell node);
}
