/*
 * Renders a BPMN data store reference as a curved-rect storage shape with two arcs under its top
 * edge and the store's name below them. initialize resolves storageName, which getLabelText
 * returns and which sizes the label to fit within 100 × 40. draw paints the shape and the arcs,
 * then draws the label shifted down by 10.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DataStoreReferenceNode extends SwimlaneNode {

  static public boolean isDataStorageReference(PresentationObject po) {
    return "BPMN_DATA_STORAGE_REFERENCE".equals(po.getPresentationObjectType().getName("key"));
  }

  private String storageName;

  public DataStoreReferenceNode(Node2 labelNode, PresentationObject po) {
    super(labelNode, po);
  }

  @Override
  public final void initialize() {
    super.initialize();

    applyNamedValue(11, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

    // The referenced BPMN_DATA_STORAGE object's name is used only when the reference's own name is
    // null or empty. Without a presentation object, or when no fallback is found, the text stays
    // null.
    storageName = null;
    if (presentationObject != null) {
      storageName = presentationObject.getObject().getName();
      de.selvira.fentaro.e3.Object dataObject = null;
      if (storageName == null || storageName.length() == 0) {
        dataObject = presentationObject.getObject().getFirstObjectValue("BPMN_DATA_STORAGE", "key");
        if (dataObject != null) {
          storageName = dataObject.getName();
        }
      }
    }

    setFillColor(ColorConverter.rgbFromSquared(247.0F, 247.0F, 247.0F));
    setLineColor(ColorConverter.rgbFromSquared(26.0F, 26.0F, 26.0F));

    label.setTextWithSize(storageName, new Size2(100.0F, 40.0F));
    // The node's preferred size follows the label's measured size.
    setPreferredSize(label.getPreferredSize());
  }

  @Override
  public final String getLabelText()  {
    return storageName;
  }

  @Override
  public final VectorPath createOutline() {
    return ShapeFactory.curvedRect(getViewBounds());
  }

  @Override
  public final void draw(PaintAdapter paintAdapter, boolean b) {
    paintWithLabel(paintAdapter, b);

    FloatRect bounds = getViewBounds();

    // the two arcs below the top edge of the storage cylinder
    VectorPath storageIconPath = new VectorPath();
    // Each arc runs from the left edge through the horizontal center to the right edge and dips 5
    // below its ends; the second arc is 5 lower than the first. Example: with top 0 and width 80,
    // the first arc has ends at y 5 and its middle point at (40, 10).
    storageIconPath.setSize(bounds.left, bounds.top + 5);
    storageIconPath.setTransform(
			      bounds.left, bounds.top + 5,
			      bounds.left, bounds.top + 10,
			      bounds.left + bounds.getWidth() / 2, bounds.top + 10);
    storageIconPath.setTransform(
			      bounds.left + bounds.getWidth() / 2, bounds.top + 10,
			      bounds.left + bounds.getWidth(), bounds.top + 10,
			      bounds.left + bounds.getWidth(), bounds.top + 5);
    storageIconPath.setSize(bounds.left, bounds.top + 10);
    storageIconPath.setTransform(
			      bounds.left, bounds.top + 10,
			      bounds.left, bounds.top + 15,
			      bounds.left + bounds.getWidth() / 2, bounds.top + 15);
    storageIconPath.setTransform(
			      bounds.left + bounds.getWidth() / 2, bounds.top + 15,
			      bounds.left + bounds.getWidth(), bounds.top + 15,
			      bounds.left + bounds.getWidth(), bounds.top + 10);

    paintAdapter.drawPath(storageIconPath, getLineBrush());

    // Moving the label's top down by 10 keeps the text clear of the arcs.
    bounds.top += 10;
    label.setBounds(bounds);
    label.draw(paintAdapter, false);
  }

}
