/*
 * Renders an object node as a filled gray rectangle sized to its label. The label names the
 * object, joins its class with ":", and adds a bracketed list of the object's states on a second
 * line. `initialize` lays out the label before sizing, so the node follows the text.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

public class ObjectNode2 extends ConnectorRenderer2
{
  public ObjectNode2(Node2 node, PresentationObject presentationObject)
  {
    super(node, presentationObject);
  }

  @Override
  public final void initialize()
  {
    super.initialize();

    if (this.diagram != null)
    {
      NodeMap layout = (NodeMap)this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
      layout.put(this.diagram, 3);
    }
    this.label.setTextWithSize(getLabelText(), new Size2(100.0F, 50.0F));
    // The preferred size depends on the text laid out in the previous line, so this order matters.
    setSize(this.label.getPreferredSize());

    setFillColor(ColorConverter.rgbFromSquared(235.0F, 235.0F, 235.0F));
    setLineColor(-16777216);
    setFilled(true);
  }

  @Override
  public final VectorPath createShapeModel()
  {
    return ShapeFactory.rect(getViewBounds());
  }

  @Override
  public final String getLabelText()
  {
    if (this.presentationObject == null)
    {
      return "";
    }
    de.selvira.fentaro.e3.Object object;
    String text = ""; String state = "";

    // The object name comes first; the class name is then joined with it by ":" only when
    // non-empty.
    if ((object = this.presentationObject.getObject().getFirstObjectValue("UML20_PT_OBJECT_NODE__OBJECT", "key")) != null)
    {
      text = text + object.getName();

      String className;
      if ((object = object.getFirstObjectValue("UML20_PT_OBJECT__CLASS", "key")) != null)
      {
        if (((className = object.getName()) != null) && (className.length() > 0))
        {
          text = TextUtil.joinWithSeparator(className, text, ":");
        }

      }

    }

    // Falls back to the inherited label when there is no object or its name is empty.
    if ((text == null) || (text.length() == 0))
    {
      text = super.getLabelText();
    }

    Iterator i = this.presentationObject.getObject().getProperties("UML20_PT_OBJECT_NODE__STATE", "key").iterator();

    while (i.hasNext())
    {
      ObjectProperty p = (ObjectProperty)i.next();

      // Every state object found is joined into one list separated by ", "; entries without an
      // object value are skipped.
      if ((p instanceof E3Property) && ((object = ((E3Property)p).getObjectValue()) != null))
      {
        state = TextUtil.joinWithSeparator(object.getName(), state, ", ");
      }

    }

    if ((state != null) && (state.length() > 0))
    {
      // States go on a new line after a CRLF, so a node can show two lines of text.
      text = text + "\r\n[" + state + "]";
    }

    return text;
  }

  public static boolean relinkProperty(PresentationObject presentationObject)
  {
    // Returns true only for presentation objects whose type key is "UML20_OBJECT_NODE".
    return "UML20_OBJECT_NODE".equals(presentationObject.getPresentationObjectType().getName("key"));
  }
}
