/*
 * Draws a target as a shield shape. Inside a main process, its view bounds are a slot in a
 * 100-high band along the top of that process. The slot comes after the slots of the targets
 * listed before it in the main process's target list. Without a parent, the parent class computes
 * the bounds.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

public final class TargetRenderer
  extends ProcessNodeRenderer
{
  public TargetRenderer(Node2 node, PresentationObject presentationObject)
  {
    super(node, presentationObject);
  }
  
  @Override
  public final void initialize()
  {
    super.initialize();
    setFillColor(ColorConverter.rgbFromSquared(250.0F, 192.0F, 144.0F));
  }
  
  @Override
  public final void fillBounds(FloatRect bounds)
  {
    super.fillBounds(bounds);
    // Adds a vertical inset of 10 to the parent class's text bounds.
    bounds.inset(0.0F, 10.0F);
  }
  
  @Override
  public final void fillViewBounds(FloatRect bounds)
  {
    if (this.parentProcess == null)
    {
      super.fillViewBounds(bounds);
      return;
    }
    MainProcessRenderer mainProcess = this.parentProcess;
    
    // targets sit side by side in a band along the top of the main process
    FloatRect slot = mainProcess.getViewBounds();
    slot.bottom = (slot.top + 100.0F);
    // Same slot walk as for support processes: target widths 90 and 60 put the second target at
    // left+100 to left+160.
    Iterator targetIterator = mainProcess.targets.iterator();
    while (targetIterator.hasNext())
    {
      TargetRenderer sibling;
      Size2 siblingSize = (sibling = (TargetRenderer)targetIterator.next()).computeModelBounds();
      if (sibling == this)
      {
        slot.right = (slot.left + siblingSize.width);
        bounds.copyFrom(slot);
        return;
      }
      slot.left += siblingSize.width;
      slot.left += 10.0F;
    }
    // Reached only when this renderer is absent from its parent's target list.
    throw new IllegalArgumentException("target renderer not found");
  }
  
  @Override
  public final VectorPath createShape()
  {
    return ShapeFactory.shield(getViewBounds());
  }
  
  public static boolean isTarget(PresentationObject presentationObject)
  {
    return "FC_TARGET".equals(presentationObject.getPresentationObjectType().getName("key"));
  }
  
  private static PresentationObject findTargets(PresentationObject presentationObject)
  {
    return findParentProcess(presentationObject, "FC_PT_MAIN_PROCESS__TARGETS");
  }
}
