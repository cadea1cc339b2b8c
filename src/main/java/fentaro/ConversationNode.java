/*
 * Renders a BPMN conversation as a fixed-size regular hexagon. Its label is wrapped inside, call
 * conversations get a thicker border, and a refinement marker sits at the bottom center.
 * initialize reads the model flags and sets the size. draw paints the shape with its label, then
 * the marker, and calls paintText last.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

/**
 * ConversationNode
 */
public class ConversationNode extends ConnectorRenderer2 {
  /**
   * Stays false without a presentation object; otherwise it is true when a BPMN_REFINEMENT
   * presentation value exists.
   */
  boolean hasRefinement = false;

  private static FloatRect scratchBounds2 = new FloatRect();
  public static boolean isConversation(PresentationObject po) {
    return "BPMN_CONVERSATION".equals(po.getPresentationObjectType().getName("key"));
  }

  public ConversationNode(Node2 nodeRep, PresentationObject presObj) {
    super(nodeRep, presObj);
  }

  @Override
  public final void initialize() {
      super.initialize();

    applyNamedValue(1, BpmnConstants.NODE_TYPE_KEY);
    applyNamedValue(2, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

    setFillColor(ColorConverter.rgbFromSquared(247.0F, 247.0F, 247.0F));
    setLineColor(-16777216);


    {
      String text = getLabelText();
      // The text is wrapped to a 75-unit width, narrower than the 45 × 38.97 hexagon (22.5 × √3 ≈
      // 38.97) would need for a single line of longer names.
      label.setTextWithinWidth(text, 75.0F);
      label.outlineColor = -1;
    }

    if (presentationObject != null) {
      hasRefinement = (presentationObject.getObject().getFirstPresentationValue("BPMN_REFINEMENT", "key") != null);

      // Only a call conversation gets line width 3; other conversations keep the inherited width.
      if (presentationObject.getObject().isProperty("BPMN_CONVERSATION_TYPE__CALL_CONVERSATION", true, "key")) {
        setLineWidth(3.0F);
      }
    }

    updateConnection(99, -2.0);

    // hexagon with side length 22.5
    setPreferredSize(new Size2(45.0F, 22.5F * (float) Math.sqrt(3.0)));
  }

  @Override
  public final VectorPath createOutline() {
    return ShapeFactory.regularHexagon(getViewBounds());
  }

  @Override
  public final void getSelectionBounds(FloatRect floatRect) {
    // The rect is grown by 10 on every side, so the selection area extends past the hexagon; for
    // example, a width of 45 becomes 65.
    applyBounds(floatRect);
    fillBounds(scratchBounds2);
    floatRect.inset(-10.0F, -10.0F);
  }

  @Override
  public final void draw(PaintAdapter paintAdapter, boolean b) {
    FloatRect floatRect = getViewBounds();
    super.paintWithLabel(paintAdapter, b);

    Size2 iconSize = new Size2(10.0F, 10.0F);
    // x = left + width/2 − 5 centers the 10-wide icon, and its bottom touches the node's bottom
    // edge.
    MutablePoint iconLocation = new MutablePoint(floatRect.left + floatRect.getWidth() / 2 - iconSize.width / 2,
      floatRect.top + floatRect.getHeight() - iconSize.height);

    if (hasRefinement) {
      Brush refinementBrush = new Brush();
      // The marker uses the current line color, so it matches the border.
      refinementBrush.setIndex(lineColor);

      CrossedSquareShapeFactory.getInstance().drawIcon(paintAdapter, iconLocation, iconSize, false, new Matrix(), refinementBrush);
    }

    paintText(paintAdapter, b);
  }
}
