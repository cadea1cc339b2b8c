/*
 * Lets an edge label model be written against any one of several method names. The defaults of
 * each kind form a ring of calls, and the one name an implementation overrides breaks the ring.
 * The methods take the label size or box, the edge path and the bounds of the source and target
 * nodes.
 */
package fentaro;

/**
 * Edge label model: where a label of an edge may stand, as a model parameter, and the label box a
 * parameter stands for. Implementations answer under one of the names of each kind; the defaults
 * of a kind pass the call on to the next name, so a call under any name reaches the one the
 * implementation overrides.
 */
public interface LabelPlacementStrategy {

  // ---- the parameter of a new label: createDefaultParameter, createDefaultState

  default Object createDefaultParameter() {
    // Each kind needs at least one override; with none, the defaults call one another until the
    // stack overflows.
    return createDefaultState();
  }

  default Object createDefaultState() {
    return createDefaultParameter();
  }

  // ---- the parameter that puts a label nearest to a given box: computeParameter, placeLabel,
  // createParameter

  default Object computeParameter(LabelShape label, BendList path, Bounds4 source, Bounds4 target) {
    // A ring of three: computeParameter calls placeLabel, which calls createParameter, which calls
    // computeParameter again.
    return placeLabel(label, path, source, target);
  }

  default Object placeLabel(LabelShape label, BendList path, Bounds4 source, Bounds4 target) {
    return createParameter(label, path, source, target);
  }

  default Object createParameter(LabelShape label, BendList path, Bounds4 source, Bounds4 target) {
    return computeParameter(label, path, source, target);
  }

  // ---- the label box a parameter stands for: createLabelBox, computeLabelPosition, place

  default LabelShape createLabelBox(Size size, BendList path, Bounds4 source, Bounds4 target,
      Object parameter) {
    return computeLabelPosition(size, path, source, target, parameter);
  }

  default LabelShape computeLabelPosition(Size size, BendList path, Bounds4 source,
      Bounds4 target, Object parameter) {
    return place(size, path, source, target, parameter);
  }

  default LabelShape place(Size size, BendList path, Bounds4 source, Bounds4 target,
      Object parameter) {
    return createLabelBox(size, path, source, target, parameter);
  }

  default LabelShape getShape(Size size, BendList path, Bounds4 source, Bounds4 target,
      Object parameter) {
    // getShape sits outside the ring and forwards to createLabelBox, so it works once any of the
    // three box names is overridden.
    return createLabelBox(size, path, source, target, parameter);
  }

  // ---- the candidate places of a label: createCandidates, buildCandidates

  default LinkedNodeList createCandidates(Arc label, BendList path, Bounds4 source, Bounds4 target) {
    // A two-name ring: overriding either createCandidates or buildCandidates is enough.
    return buildCandidates(label, path, source, target);
  }

  default LinkedNodeList buildCandidates(Arc label, BendList path, Bounds4 source, Bounds4 target) {
    return createCandidates(label, path, source, target);
  }
}
