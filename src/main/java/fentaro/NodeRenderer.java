/*
 * Renders a graph node from its presentation's style, using the presentation's derived values or
 * its own object first, then the layout object linked under NE_NODE_LAYOUT, then defaults.
 * initialize sets colors, stroke, size and text fitting, along with the node's BPMN type and shape
 * in the layout graph and the icon, storing the shape and icon settings in fields.
 * getShapeGeometry turns the stored shape name into an outline. draw paints the background, a
 * barrel rim, the icon and finally the text. The static getColorValue also serves EdgeRenderer's
 * color lookups.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class NodeRenderer extends ElementSpec
{
	/**
	 * Filled by initialize and read by getShapeGeometry and draw. A null shape means the default
	 * outline, and a null icon means no icon.
	 */
	private String shape;
	private String icon;
	private float iconSize;
	private String iconPosition;

	public NodeRenderer(final Node2 node, final PresentationObject presentation)
	{
		super(node, presentation);
	}

	@Override
	public void initialize()
	{
		super.initialize();

		// The BPMN node type is set before the presentation check, so a node without a
		// presentation is still tagged with type 2.
		if (this.node != null)
		{
			((NodeMap) this.node.graph.getDataProvider(
				"com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY")).setInt(this.node,
				2);
		}

		// Without a presentation the node keeps fill -1 and stroke -16777216 and skips all layout
		// lookups, so the shape, icon and size fields stay unset.
		if (this.presentation == null)
		{
			this.setFillColor(-1);
			this.setStrokeColor(-16777216);
			return;
		}

		final de.selvira.fentaro.e3.Object styleReference = this.presentation.getObject();
		final de.selvira.fentaro.e3.Object object = styleReference.getFirstObjectValue(
			"NE_NODE_LAYOUT", "key");

		Integer nodeLayoutBackground = null;
		if (this.presentation != null)
		{
			// Fill comes from the presentation's derived fill, then NE_NODE_LAYOUT__BACKGROUND on
			// the layout object. The presentation's own object is not read for colors, glossy,
			// gradient or line width.
			nodeLayoutBackground = this.presentation.getDerivedFill();
		}

		if (nodeLayoutBackground == null && object != null)
		{
			nodeLayoutBackground = object.getFirstColorValue(
				"NE_NODE_LAYOUT__BACKGROUND", "key");
		}

		if (nodeLayoutBackground == null)
		{
			nodeLayoutBackground = 0;
		}

		this.setFillColor(nodeLayoutBackground);
		
		Integer nodeLayoutForeground = null;
		
		if (this.presentation != null)
		{
			nodeLayoutForeground = this.presentation.getDerivedStroke();
		}
		
		if (nodeLayoutForeground == null && object != null)
		{
			nodeLayoutForeground = object.getFirstColorValue(
				"NE_NODE_LAYOUT__FOREGROUND", "key");
		}

		if (nodeLayoutForeground == null)
		{
			nodeLayoutForeground = -16777216;
		}

		this.setStrokeColor(nodeLayoutForeground);

		Boolean nodeLayoutGlossy = null;
		
		if (this.presentation != null)
		{
			nodeLayoutGlossy = this.presentation.getDerivedGlossy();
		}
		
		if (nodeLayoutGlossy == null && object != null)
		{
			nodeLayoutGlossy = object.getFirstBooleanValue(
				"NE_NODE_LAYOUT__GLOSSY", "key");
		}
		
		// Glossy, gradient and line width are applied only when a value is found; otherwise
		// whatever was set before stays.
		if (nodeLayoutGlossy != null)
		{
			this.setGlossy(nodeLayoutGlossy);
		}

		Boolean nodeLayoutGradient = null;
		
		if (this.presentation != null)
		{
			nodeLayoutGradient = this.presentation.getDerivedGradient();
		}
		
		if (nodeLayoutGradient == null && object != null)
		{
			nodeLayoutGradient = object.getFirstBooleanValue(
				"NE_NODE_LAYOUT__GRADIENT", "key");
		}
		
		if (nodeLayoutGradient != null)
		{
			this.setGradient(nodeLayoutGradient);
		}

		Integer nodeLayoutLinewidth = null;

		if (this.presentation != null)
		{
			nodeLayoutLinewidth = this.presentation.getDerivedStrokeWidth();
		}
		
		if (nodeLayoutLinewidth == null && object != null)
		{
			nodeLayoutLinewidth = object.getFirstIntValue(
				"NE_NODE_LAYOUT__LINEWIDTH", "key");
		}

		if (nodeLayoutLinewidth != null)
		{
			this.setStrokeWidth((float) nodeLayoutLinewidth.intValue());
		}
		
		// The size and text settings below are read from the presentation's object first, then
		// from the layout object.
		Boolean nodeLayoutFlexibleWidth = styleReference.getFirstBooleanValue(
			"NE_NODE_LAYOUT__FLEXIBLE_WIDTH", "key");
		
		if (nodeLayoutFlexibleWidth == null && object != null)
		{
			nodeLayoutFlexibleWidth = object.getFirstBooleanValue(
				"NE_NODE_LAYOUT__FLEXIBLE_WIDTH", "key");
		}
		
		if (nodeLayoutFlexibleWidth == null)
		{
			nodeLayoutFlexibleWidth = false;
		}

		Boolean nodeLayoutFlexibleHeight = styleReference.getFirstBooleanValue(
			"NE_NODE_LAYOUT__FLEXIBLE_HEIGHT", "key");
		
		if (nodeLayoutFlexibleHeight == null && object != null)
		{
			nodeLayoutFlexibleHeight = object.getFirstBooleanValue(
				"NE_NODE_LAYOUT__FLEXIBLE_HEIGHT", "key");
		}
		
		if (nodeLayoutFlexibleHeight == null)
		{
			nodeLayoutFlexibleHeight = false;
		}

		Integer nodeLayoutMinWidth = styleReference.getFirstIntValue(
			"NE_NODE_LAYOUT__MIN_WIDTH", "key");
		
		if (nodeLayoutMinWidth == null && object != null)
		{
			nodeLayoutMinWidth = object.getFirstIntValue(
				"NE_NODE_LAYOUT__MIN_WIDTH", "key");
		}

		if (nodeLayoutMinWidth == null)
		{
			// Missing minimums become 100 by 50, and a zero or negative value is raised to 1, so
			// every sizing branch below gets at least 1 by 1.
			nodeLayoutMinWidth = Math.round(100.0F);
		}

		if (nodeLayoutMinWidth <= 0)
		{
			nodeLayoutMinWidth = 1;
		}

		Integer nodeLayoutMinHeight = styleReference.getFirstIntValue(
			"NE_NODE_LAYOUT__MIN_HEIGHT", "key");
		
		if (nodeLayoutMinHeight == null && object != null)
		{
			nodeLayoutMinHeight = object.getFirstIntValue(
				"NE_NODE_LAYOUT__MIN_HEIGHT", "key");
		}

		if (nodeLayoutMinHeight == null)
		{
			nodeLayoutMinHeight = Math.round(50.0F);
		}

		if (nodeLayoutMinHeight <= 0)
		{
			nodeLayoutMinHeight = 1;
		}

		Boolean nodeLayoutTextOutside = styleReference.getFirstBooleanValue(
			"NE_NODE_LAYOUT__TEXT_OUTSIDE", "key");

		if (nodeLayoutTextOutside == null && object != null)
		{
			nodeLayoutTextOutside = object.getFirstBooleanValue(
				"NE_NODE_LAYOUT__TEXT_OUTSIDE", "key");
		}

		if (nodeLayoutTextOutside == null)
		{
			nodeLayoutTextOutside = false;
		}

		// Only one sizing mode applies, checked in this order: flexible height, flexible width,
		// text outside, fixed. For example, with both flexible flags set only fitText runs, and
		// fitTextProportionally is never used.
		if (nodeLayoutFlexibleHeight)
		{
			this.element.fitText(getText(), new Size2(nodeLayoutMinWidth, nodeLayoutMinHeight));
		}
		else if (nodeLayoutFlexibleWidth)
		{
			this.element.fitTextProportionally(getText(), 0.4F,
				new Size2(nodeLayoutMinWidth, nodeLayoutMinHeight));
		}
		else if (nodeLayoutTextOutside)
		{
			// With text outside, the fitting width is at least 100. A minimum width of 80 fits the
			// text into 100 by the minimum height, while 120 is used as is.
			if (nodeLayoutMinWidth < 100.0F)
			{
				this.element.fitText(getText(), new Size2(100.0F,
					nodeLayoutMinHeight));
			}
			else
			{
				this.element.fitText(getText(), new Size2(nodeLayoutMinWidth,
					nodeLayoutMinHeight));
			}
		}
		else 
		{
			this.element.setText(getText());
			this.element.setBounds(new FloatRect(0.0F, 0.0F, nodeLayoutMinWidth,
				nodeLayoutMinHeight));
		}

		// Text color is derived from the final fill color, so this must come after the fill is set
		// above.
		this.element.setTextColor(ColorConverter.contrastColor(Integer.valueOf(this.fillColor)).intValue());

		// With text outside, the preferred size is the configured minimum even though the element
		// may have been fitted wider. Otherwise it is whatever size the fitting left on the
		// element.
		if (nodeLayoutTextOutside)
		{
			this.setTextPosition(255, -2d);
			this.setPreferredSize(new Size2(nodeLayoutMinWidth, nodeLayoutMinHeight));
		}
		else
		{
			this.setPreferredSize(this.element.getSize());
		}

		this.shape = styleReference.getFirstObjectValueName(
			"NE_NODE_LAYOUT__SHAPE", "key");
		
		if (this.shape == null && object != null)
		{
			this.shape = object.getFirstObjectValueName(
				"NE_NODE_LAYOUT__SHAPE", "key");
		}

		// Only Circle, Ellipse and Diamond are written to the layout graph's shape map: Circle and
		// Ellipse both as 1, Diamond as 2. Any other shape leaves the map entry untouched, though
		// getShapeGeometry still draws it.
		if ("Circle".equals(this.shape))
		{
			((NodeMap) this.node.graph.getDataProvider(
				BpmnShapeKeys.NODE_SHAPE_DPKEY)).setInt(this.node,
				1);
		}
		else if ("Ellipse".equals(this.shape))
		{
			((NodeMap) this.node.graph.getDataProvider(
				BpmnShapeKeys.NODE_SHAPE_DPKEY)).setInt(this.node,
				1);
		}
		else if ("Diamond".equals(this.shape))
		{
			((NodeMap) this.node.graph.getDataProvider(
				BpmnShapeKeys.NODE_SHAPE_DPKEY)).setInt(this.node,
				2);
		}

		de.selvira.fentaro.e3.Object nodeLayoutIcon = styleReference.getFirstObjectValue(
			"NE_NODE_LAYOUT__ICON", "key");
		
		if (nodeLayoutIcon == null && object != null)
		{
			nodeLayoutIcon = object.getFirstObjectValue(
				"NE_NODE_LAYOUT__ICON", "key");
		}

		if (nodeLayoutIcon != null)
		{
			// The icon is the layout icon object's "icon" information. Without an icon object the
			// field keeps its previous value.
			this.icon = nodeLayoutIcon.getInformation("icon");
		}

		Integer nodeLayoutIconSize = styleReference.getFirstIntValue(
			"NE_NODE_LAYOUT__ICON_SIZE", "key");
		
		if (nodeLayoutIconSize == null && object != null)
		{
			nodeLayoutIconSize = object.getFirstIntValue(
				"NE_NODE_LAYOUT__ICON_SIZE", "key");
		}

		// An icon size of 20 is used when neither object gives one. It is stored as a float and
		// drawn as a square in draw.
		if (nodeLayoutIconSize == null)
		{
			nodeLayoutIconSize = 20;
		}

		this.iconSize = nodeLayoutIconSize;

		de.selvira.fentaro.e3.Object nodeLayoutIconPosition = styleReference.getFirstObjectValue(
			"NE_NODE_LAYOUT__ICON_POSITION", "key");
		
		if (nodeLayoutIconPosition == null && object != null)
		{
			nodeLayoutIconPosition = object.getFirstObjectValue(
				"NE_NODE_LAYOUT__ICON_POSITION", "key");
		}

		if (nodeLayoutIconPosition != null)
		{
			// The position is stored by name. draw compares it with the NE_POSITION_ names and
			// treats a null or unknown one as top right.
			this.iconPosition = nodeLayoutIconPosition.getName("key");
		}
	}
	
	/**
	 * Shared color lookup used here and by EdgeRenderer. Its result may be null, which callers
	 * treat as not set; the object itself must not be null.
	 */
	public static Integer getColorValue(
		final de.selvira.fentaro.e3.Object object,
		final String memberKey)
	{		
		return object.getFirstColorValue(memberKey, "key");
	}

	/**
	 * A null shape and any unrecognized name both give a rounded rectangle with radius 15, the
	 * same outline as RoundedRectangle. Circle and Ellipse get different outlines here even though
	 * they share one layout map value.
	 */
	@Override
	public final VectorPath getShapeGeometry()
	{
		if (this.shape == null)
		{
			return ShapeFactory.roundedRect(this.bounds(), 15.0F);
		}
		if ("Circle".equals(this.shape))
		{
			return ShapeFactory.circle(this.bounds());
		} 
		if ("Ellipse".equals(this.shape))
		{
			return ShapeFactory.arc(this.bounds());
		}
		if ("Diamond".equals(this.shape))
		{
			return ShapeFactory.diamond(this.bounds());
		}
		if ("Rectangle".equals(this.shape))
		{
			return ShapeFactory.rect(this.bounds());
		}
		if ("RoundedRectangle".equals(this.shape))
		{
			return ShapeFactory.roundedRect(this.bounds(), 15.0F);
		}
		if ("House".equals(this.shape))
		{
			return ShapeFactory.pentagonUp(this.bounds());
		}
		if ("UpsideDownHouse".equals(this.shape))
		{
			return ShapeFactory.pentagonDown(this.bounds());
		}
		if ("Parallelogram".equals(this.shape))
		{
			return ShapeFactory.slant(this.bounds());
		}
		if ("Barrel".equals(this.shape))
		{
			return ShapeFactory.curvedRect(this.bounds());
		}
		if ("PaperSheet".equals(this.shape))
		{
			return ShapeFactory.speechBubble(this.bounds());
		}
		if ("Bullet".equals(this.shape))
		{
			return ShapeFactory.pennant(this.bounds());
		}
		if ("SignWithTip".equals(this.shape))
		{
			return ShapeFactory.arrowTail(this.bounds());
		}
		if ("MainProcessArrow".equals(this.shape))
		{
			return ShapeFactory.hexagon(this.bounds());
		}
		if ("TopDownArrow".equals(this.shape))
		{
			return ShapeFactory.shield(this.bounds());
		}
		if ("BottomUpArrow".equals(this.shape))
		{
			return ShapeFactory.badge(this.bounds());
		}

		if ("Hexagon".equals(this.shape))
		{
			return ShapeFactory.regularHexagon(this.bounds());
		}

		if ("IrregularHexagon".equals(this.shape))
		{
			return ShapeFactory.hexagonFlat(this.bounds());
		}
		return ShapeFactory.roundedRect(this.bounds(), 15.0F);
	}

	@Override
	public void draw(final PaintAdapter paint, final boolean selected)
	{
		// An unfilled node with zero stroke width is always drawn as unselected, so selection does
		// not change how its background is drawn.
		if ((this.fillColor == 0) && (this.strokeWidth == 0))
		{
			this.drawBackground(paint, false);
		}
		else
		{
			this.drawBackground(paint, selected);
		}

		final FloatRect rect = this.bounds();

		// The points given run from the left edge 5 below the top, through points 10 below the top
		// with the middle one at half the width, to the right edge 5 below the top. The path is
		// stroked with the renderer's brush.
		if ("Barrel".equals(this.shape))
		{
			// inner curve of the barrel's top rim
			final VectorPath path;
			(path = new VectorPath()).setSize(rect.left, rect.top + 5.0F);
			path.setTransform(rect.left,
				rect.top + 5.0F, rect.left, rect.top + 10.0F,
				rect.left + rect.getWidth() / 2.0F,
				rect.top + 10.0F);
			path.setTransform(rect.left + rect.getWidth()
				/ 2.0F, rect.top + 10.0F, rect.left
				+ rect.getWidth(), rect.top + 10.0F,
				rect.left + rect.getWidth(), rect.top + 5.0F);

			paint.strokePath(path, this.getBrush());
		}

		if (this.icon != null)
		{
			// The icon is placed inside the inset rectangle. For example, if the inset rectangle
			// is 90 by 40 at (5, 5) and the icon size is 20, NE_POSITION_CENTER gives (35, 10)
			// before the translation and (40, 15) after it.
			rect.inset(5.0F, 5.0F);
			final Size2 size = new Size2(this.iconSize,
				this.iconSize);
			final MutablePoint iconOrigin = new MutablePoint();

			if ("NE_POSITION_NW".equals(this.iconPosition))
			{
				iconOrigin.setPosition(0.0F, 0.0F);
			}
			else if ("NE_POSITION_SE".equals(this.iconPosition))
			{
				iconOrigin.setPosition(rect.getWidth()
					- size.width, rect.getHeight() - size.height);
			}
			else if ("NE_POSITION_SW".equals(this.iconPosition))
			{
				iconOrigin.setPosition(0.0F, rect.getHeight()
					- size.height);
			}
			else if ("NE_POSITION_CENTER".equals(this.iconPosition))
			{
				iconOrigin.setPosition(
					(rect.getWidth() - size.width) / 2.0F,
					(rect.getHeight() - size.height) / 2.0F);
			}
			else
			{
				iconOrigin.setPosition(rect.getWidth()
					- size.width, 0.0F);
			}

			// Positions above are relative to the inset rectangle, and this shift makes them
			// absolute.
			iconOrigin.translate(rect.left, rect.top);

			IconPainter.drawIcons(this.icon, paint, iconOrigin,
				size, this.fillColor, this.defaultColor);
		}

		// Text is drawn last so it lies above the background, rim and icon.
		this.drawText(paint, selected);
	}
	
	/**
	 * Same type-name test as EdgeRenderer.isEdgeObject, matching NE_NODE instead, and likewise
	 * needs a non-null presentation.
	 */
	public static boolean isNodeObject(final PresentationObject object)
	{
		return "NE_NODE".equals(object.getPresentationObjectType().getName("key"));
	}
}
