/*
 * Runs the inherited center attraction, then stores the resulting vector's length for the node in
 * the owner's savedMarks, which WeightScaler reads.
 */
package fentaro;

final class StepRecorder extends CenterAttractionForce {
  final CompactLayout owner;

  StepRecorder(CompactLayout layout) {
    owner = layout;
  }

  @Override
  public final Vector3 apply(LayoutNode2 node, SolverContext context, MutableVector3 vec) {
    super.apply(node, context, vec);
    owner.savedMarks.put(node.getGraphNode(), vec.length());
    return vec;
  }
}
