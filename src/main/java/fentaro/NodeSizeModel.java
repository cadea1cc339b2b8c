package fentaro;

/**
 * Manages the adjustment of node sizes to a grid size.
 */
interface NodeSizeModel {

  /**
   * Must run before any per-node query.
   */
  void init(AnalysisContext data);

  /**
   * Whether a node size cannot be modified.
   */
  boolean isFixedSize();

  /**
   * Returns the value by which all node sizes have to be divided.
   */
  double getScale();

  /**
   * Whether the adjusted node positions without overlaps have to be located on a exactly defined
   * grid.
   */
  boolean isAligned();

  /** Returns the grid alignment value. */
  int getStep();

  /** Returns the model offset within a cell. */
  int getOffsetX(Node2 node);

  /** Returns the model offset within a cell. */
  int getOffsetY(Node2 node);

  /**
   * Whether a node is allowed to move.
   */
  boolean isMovable(Node2 node);

  /**
   * Returns the number of column this node is extending.
   */
  int getWidthInCells(Node2 node);

  /**
   * Returns the number of rows this node is extending.
   */
  int getHeightInCells(Node2 node);

  /**
   * Whether a node's position is completely fixed.
   */
  boolean isFixedNode(Node2 node);

  /**
   * Frees what init set up; the model is not queried afterwards.
   */
  void release();
}
