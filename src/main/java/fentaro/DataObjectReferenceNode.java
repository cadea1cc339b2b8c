/*
 * Renders a BPMN data object reference as a document shape with a folded top-right corner, plus
 * collection and input/output markers. initialize builds the label text into label2 and reads the
 * data type and the collection flag. getLabelText returns label2, so sizing and painting the label
 * depend on initialize having run. draw lets the superclass paint the shape and label and then
 * adds the markers; getIconBrush adjusts the brush for Output references.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DataObjectReferenceNode extends SwimlaneNode {

  static public boolean isDataObjectReference(PresentationObject po) {
    return "BPMN_DATA_OBJECT_REFERENCE".equals(po.getPresentationObjectType().getName("key"));
  }

  /**
   * Assigned only when a referenced BPMN_DATA_OBJECT exists; otherwise it keeps its previous
   * value, which is false the first time.
   */
  private boolean isCollection;

  private String dataType;

  private String label2;

  public DataObjectReferenceNode(Node2 labelNode, PresentationObject po) {
    super(labelNode, po);
  }

  @Override
  public final void initialize() {
    super.initialize();

    applyNamedValue(11, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
    setLineWidth(1.0F);
    setFillColor(ColorConverter.rgbFromSquared(247.0F, 247.0F, 247.0F));
    setLineColor(ColorConverter.rgbFromSquared(26.0F, 26.0F, 26.0F));

    // Without a presentation object label2 stays null, and getLabelText returns null.
    label2 = null;
    if (presentationObject != null) {
      dataType = presentationObject.getObject().getFirstObjectValueName("BPMN_DATA_TYPE", "key");
      label2 = presentationObject.getObject().getName();


      de.selvira.fentaro.e3.Object dataObject = presentationObject.getObject().getFirstObjectValue("BPMN_DATA_OBJECT", "key");
      if (dataObject != null) {
        isCollection = dataObject.isProperty("BPMN_LIST_DATA_OBJECT", true, "key");
        // The reference's own name wins; the data object's name is used only when that name is
        // null or empty.
        if (label2 == null || label2.length() == 0) {
          label2 = dataObject.getName();
        }
      }

      if (label2 == null) {
        label2 = "";
      }

      // Example: the name "Order" with state "approved" gives "Order\r\n[approved]", which puts
      // the state on a second line.
      String state = presentationObject.getObject().getFirstStringValue("BPMN_DATA_OBJECT_STATE", "key");
      if (state != null && state.length() > 0) {
        label2 = label2 + "\r\n[" + state + "]";
      }
    }

    // The label is sized only after label2 is complete, so the state line counts toward the
    // preferred size.
    label.setTextWithSize(this.getLabelText(), new Size2(100.0F, 50.0F));
    setPreferredSize(label.getPreferredSize());

  }

  // document shape with a folded top right corner
  @Override
  public final VectorPath createOutline() {
    FloatRect rect = getViewBounds();

    VectorPath path = new VectorPath();
    path.setSize(rect.left, rect.top);
    // Example with left 0 and width 100: the top edge stops at x 75, the corner steps to (95, 5)
    // and bends through (100, 5) to (100, 10), and then come the right and bottom edges.
    path.setOffset(rect.left + rect.getWidth() - 25, rect.top);
    path.setOffset(rect.left + rect.getWidth() - 5, rect.top + 5);
    path.setTransform(
			      rect.left + rect.getWidth() - 5, rect.top + 5,
			      rect.left + rect.getWidth(), rect.top + 5,
			      rect.left + rect.getWidth(), rect.top +10);
    path.setOffset(rect.left + rect.getWidth(), rect.top + rect.getHeight());
    path.setOffset(rect.left, rect.top + rect.getHeight());
    path.reset();

    // The second sequence draws the fold itself, from (75, 0) to (90, 10) and bending back through
    // (90, 5) to (95, 5).
    path.setSize(rect.left + rect.getWidth() - 25, rect.top);
    path.setOffset(rect.left + rect.getWidth() - 10, rect.top + 10);
    path.setTransform(
			      rect.left + rect.getWidth() - 10, rect.top + 10,
			      rect.left + rect.getWidth() - 10, rect.top + 5,
			      rect.left + rect.getWidth() - 5, rect.top + 5);
    return path;
  }

  @Override
  public final String getLabelText() {
    return label2;
  }

  @Override
  public final void draw(PaintAdapter paintAdapter, boolean b) {
    super.draw(paintAdapter, b);

    FloatRect bounds = getViewBounds();
    Size2 size = new Size2(10.0F, 10.0F);
    // The collection marker sits at the bottom center; the input/output arrow below uses the
    // top-left corner, inset by 1.
    MutablePoint placeholder = new MutablePoint(bounds.left + bounds.getWidth() / 2 - size.width / 2, bounds.top + bounds.getHeight() - size.height);
    if (isCollection) {
      TripleBarShape.getInstance().drawIcon(paintAdapter, placeholder, size, false, new Matrix(), getIconBrush());
    }

    placeholder = new MutablePoint(bounds.left + 1, bounds.top + 1);
    // Any data type other than exactly "Input" or "Output", including null, draws no arrow; Output
    // draws the same arrow with the flag passed as true.
    if ("Input".equals(dataType)) {
      ArrowRightShapeFactory.getInstance().drawIcon(paintAdapter, placeholder, size, false, new Matrix(), getIconBrush());
    } else if ("Output".equals(dataType)) {
      ArrowRightShapeFactory.getInstance().drawIcon(paintAdapter, placeholder, size, true, new Matrix(), getIconBrush());
    }
  }

  @Override
  public final Brush getIconBrush() {
    Brush brush = super.getIconBrush();
    // Only Output references change the brush returned by the superclass; all other data types get
    // it unchanged.
    if ("Output".equals(dataType)) {
      brush.setRotation(lineColor);
    }
    return brush;
  }
}
