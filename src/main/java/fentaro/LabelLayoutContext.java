package fentaro;

/**
 * Context information that label layout algorithms can query for label candidates during a layout run.
 */
public interface LabelLayoutContext {
	  /**
   * Returns the insets for a label candidate.
   *
   * @param candidate an opaque reference to a label candidate
   */
  Bounds4 getInsets(Object candidate);

  /**
   * Returns the placement of a label candidate.
   *
   * @param candidate an opaque reference to a label candidate
   */
  BendList getPlacement(Object candidate);

  /**
   * Returns the labels of a label candidate.
   *
   * @param candidate an opaque reference to a label candidate
   */
  Label2[] getLabels(Object candidate);

  /**
   * Returns the paths of a label candidate.
   *
   * @param candidate an opaque reference to a label candidate
   */
  Arc[] getPaths(Object candidate);

  /**
   * Returns the label configuration.
   */
  Dimension getLabelConfig();
}
