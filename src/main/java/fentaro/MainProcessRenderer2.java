/*
 * Draws a main process as a hexagon with a bold label. When the process has refinements, a smaller
 * line under the label lists the names of the refining presentations. View bounds come from the
 * container when one is set, shrunk by 110 at the top and bottom; otherwise they come from the
 * renderer's own size at the origin. initialize sizes the label and refinement boxes first and
 * then sets the renderer size from them. fillBounds and getSelectionBounds split the view bounds
 * into a label area above and a refinement strip below.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

public class MainProcessRenderer2
  extends ConnectorRenderer2
{
  /**
   * Null when the process has no refinement; each method that reads it checks for that first.
   */
  private TextBox2 refinementText;
  public MainProcessRenderer container;
  
  public MainProcessRenderer2(Node2 node, PresentationObject presentationObject)
  {
    super(node, presentationObject);
  }
  
  @Override
  public final void refreshBounds()
  {
    // The container is refreshed before this renderer's own bounds.
    if (this.container != null) {
      this.container.refreshBounds();
    }
    super.refreshBounds();
  }
  
  @Override
  public final void fillViewBounds(FloatRect bounds)
  {
    if (this.container != null)
    {
      // leaves room for the targets above and the support processes below
      FloatRect containerBounds = this.container.getViewBounds();
      // Each edge gives up 100 for a band plus a 10 gap: container top 0 and bottom 400 give 110
      // and 290.
      containerBounds.top += 100.0F;
      containerBounds.top += 10.0F;
      containerBounds.bottom -= 100.0F;
      containerBounds.bottom -= 10.0F;
      bounds.copyFrom(containerBounds);
    }
    else
    {
      // Without a container, the bounds are the renderer's own size placed at the origin.
      Size2 ownSize = this.size;
      bounds.setBounds(0.0F, 0.0F, ownSize.width, ownSize.height);
    }
  }
  
  /**
   * Width is the wider of label and refinement text, with the 10 that fillBounds keeps free on
   * either side; height is their sum. Label 100x39 with refinement 80x21 gives 120x60.
   */
  public final Size2 computeModelBounds()
  {
    Size2 labelSize = this.label.getPreferredSize();
    labelSize.width += 20.0F;
    if (this.refinementText == null) {
      return labelSize;
    }
    Size2 refinementSize = this.refinementText.getPreferredSize();
    return new Size2(Math.max(labelSize.width, refinementSize.width + 20.0F), labelSize.height + refinementSize.height);
  }
  
  @Override
  public final void initialize()
  {
    super.initialize();
    this.label.setBold(13);
    String refinement;
    // Both branches give the label and refinement a combined height budget of 60: 60 for the label
    // alone, or 39 for the label plus 21 for the refinement.
    if (((refinement = computeViewBounds()) == null) || (refinement.length() <= 0))
    {
      this.label.setWrappedText(getLabelText(), 0.2F, new Size2(100.0F, 60.000004F));
    }
    else
    {
      this.refinementText = new TextBox2();
      this.refinementText.setWrappedText(computeViewBounds(), 0.3F, new Size2(100.0F, 21.0F));
      this.refinementText.setFontSize(9);
      this.label.setWrappedText(getLabelText(), 0.2F, new Size2(100.0F, 39.0F));
    }
    // Must follow the text setup, since computeModelBounds measures both boxes.
    setSize(computeModelBounds());
    setBorderWidth(3.0F);
    setFilled(true);
    setFillColor(ColorConverter.rgbFromSquared(149.0F, 179.0F, 215.0F));
    setLineColor(-1);
  }
  
  // comma-separated names of the presentations that refine this process
  private String computeViewBounds()
  {
    // Two refining presentations named A and B give "A, B"; no presentation object or no refining
    // presentation gives the empty string.
    String refinement = "";
    if (this.presentationObject == null) {
      return refinement;
    }
    Iterator propertyIterator = this.presentationObject.getObject().getProperties("FC_PT_ABSTRACT_PROCESS__REFINEMENT", "key").iterator();
    ObjectProperty property;
    Presentation refiningPresentation;
    while (propertyIterator.hasNext()) {
      if (((property = (ObjectProperty)propertyIterator.next()) instanceof E3Property)) {
        if ((refiningPresentation = ((E3Property)property).getPresentationValue()) != null)
        {
          if (refinement.length() > 0) {
            refinement = refinement + ", ";
          }
          refinement = refinement + refiningPresentation.getName();
        }
      }
    }
    return refinement;
  }
  
  @Override
  public final VectorPath createShape()
  {
    return ShapeFactory.hexagon(getViewBounds());
  }
  
  @Override
  public final void fillBounds(FloatRect bounds)
  {
    fillViewBounds(bounds);
    if (this.refinementText != null) {
      // The label area keeps 10 free on either side and, when there is refinement text, gives up a
      // bottom strip as high as that text.
      bounds.setBounds(bounds.left + 10.0F, bounds.top, bounds.right - 10.0F, bounds.bottom - this.refinementText.getBounds().getHeight());
    } else {
      bounds.setBounds(bounds.left + 10.0F, bounds.top, bounds.right - 10.0F, bounds.bottom);
    }
  }
  
  /**
   * Shared by every instance and overwritten by each getSelectionBounds call.
   */
  private static FloatRect scratchBounds = new FloatRect();
  
  @Override
  public final void getSelectionBounds(FloatRect bounds)
  {
    fillViewBounds(bounds);
    fillBounds(scratchBounds);
    // This is the strip under the label area. fillBounds keeps the view top, so adding its height
    // gives the label bottom: a view 60 high with a 21-high refinement text gives a strip from 39
    // to 60.
    bounds.setBounds(bounds.left + 10.0F, bounds.top + scratchBounds.getHeight(), bounds.right - 10.0F, bounds.bottom);
  }
  
  private void paintRefinementText(PaintAdapter painter, boolean printing)
  {
    // Nothing is drawn without a refinement box or when the refinement list is empty.
    if ((this.refinementText == null) || (computeViewBounds() == null) || (computeViewBounds().length() == 0)) {
      return;
    }
    FloatRect refinementBounds = new FloatRect();
    getSelectionBounds(refinementBounds);
    this.refinementText.setBounds(refinementBounds);
    this.refinementText.draw(painter, printing);
  }
  
  @Override
  public final void draw(PaintAdapter painter, boolean printing)
  {
    // Shape and label first, then text, with the refinement line drawn last, on top.
    paintWithLabel(painter, printing);
    paintText(painter, printing);
    
    paintRefinementText(painter, printing);
  }
  
  public static boolean isMainProcess(PresentationObject presentationObject)
  {
    return "FC_MAIN_PROCESS".equals(presentationObject.getPresentationObjectType().getName("key"));
  }
  
  private void setContainer(MainProcessRenderer container)
  {
    this.container = container;
  }
}
