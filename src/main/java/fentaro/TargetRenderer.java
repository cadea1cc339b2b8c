package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

/**
 * Shield node for a target. Inside a main process it sits in the top band; otherwise it uses the
 * inherited placement.
 */
public final class TargetRenderer
  extends ProcessNodeRenderer
{
  public TargetRenderer(Node2 paramNode2, PresentationObject paramPresentationObject)
  {
    super(paramNode2, paramPresentationObject);
  }
  
  @Override
  public final void initialize()
  {
    super.initialize();
    setFillColor(ColorConverter.rgbFromSquared(250.0F, 192.0F, 144.0F));
  }
  
  @Override
  public final void fillBounds(FloatRect paramFloatRect)
  {
    super.fillBounds(paramFloatRect);
    paramFloatRect.inset(0.0F, 10.0F);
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
    
    // targets sit side by side in a band along the top of the main process
    FloatRect localFloatRect = localMainProcessRenderer.getViewBounds();
    // The band is 100 high, the same 100 (plus a 10 gap) that the main process keeps free at its
    // top.
    localFloatRect.bottom = (localFloatRect.top + 100.0F);
    Iterator localIterator = localMainProcessRenderer.targets.iterator();
    while (localIterator.hasNext())
    {
      TargetRenderer localTargetRenderer;
      Size2 localSize2 = (localTargetRenderer = (TargetRenderer)localIterator.next()).computeModelBounds();
      if (localTargetRenderer == this)
      {
        localFloatRect.right = (localFloatRect.left + localSize2.width);
        paramFloatRect.copyFrom(localFloatRect);
        return;
      }
      // Earlier targets each shift the start by their width plus a 10 gap. Widths 80 and 60 put
      // the third at left + 160.
      localFloatRect.left += localSize2.width;
      localFloatRect.left += 10.0F;
    }
    // This renderer must already be in the parent's targets list before its bounds are asked for.
    throw new IllegalArgumentException("target renderer not found");
  }
  
  @Override
  public final VectorPath createShape()
  {
    return ShapeFactory.shield(getViewBounds());
  }
  
  public static boolean isTarget(PresentationObject paramPresentationObject)
  {
    return "FC_TARGET".equals(paramPresentationObject.getPresentationObjectType().getName("key"));
  }
  
  private static PresentationObject findTargets(PresentationObject paramPresentationObject)
  {
    return findParentProcess(paramPresentationObject, "FC_PT_MAIN_PROCESS__TARGETS");
  }
}
