/*
 * Draws a support process as a badge shape. When it belongs to a main process, its view bounds are
 * a slot in a 100-high band along the bottom of that process. The slot comes after the slots of
 * the siblings listed before it in the main process's support list. Without a parent, the parent
 * class computes the bounds.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

public final class SupportProcessRenderer
  extends ProcessNodeRenderer
{
  public SupportProcessRenderer(Node2 node, PresentationObject presentationObject)
  {
    super(node, presentationObject);
  }
  
  @Override
  public final void initialize()
  {
    super.initialize();
    setFillColor(ColorConverter.rgbFromSquared(195.0F, 214.0F, 155.0F));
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
    
    // support processes sit side by side in a band along the bottom of the main process
    FloatRect slot = mainProcess.getViewBounds();
    slot.top = (slot.bottom - 100.0F);
    // Slots start at the main process's left edge, and each earlier sibling pushes the next slot
    // right by its width plus 10. Widths 120 and 80 put the second slot at left+130 to left+210.
    Iterator supportIterator = mainProcess.supportProcesses.iterator();
    while (supportIterator.hasNext())
    {
      SupportProcessRenderer sibling;
      Size2 siblingSize = (sibling = (SupportProcessRenderer)supportIterator.next()).computeModelBounds();
      if (sibling == this)
      {
        slot.right = (slot.left + siblingSize.width);
        bounds.copyFrom(slot);
        return;
      }
      slot.left += siblingSize.width;
      slot.left += 10.0F;
    }
    // Reached only when this renderer is absent from its parent's support list.
    throw new IllegalArgumentException("support process renderer not found");
  }
  
  @Override
  public final void fillBounds(FloatRect bounds)
  {
    super.fillBounds(bounds);
    // Adds a vertical inset of 10 to the parent class's text bounds.
    bounds.inset(0.0F, 10.0F);
  }
  
  @Override
  public final VectorPath createShape()
  {
    return ShapeFactory.badge(getViewBounds());
  }
  
  public static boolean isSupportProcess(PresentationObject presentationObject)
  {
    return "FC_SUPPORT_PROCESS".equals(presentationObject.getPresentationObjectType().getName("key"));
  }
  
  private static PresentationObject findSupportProcesses(PresentationObject presentationObject)
  {
    return findParentProcess(presentationObject, "FC_PT_MAIN_PROCESS__SUPPORT_PROCESSES");
  }
}
