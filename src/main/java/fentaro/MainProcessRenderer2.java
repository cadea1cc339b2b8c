package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.Iterator;

/**
 * Hexagon node for a main process. With a container it fills the container's area between the
 * target band on top and the support band below. Otherwise it sits at its own size from the
 * origin. Optional refinement text goes under the label.
 */
public class MainProcessRenderer2
  extends ConnectorRenderer2
{
  private TextBox2 refinementText;
  public MainProcessRenderer container;
  
  public MainProcessRenderer2(Node2 paramNode2, PresentationObject paramPresentationObject)
  {
    super(paramNode2, paramPresentationObject);
  }
  
  @Override
  public final void refreshBounds()
  {
    // The container is refreshed first so its bounds are current before this renderer recomputes
    // its own.
    if (this.container != null) {
      this.container.refreshBounds();
    }
    super.refreshBounds();
  }
  
  @Override
  public final void fillViewBounds(FloatRect paramFloatRect)
  {
    if (this.container != null)
    {
      // leaves room for the targets above and the support processes below
      FloatRect localFloatRect = this.container.getViewBounds();
      // Each side gives up a 100 band plus a 10 gap, matching the bands targets and support
      // processes take. A container 0..500 high leaves 110..390.
      localFloatRect.top += 100.0F;
      localFloatRect.top += 10.0F;
      localFloatRect.bottom -= 100.0F;
      localFloatRect.bottom -= 10.0F;
      paramFloatRect.copyFrom(localFloatRect);
    }
    else
    {
      Size2 localSize2 = this.size;
      paramFloatRect.setBounds(0.0F, 0.0F, localSize2.width, localSize2.height);
    }
  }
  
  /**
   * Width is the wider of label and refinement text, with the 10 that fillBounds keeps free on
   * either side; height is their sum. Label 100x39 with refinement 80x21 gives 120x60.
   */
  public final Size2 computeModelBounds()
  {
    Size2 localSize2 = this.label.getPreferredSize();
    localSize2.width += 20.0F;
    if (this.refinementText == null) {
      return localSize2;
    }
    Size2 refinementSize = this.refinementText.getPreferredSize();
    return new Size2(Math.max(localSize2.width, refinementSize.width + 20.0F), localSize2.height + refinementSize.height);
  }
  
  @Override
  public final void initialize()
  {
    super.initialize();
    this.label.setBold(13);
    String refinement;
    // An empty string means nothing refines this process, so the label gets the full 60 height.
    if (((refinement = computeViewBounds()) == null) || (refinement.length() <= 0))
    {
      this.label.setWrappedText(getLabelText(), 0.2F, new Size2(100.0F, 60.000004F));
    }
    else
    {
      this.refinementText = new TextBox2();
      // The 60 height is split into 21 for the refinement text and 39 for the label below.
      this.refinementText.setWrappedText(computeViewBounds(), 0.3F, new Size2(100.0F, 21.0F));
      this.refinementText.setFontSize(9);
      this.label.setWrappedText(getLabelText(), 0.2F, new Size2(100.0F, 39.0F));
    }
    setSize(computeModelBounds());
    setBorderWidth(3.0F);
    setFilled(true);
    setFillColor(ColorConverter.rgbFromSquared(149.0F, 179.0F, 215.0F));
    setLineColor(-1);
  }
  
  // comma-separated names of the presentations that refine this process
  private String computeViewBounds()
  {
    String refinement = "";
    if (this.presentationObject == null) {
      return refinement;
    }
    Iterator localIterator = this.presentationObject.getObject().getProperties("FC_PT_ABSTRACT_PROCESS__REFINEMENT", "key").iterator();
    ObjectProperty localObjectProperty;
    Presentation localPresentation;
    while (localIterator.hasNext()) {
      if (((localObjectProperty = (ObjectProperty)localIterator.next()) instanceof E3Property)) {
        if ((localPresentation = ((E3Property)localObjectProperty).getPresentationValue()) != null)
        {
          if (refinement.length() > 0) {
            refinement = refinement + ", ";
          }
          refinement = refinement + localPresentation.getName();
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
  public final void fillBounds(FloatRect paramFloatRect)
  {
    fillViewBounds(paramFloatRect);
    if (this.refinementText != null) {
      // The bottom is lifted by the refinement text height so label text stays clear of it; both
      // sides are inset by 10.
      paramFloatRect.setBounds(paramFloatRect.left + 10.0F, paramFloatRect.top, paramFloatRect.right - 10.0F, paramFloatRect.bottom - this.refinementText.getBounds().getHeight());
    } else {
      paramFloatRect.setBounds(paramFloatRect.left + 10.0F, paramFloatRect.top, paramFloatRect.right - 10.0F, paramFloatRect.bottom);
    }
  }
  
  /**
   * Shared by all instances; it is filled and read within a single getSelectionBounds call.
   */
  private static FloatRect scratchBounds = new FloatRect();
  
  @Override
  public final void getSelectionBounds(FloatRect paramFloatRect)
  {
    fillViewBounds(paramFloatRect);
    fillBounds(scratchBounds);
    // Top becomes view top plus label-area height, which is view bottom minus refinement height.
    // View 110..390 with 21-high refinement gives 369..390.
    paramFloatRect.setBounds(paramFloatRect.left + 10.0F, paramFloatRect.top + scratchBounds.getHeight(), paramFloatRect.right - 10.0F, paramFloatRect.bottom);
  }
  
  private void paintRefinementText(PaintAdapter paramPaintAdapter, boolean paramBoolean)
  {
    if ((this.refinementText == null) || (computeViewBounds() == null) || (computeViewBounds().length() == 0)) {
      return;
    }
    FloatRect localFloatRect = new FloatRect();
    // The refinement text is laid into the bottom strip computed by getSelectionBounds.
    getSelectionBounds(localFloatRect);
    this.refinementText.setBounds(localFloatRect);
    this.refinementText.draw(paramPaintAdapter, paramBoolean);
  }
  
  @Override
  public final void draw(PaintAdapter paramPaintAdapter, boolean paramBoolean)
  {
    paintWithLabel(paramPaintAdapter, paramBoolean);
    paintText(paramPaintAdapter, paramBoolean);
    
    // Painted last so the refinement text lies over the filled shape.
    paintRefinementText(paramPaintAdapter, paramBoolean);
  }
  
  public static boolean isMainProcess(PresentationObject paramPresentationObject)
  {
    // Needs a non-null object; a null argument throws.
    return "FC_MAIN_PROCESS".equals(paramPresentationObject.getPresentationObjectType().getName("key"));
  }
  
  private void setContainer(MainProcessRenderer paramMainProcessRenderer)
  {
    this.container = paramMainProcessRenderer;
  }
}
