/*
 * Renders a main-topic node whose look depends on an optional shape key and icon read from its
 * presentation object. initialize sets fixed colors and a border, wraps the label into a
 * shape-dependent box and sizes the node from the wrapped text. It must run before createShape and
 * draw, because those read the shapeName and iconName it stores. draw paints the body and label,
 * adds a rim curve for the Barrel shape, places the icon by shape group, and paints the text last
 * so it lies above both.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class MainTopicRenderer extends ConnectorRenderer2 {
  
  private String shapeName;
  private String iconName;

  public MainTopicRenderer(PresentationObject maintopic) {
    super(null, maintopic);
  }
  
  public MainTopicRenderer(Node2 node, PresentationObject presentationObject) {
    super(node, presentationObject);
  }

  @Override
  public final void initialize() {
    super.initialize();
    this.setFillColor(ColorConverter.rgbFromSquared(240.0f, 240.0f, 255.0f));
    this.setBorderColor(ColorConverter.darken(this.fillColor));
    this.setBorderWidth(3.0f);

    // Without a presentation object or layout value, shapeName stays null and createShapeByName
    // receives null.
    de.selvira.fentaro.e3.Object o = (this.presentationObject != null) ? this.findObjectValue("MM2_NODE_LAYOUT__SHAPE", "key") : null;
    shapeName = (o == null) ? null : o.getName("key");
    // The size here is the box the label text is wrapped into: 130×80 by default, or a 100×100
    // square for Circle and Hexagon.
    Size2 bounds = new Size2(130.0f, 80.0f);
    if ("Circle".equals(shapeName) || "Hexagon".equals(shapeName)) {
      bounds = new Size2(100.0f, 100.0f);
    }
    
	label.setFontSize(14);
    label.setText(getLabelText(), bounds);
    // The text color is the contrast color of the fill, so the label stays readable on the fixed
    // fill.
    label.setTextColor(ColorConverter.contrastColor(Integer.valueOf(fillColor)).intValue());
    Size2 realBounds = label.getPreferredSize();
    if ("Circle".equals(shapeName) || "Hexagon".equals(shapeName)) {
      // Round and hexagonal shapes need a square node, so the larger side wins: a preferred size
      // of 90×40 becomes 90×90.
      realBounds = new Size2(Math.max(realBounds.height, realBounds.width), Math.max(realBounds.height, realBounds.width));
    }
    this.setSize(realBounds);
    if (this.presentationObject != null) {
    // The icon is looked up only when a presentation object exists; otherwise iconName stays null
    // and draw paints no icon.
    o = this.presentationObject.getObject().getFirstObjectValue("MM2_NODE_LAYOUT__ICON", "key");
    if (o != null) {
      this.iconName = o.getInformation("icon");
    }
    }
  }
  
  /**
   * Same lookup as findObjectValue, but it returns the value's name under the key, or null when
   * there is no presentation object or no value.
   */
  private String findObjectName(String attribute, String key) {
  	de.selvira.fentaro.e3.Object o = (presentationObject != null) ? presentationObject.getObject().getFirstObjectValue(attribute, key) : null;
  	if (o == null) return null;
  	return o.getName(key);
  }
  
  private de.selvira.fentaro.e3.Object findObjectValue(String attribute, String key) {
  	if (presentationObject != null) {
    	return presentationObject.getObject().getFirstObjectValue(attribute, key);
  	} else return null;
  }

  @Override
  public final VectorPath createShape() {
    return TopicNode.createShapeByName(shapeName, this.getViewBounds());
  }

  @Override
  public final void draw(PaintAdapter g, boolean forExport) {
    // A fill of -1 with a zero stroke width always passes false for forExport; any other node
    // passes the caller's flag through.
    if (this.fillColor == -1 && this.strokeWidth == 0f) {
      this.paintWithLabel(g, false);
    } else {
      this.paintWithLabel(g, forExport);
    }
    if ("Barrel".equals(shapeName)) {
      // Rim curve near the top of the barrel
      Brush b = this.getStrokeBrush();
      // The curve runs from the left edge 5 below the top, through the midpoint 10 below the top,
      // to the right edge 5 below the top, using the stroke brush.
      FloatRect bounds = getViewBounds();
      VectorPath path = new VectorPath();
      path.setSize(bounds.left, bounds.top + 5);
      path.setTransform(bounds.left, bounds.top + 5, bounds.left, bounds.top + 10, bounds.left + bounds.getWidth()/2, bounds.top + 10);
      path.setTransform(bounds.left + bounds.getWidth()/2, bounds.top + 10, bounds.left + bounds.getWidth(), bounds.top + 10, bounds.left + bounds.getWidth(), bounds.top+ 5);
      g.drawPath(path, b);
    }
    
    if (iconName != null) {
    	Brush b = new Brush();
    	b.width = 1f;
    	b.setIndex(lineColor);
      FloatRect bounds = getViewBounds();
      // The inset keeps the 20×20 icon 5 units inside each edge.
      bounds.inset(5f, 5f);
      Size2 iconSize = new Size2(20f, 20f);
      MutablePoint iconPosition = new MutablePoint(bounds.left, bounds.top);
      // Example with inset bounds at (10,10), sized 120×70: center-bottom shapes put the icon at
      // (60,58), the indented group at (20,60), and all others at (10,60).
      if ("Circle".equals(shapeName)
          || "Ellipse".equals(shapeName)
          || "Diamond".equals(shapeName)
          || "UpsideDownHouse".equals(shapeName)
          || "SignWithTip".equals(shapeName)
          || "TopDownArrow".equals(shapeName)
          || "Hexagon".equals(shapeName)) {
        // In center bottom
        iconPosition.translate(
            (bounds.getWidth() / 2) - (iconSize.width / 2),
            bounds.getHeight() - iconSize.height - 2f);
      } else if ("MainProcessArrow".equals(shapeName)
          || "IrregularHexagon".equals(shapeName)) {
        // In lower left, indented by half the icon width
        iconPosition.translate(iconSize.width / 2, bounds.getHeight() - iconSize.height);
      } else {
        // In lower left
        iconPosition.translate(0f, bounds.getHeight() - iconSize.height);
      }
      IconPainter.drawIcons(iconName, g, iconPosition, iconSize, fillColor, lineColor);
    }
    this.paintText(g, forExport);
  }
  
  public static boolean isMainTopic(PresentationObject presentationObject) {
    // Only an exact type key of MM2_MAIN_TOPIC matches; MapRenderer.setPresentation uses this to
    // choose MainTopicRenderer.
    return "MM2_MAIN_TOPIC".equals(presentationObject.getPresentationObjectType().getName("key"));
  }

  @Override
  public final int getPriority() {
    return 6;
  }

}
