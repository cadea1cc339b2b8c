package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

/**
 * Badge node for a support process. Inside a main process it sits in the bottom band; otherwise it
 * uses the inherited placement.
 */
public final class SupportProcessRenderer
  extends ProcessNodeRenderer
{
  public SupportProcessRenderer(Node2 paramNode2, PresentationObject paramPresentationObject)
  {
    super(paramNode2, paramPresentationObject);
  }
  
  @Override
  public final void initialize()
  {
    super.initialize();
    setFillColor(ColorConverter.rgbFromSquared(195.0F, 214.0F, 155.0F));
  }
  
  @Override
  public final void fillViewBounds(FloatRect paramFloatRect)
  {
    if (this.parentProcess == null)
    {
      super.fillViewBounds(paramFloatRect);
      return;
    }
    MainProcessRenderer localMainProcessRenderer = this.parentProcess;
    
    // support processes sit side by side in a band along the bottom of the main process
    FloatRect localFloatRect = localMainProcessRenderer.getViewBounds();
    // The band is 100 high, the same 100 (plus a 10 gap) that the main process keeps free at its
    // bottom.
    localFloatRect.top = (localFloatRect.bottom - 100.0F);
    Iterator localIterator = localMainProcessRenderer.supportProcesses.iterator();
    while (localIterator.hasNext())
    {
      SupportProcessRenderer localSupportProcessRenderer;
      Size2 localSize2 = (localSupportProcessRenderer = (SupportProcessRenderer)localIterator.next()).computeModelBounds();
      if (localSupportProcessRenderer == this)
      {
        localFloatRect.right = (localFloatRect.left + localSize2.width);
        paramFloatRect.copyFrom(localFloatRect);
        return;
      }
      // Earlier siblings each shift the start by their width plus a 10 gap. With widths 80 and 60,
      // the third starts at left + 160.
      localFloatRect.left += localSize2.width;
      localFloatRect.left += 10.0F;
    }
    // This renderer must already be in the parent's supportProcesses list before its bounds are
    // asked for.
    throw new IllegalArgumentException("support process renderer not found");
  }
  
  @Override
  public final void fillBounds(FloatRect paramFloatRect)
  {
    super.fillBounds(paramFloatRect);
    paramFloatRect.inset(0.0F, 10.0F);
  }
  
  @Override
  public final VectorPath createShape()
  {
    return ShapeFactory.badge(getViewBounds());
  }
  
  public static boolean isSupportProcess(PresentationObject paramPresentationObject)
  {
    return "FC_SUPPORT_PROCESS".equals(paramPresentationObject.getPresentationObjectType().getName("key"));
  }
  
  private static PresentationObject findSupportProcesses(PresentationObject paramPresentationObject)
  {
    return findParentProcess(paramPresentationObject, "FC_PT_MAIN_PROCESS__SUPPORT_PROCESSES");
  }
}
