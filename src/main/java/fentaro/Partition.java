/*
 * Renders a partition as a plain rectangle with a label that switches to swapped width and height
 * for vertical or narrow partitions. Static `findPartitionOf` maps a model object to its
 * partition's presentation object in the same presentation. `getSiblingObjects` and
 * `handleNodeEvent` work over all partitions of that presentation, the latter re-sorting them by
 * position along the layout orientation.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Partition extends VsmContainerBase
{
  public Partition(Node2 node, PresentationObject presentationObject)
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
      layout.put(this.diagram, 12);
    }

    setFillColor(-1);
    setLineColor(-16777216);

    this.label.setBounds(getViewBounds());
    this.label.setFontSize(10);

    this.label.setHorizontalAlignment(HorizontalAlignment.LEFT);
    this.label.setVerticalPlacement(VerticalPlacement.BELOW);
  }

  @Override
  public final VectorPath createShapeModel()
  {
    return ShapeFactory.rect(getViewBounds());
  }

  @Override
  public final void draw(PaintAdapter g, boolean showHider)
  {

    // Stroke is painted before fill, each only when its color is not zero.
    if (this.strokeColor != 0)
    {
      g.drawPath(getOutline(), getStrokeBrush());
    }

    if (this.fillColor != 0)
    {
      g.drawPath(getOutline(), getFillBrush());
    }

    FloatRect b = getViewBounds();
    // Short vertical partitions (height under 50) draw the label straight into the bounds and
    // return before the origin handling below.
    if ((b.getHeight() < 50.0F) && (vertical) )
    {
      this.label.setTextWithSize(getLabelText(), new Size2(b.getWidth(), b.getHeight()));
      this.label.setBounds(b);
      this.label.draw(g, false);
      return;
    }

    g.getAlpha();
    FloatRect currentScreenBounds;
    // narrow or vertical partitions get their label turned sideways
    if (this.vertical == true )
    {
      // The label area takes the bounds' height as its width and width as its height; a 40 by 300
      // partition gives a 300 by 40 label area.
      g.endPath();
      g.moveTo(-b.top - b.getHeight(), b.left);
      currentScreenBounds = new FloatRect(0.0F, 0.0F, b.getHeight(), b.getWidth());
    }
    
    else if( b.getWidth() < 50.0f )
    {
      g.endPath();
      g.moveTo(-b.top - b.getHeight(), b.left);
      currentScreenBounds = new FloatRect(0.0F, 0.0F, b.getHeight(), b.getWidth());
    }
    else
    {
      g.moveTo(b.left, b.top);
      currentScreenBounds = new FloatRect(0.0F, 0.0F, b.getWidth(), b.getHeight());
    }

    this.label.setTextWithSize(getLabelText(), new Size2(currentScreenBounds.getWidth(), currentScreenBounds.getHeight()));

    // Label bounds are rebased to 0,0 while keeping the size computed by the previous line, so
    // placement is relative to the point moved to above.
    FloatRect labelBounds = new FloatRect(0.0F, 0.0F, this.label.getBounds().getWidth(), this.label.getBounds().getHeight());

    this.label.setBounds(labelBounds);

    this.label.draw(g, false);

    g.startPath();
  }

  public static PresentationObject findPartitionOf(PresentationObject presentationObject)
  {
    Iterator i = presentationObject.getObject().getE3Properties().iterator();
    de.selvira.fentaro.e3.Object o = null;
    while (i.hasNext())
    {
      E3Property e = (E3Property)i.next();

      // Only properties keyed as the partition link count, and only when their value is a
      // `UML20_PARTITION` object.
      if (("UML20_PT_PARTITION_OBJECT__PARTITION".equals(e.getPropertyType().getName("key"))) && ((o = e.getObjectValue()) != null) && (o.getObjectType().getName("key").equals("UML20_PARTITION")))
      {
        Iterator j = o.getPresentationObjects().iterator();
        while (j.hasNext())
        {
          PresentationObject partitionPresentaionObject = (PresentationObject)j.next();
          // Reference comparison keeps the partition's presentation object from the same
          // presentation; otherwise the next candidate is tried, and null results if none matches.
          if (presentationObject.getPresentation() == partitionPresentaionObject.getPresentation())
          {
            return partitionPresentaionObject;
          }
        }
      }

    }

    return null;
  }

  

  @Override
  public final List<PresentationObject> getSiblingObjects()
  {
    // Collects every partition object in this presentation, which includes this partition when its
    // own type matches.
    List list = new ArrayList();
    Iterator i = this.presentationObject.getPresentation().getPresentationObjects().iterator();
    while (i.hasNext())
    {
      PresentationObject p = (PresentationObject)i.next();

      if (isPartition(p))
      {
        list.add(p);
      }
    }

    return list;
  }

  
  @Override
  public final int getLayoutType()
  {
    return 2;
  }

  public static boolean isPartition(PresentationObject presentationObject)
  {
    return "UML20_PARTITION".equals(presentationObject.getPresentationObjectType().getName("key"));
  }

  @Override
  public final void handleNodeEvent(VsmContainerBase container)
  {
    // Passes a new list holding all partitions of the presentation, together with its layout
    // orientation.
    sortByPosition(new ArrayList(this.presentationObject.getPresentation().getPresentationObjects(
      "UML20_PARTITION", "key")), this.presentationObject.getPresentation().getLayoutOrientation());
  }

  private void computeModelBounds() {
    sortByPosition(new ArrayList( this.presentationObject.getPresentation().getPresentationObjects("UML20_PARTITION", "key")), this.presentationObject.getPresentation().getLayoutOrientation());		
  }



}
