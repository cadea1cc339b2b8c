/*
 * Draws a BPMN conversation link as a double line: the edge path is stroked with the 4-wide line
 * brush and then again with a 2-wide second brush on top. This leaves a border of (4 − 2) / 2 = 1
 * on each side. initialize must run before draw because it creates the second brush. The link's
 * endpoints are resolved through its BPMN_CONVERSATION_LINK__SOURCE and __DRAIN properties.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * ConversationLinkEdge, drawn as a wide line with a thinner white line on top
 */
public class ConversationLinkEdge extends ConnectorRenderer {
  private Brush lineStyle2;

  public ConversationLinkEdge(Edge edgeRep, PresentationObject presObj) {
    super(edgeRep, presObj);
  }

  @Override
  public final void initialize() {
    super.initialize();

    applyStyle((byte) 4, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY");

    cornerRadius = 5.0F;

    setFillColor(0);
    setLineColor(-16777216);
    setLineWidth(4.0F);

    // Built from the line brush only after its color and width are set above; it then gets its own
    // index and width 2.
    lineStyle2 = new Brush(getLineBrush());
    lineStyle2.setIndex(-1);
    lineStyle2.width = 2.0F;

    // Only the source label is styled, and only when it exists.
    if (sourceLabel != null) {
      sourceLabel.setTextColor(-16777216);
      sourceLabel.outlineColor = -1;
    }

    createHandles();
  }

  @Override
  public final void draw(PaintAdapter paintAdapter, boolean b) {
    // The order matters: the narrow stroke must come second to show inside the wide one.
    paintAdapter.drawPath(getEdgePath(), getLineBrush());
    paintAdapter.drawPath(getEdgePath(), lineStyle2);
    paintLabels(paintAdapter, b);
  }

  private void drawLinkHead(PaintAdapter paintAdapter) {
    Brush brush = new Brush();
    brush.width = 4.0F;
    brush.setIndex(-16777216);
    paintAdapter.drawPath(getEdgePath(), brush);
  }

  static public boolean isConversationLink(PresentationObject po) {
    return "BPMN_CONVERSATION_LINK".equals(po.getPresentationObjectType().getName("key"));
  }

  @Override
  public final PresentationObject getSourceObject(PresentationObject edgePres) {
    return findDestination("BPMN_CONVERSATION_LINK__SOURCE", edgePres);
  }

  @Override
  public final PresentationObject getTargetObject(PresentationObject edgePres) {
    return findDestination("BPMN_CONVERSATION_LINK__DRAIN", edgePres);
  }
}
