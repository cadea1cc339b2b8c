/*
 * Records one candidate place of an edge label. The box, parameter, label and internal flag all go
 * to Cell, and the last three are also kept in fields here, so they can be read without going
 * through Cell.
 */
package fentaro;

/**
 * A place an edge label may take: the label box there, the model parameter that stands for it,
 * the label it is for, and whether the place is on the model's own positions (internal).
 */
final class LabelCandidate extends Cell {
  final Object parameter;
  final Arc label;
  final boolean internal;

  LabelCandidate(LabelShape shape, Object parameter, Arc label, boolean internal) {
    super(shape, parameter, label, internal);
    this.parameter = parameter;
    this.label = label;
    this.internal = internal;
  }

  LabelCandidate(LabelShape shape, Object parameter, Arc label) {
    // Candidates built without the flag count as internal.
    this(shape, parameter, label, true);
  }

  /** The place the label has now, at (x, y). */
  LabelCandidate(double x, double y, Arc label) {
    // Box and parameter come from the label's own fields, so the candidate stands for the label's
    // current place.
    this(label.box, label.modelParameter, label, true);
  }
}
