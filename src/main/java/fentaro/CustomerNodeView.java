/*
 * Renders a customer node. initialize records type 21 under the layout helper's node-type key,
 * fits the label text, sets colors and shape behaviour, and, when the presentation object has a
 * demand value, builds a row showing it in the default locale's number format. draw paints that
 * row at the bottom-right corner of the view bounds, and fillBounds subtracts its height from the
 * bottom of the filled area.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.text.NumberFormat;

/**
 * Representation of a customer.
 */

public class CustomerNodeView extends ConnectorRenderer2 {
  /**
   * Stays null unless initialize finds a demand value, so fillBounds and draw skip it.
   */
  private DataBoxRow demandLabel = null;

  public CustomerNodeView(Node2 modelItem, PresentationObject presentationObject) {
    super(modelItem, presentationObject);
  }

  @Override
  public final void fillBounds(FloatRect bounds) {
    super.fillBounds(bounds);
    if (demandLabel != null) {
      if (demandLabel.getHeight() > 0.0F) {
        bounds.bottom -= demandLabel.getHeight();
      }
    }
  }

  @Override
  public final void initialize() {
    super.initialize();
    if (diagram != null) {
      // The node-type provider must be a NodeMap for this cast to succeed.
      NodeMap nti = (NodeMap) diagram.graph.getDataProvider(BpmnLayoutHelper.nodeTypeKey);
      nti.setInt(diagram, 21);
    }
    // The text is fitted into 100 by 75, and the node takes the label's resulting size.
    label.fitText(getText(), new Size2(100.0F, 75.0F));
    label.setVerticalPlacement(VerticalPlacement.ABOVE);
    setSize(label.getSize());
    setFillColor(NodeFlags.LIGHT_BLUE_COLOR);
    setLineColor(NodeFlags.DARK_BLUE_COLOR);
    setResizable(true);
    if (presentationObject != null) {
      Double demand = getCustomerDemand(presentationObject);
      // local number format
      if (demand != null) {
        NumberFormat nf = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
        demandLabel = new DataBoxRow(8);
        // The row's caption comes from the demand property type's information, and its value is
        // the formatted number.
        demandLabel.addLine(presentationObject.getObject().getObjectType().getPropertyType("VSM_PT_CUSTOMER_DEMAND",
           "key").getInformation(), nf.format(demand), 200.0F);
      }
    }
  }

  @Override
  public final VectorPath createLayoutPolicy() {
    return ShapeFactory.stairs(getViewBounds());
  }

  @Override
  public final void draw(PaintAdapter g, boolean hq) {
    super.draw(g, hq);
    if (demandLabel != null) {
      final FloatRect viewBounds = getViewBounds();
      // Anchors the row so that its right and bottom edges meet those of the view bounds.
      demandLabel.draw(g, new MutablePoint(viewBounds.right - demandLabel.getWidth(), viewBounds.bottom
         - demandLabel.getHeight()));
    }
  }

  /**
   * Compares the "key" name of the presentation object type with <code>"VSM_OT_CUSTOMER"</code>.
   * @return <code>true</code> if the presentation object represents a customer,
   *         <code>false</code> otherwise
   */
  static public boolean isCustomerObject(PresentationObject presentationModel) {
    // equals is called on the constant, so a null type name yields false.
    return "VSM_OT_CUSTOMER".equals(presentationModel.getPresentationObjectType().getName("key"));
  }

  /**
   * Invokes getObject().getFirstDoubleValue("VSM_PT_CUSTOMER_DEMAND", "key").
   * 
   * @return The demand of the customer item or
   *         <code>null</code> if the customer item has no demand value.
   */
  static Double getCustomerDemand(PresentationObject presentationModel) {
    return presentationModel.getObject().getFirstDoubleValue("VSM_PT_CUSTOMER_DEMAND",
       "key");
  }
}
