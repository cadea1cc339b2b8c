/*
 * Answers the PropertySwapTool overrides with fixed VSM keys: the forward and backward keys, the
 * swap property, and next and previous lookups through ConnectorRenderer.findDestination.
 * computeModelBounds and computeViewBounds here return key strings, not bounds. Every presentation
 * object counts as linkable.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class VsmNodeBase extends PropertySwapTool
{
  public VsmNodeBase(Node2 node, PresentationObject po)
  {
    super(node, po);
  }

  @Override
  public final String getForwardKey()
  {
    return "VSM_PT_INCOMING";
  }

  @Override
  public final String getBackwardKey()
  {
    return "VSM_PT_OUTGOING";
  }

  @Override
  public final String getSwapPropertyName()
  {
    return "VSM_PT_DRAIN";
  }

  @Override
  public final String computeModelBounds()
  {
    return "VSM_PT_SOURCE";
  }

  @Override
  public final String computeViewBounds()
  {
    return "VSM_OT_MATERIAL_FLOW";
  }

  @Override
  public final PresentationObject getNext(PresentationObject po)
  {
    // Next uses VSM_PT_SOURCE and previous uses VSM_PT_DRAIN, the same keys KanbanFlow uses for
    // its ends.
    return ConnectorRenderer.findDestination("VSM_PT_SOURCE", po);
  }

  @Override
  public final PresentationObject getPrevious(PresentationObject po)
  {
    return ConnectorRenderer.findDestination("VSM_PT_DRAIN", po);
  }

  @Override
  public final boolean isLinkable(PresentationObject po)
  {
    return true;
  }
}
