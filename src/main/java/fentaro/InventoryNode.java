/*
 * Draws a node as a filled rectangle with its wrapped text at the top and a 30-unit icon strip
 * along the bottom. initialize sizes the node from the label, with a minimum width of 100 and a
 * minimum total height of 50, and stores node type 3 in the layout map. When the presented object
 * carries an amount, it also builds a DataBoxRow. draw places the triangle icon in the strip:
 * centred when there is no amount, otherwise at the left edge with the amount row beside it. The
 * static helpers read the amount text and test the presentation type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.text.NumberFormat;

public class InventoryNode extends VsmNodeBase
{
  /**
   * Height of the icon strip, and also the width and height of the icon drawn in it.
   */
  private static final float ICON_SIZE = 30.000002F;
  private DataBoxRow amountRow = null;

  public InventoryNode(Node2 node, PresentationObject po)
  {
    super(node, po);
  }

  @Override
  public final void initialize()
  {
    super.initialize();
    // KanbanFlow reads this value 3 from the same map as tt or st when it chooses port
    // constraints.
    if (this.diagram != null)
    {
      ((NodeMap) this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(this.diagram, 3);
    }
    label.setTextWithinWidth(this.getDefaultText(), 100);
    label.setVerticalPlacement(VerticalPlacement.BELOW);
    FloatRect box = label.getBounds();
    // For example, a label 12 high gives 12 + 30 < 50, so the text area is stretched to 20 and the
    // node ends up 50 high.
    if (box.getHeight() + ICON_SIZE < 50)
    {
      box.bottom = box.top + 50 - ICON_SIZE;
    }

    if (box.getWidth() < 100)
    {
      box.right = box.left + 100;
    }
    float height = box.getHeight() + ICON_SIZE;
    box = new FloatRect(box.left, box.top, box.left + box.getWidth(), box.top + height);
    setSize(new Size2(box.getWidth(), box.getHeight()));
    setFillColor(NodeFlags.LIGHT_BLUE_COLOR);
    setStrokeColor(NodeFlags.DARK_BLUE_COLOR);
    setFilled(true);
    String amount = "";
    if (this.presentationObject != null)
    {
      // findIncoming returns null when there is no numeric amount, so amountRow stays null and
      // draw centres the icon.
      amount = findIncoming(this.presentationObject);
      if (amount != null)
      {
        this.amountRow = new DataBoxRow(8);
        amountRow.addLine(null, amount, 200);
      }
    }
  }

  /**
   * Applies the same sizing rule as initialize and returns the box with the icon strip included.
   */
  private FloatRect getDiagram()
  {
    FloatRect box = this.label.getBounds();
    if (box.getHeight() + ICON_SIZE < 50)
    {
      box.bottom = box.top + 50 - ICON_SIZE;
    }

    if (box.getWidth() < 100)
    {
      box.right = box.left + 100;
    }
    float height = box.getHeight() + ICON_SIZE;
    box = new FloatRect(box.left, box.top, box.left + box.getWidth(), box.top + height);
    return box;
  }

  /**
   * Applies the same minimums but returns only the text area, without the icon strip.
   */
  private FloatRect getSize()
  {
    FloatRect box = label.getBounds();
    if (box.getHeight() + ICON_SIZE < 50)
    {
      box.bottom = box.top + 50 - ICON_SIZE;
    }

    if (box.getWidth() < 100)
    {
      box.right = box.left + 100;
    }
    return box;
  }

  @Override
  public final VectorPath createGeometry()
  {
    return ShapeFactory.rect(this.getViewBounds());
  }

  @Override
  public final void draw(PaintAdapter g, boolean hiQuality)
  {
    super.draw(g, hiQuality);

    FloatRect bounds = this.getViewBounds();
    // Both y values are equal, so this draws a horizontal line, inset 2 units on each side, along
    // the top of the icon strip.
    g.drawRect(bounds.left + 2, bounds.bottom - ICON_SIZE, bounds.right - 2, bounds.bottom - ICON_SIZE, this.getLineBrush());
    Size2 iconSize = new Size2(ICON_SIZE, ICON_SIZE);
    if (amountRow == null)
    {
      MutablePoint location = new MutablePoint(bounds.centerX() - ICON_SIZE / 2, bounds.bottom - ICON_SIZE);
      ITriangleIcon.getInstance().drawIcon(g, location, iconSize, false, new Matrix(), this.getIconStyle());
    }
    else
    {
      MutablePoint location = new MutablePoint(bounds.left, bounds.bottom - ICON_SIZE);
      ITriangleIcon.getInstance().drawIcon(g, location, iconSize, false, new Matrix(), this.getIconStyle());
      location.x += ICON_SIZE;
      // Places the row just right of the icon and centres it vertically in the strip.
      this.amountRow.draw(g, new MutablePoint(location.x, location.y + ICON_SIZE / 2 - this.amountRow.getHeight() / 2));
    }
  }

  /**
   * Formats the first double of VSM_PT_AMOUNT in the default locale and appends the unit object's
   * name. For example, 1500.5 with "kg" becomes "1,500.5 kg" in an English locale. A unit with no
   * number gives null.
   */
  public static String findIncoming(PresentationObject po)
  {
    String amount = null;
    if (po == null)
      return null;

    Double d = po.getObject().getFirstDoubleValue("VSM_PT_AMOUNT", "key");
    String u = po.getObject().getFirstObjectValueName("VSM_PT_AMOUNT");

    if (d != null)
    {
      amount = NumberFormat.getNumberInstance(Localizer.getDefaultLocale()).format(d);
    }
    if (u != null && u.length() > 0 && amount != null && amount.length() > 0)
    {
      amount += " " + u;
    }
    return amount;
  }

  /**
   * Tests whether the presentation type key is VSM_OT_INVENTORY; po must not be null.
   */
  public static boolean findOutgoing(PresentationObject po)
  {
    return "VSM_OT_INVENTORY".equals(po.getPresentationObjectType().getName("key"));
  }
}
