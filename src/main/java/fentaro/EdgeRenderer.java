/*
 * Renders a graph edge from its presentation object's style, reading each setting first from the
 * presentation's own object, then from the layout object it links under NE_EDGE_LAYOUT, and
 * otherwise from a built-in default. initialize does all of this lookup once. It tags the
 * connection with a BPMN edge type, then sets the stroke, dash pattern, line width, both end
 * markers and their colors, and may reverse the edge. draw later reads only the stored line style.
 * Source and target are found by following the NE_EDGE__SOURCE and NE_EDGE__DRAIN links of a
 * presentation.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class EdgeRenderer extends ConnectorRenderer
{
	/**
	 * Line style name stored by initialize. draw checks it for DoubleLine, which gets no dash
	 * pattern in initialize and is painted as two stacked strokes instead.
	 */
	private String lineStyle;

	public EdgeRenderer(final Edge edge, final PresentationObject presentation)
	{
		super(edge, presentation);
	}
	
	/**
	 * Must run before draw, since it fills in lineStyle, the colors and the markers. The base
	 * initialize runs first, so anything it set for these properties is replaced here.
	 */
	@Override
	public void initialize()
	{
		super.initialize();

		// Without a presentation there is nothing to look up: the edge keeps fill 0 and stroke
		// -16777216, no BPMN edge type is set, and this method creates no markers or dash pattern.
		if (this.presentation == null)
		{
			this.setFillColor(0);
			this.setStrokeColor(-16777216);
			return;
		}
		
		final de.selvira.fentaro.e3.Object styleReference = this.presentation.getObject();
		// The layout object may be absent, so every fallback below checks object for null before
		// reading from it.
		final de.selvira.fentaro.e3.Object object = styleReference.getFirstObjectValue(
			"NE_EDGE_LAYOUT", "key");

		// Weight is read from the presentation's object first, and from the layout object only
		// when missing there. Most settings below use the same two-step order.
		Integer edgeLayoutWeight = styleReference.getFirstIntValue(
			"NE_EDGE_LAYOUT__WEIGHT", "key");
		
		if (edgeLayoutWeight == null && object != null)
		{
			edgeLayoutWeight = object.getFirstIntValue(
				"NE_EDGE_LAYOUT__WEIGHT", "key");
		}

		if (edgeLayoutWeight == null)
		{
			// A missing weight counts as 1, so an edge without one takes the positive branch
			// below.
			edgeLayoutWeight = 1;
		}

		if (this.connection != null)
		{
			// Any weight above zero gives edge type 4, and zero or negative gives 6. For example,
			// weight 1 or an absent weight yields 4, while weight 0 yields 6.
			if (edgeLayoutWeight > 0)
			{
				((PropertyStore) this.connection.graph.getDataProvider(
					"com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY")).setInt(this.connection,
					4);
			}
			else
			{
				((PropertyStore) this.connection.graph.getDataProvider(
					"com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_EDGE_TYPE_DPKEY")).setInt(this.connection,
					6);
			}
		}

		Integer edgeLayoutForeground = null;

		if (this.presentation != null)
		{
			// Stroke color has its own order: the presentation's derived stroke wins, then the
			// layout object's NE_EDGE_LAYOUT__FOREGROUND. The presentation's object itself is not
			// consulted here.
			edgeLayoutForeground = this.presentation.getDerivedStroke();
		}

		if (edgeLayoutForeground == null && object != null)
		{
			edgeLayoutForeground = NodeRenderer.getColorValue(object, "NE_EDGE_LAYOUT__FOREGROUND");
		}

		if (edgeLayoutForeground == null)
		{
			edgeLayoutForeground = -16777216;
		}

		this.setStrokeColor(edgeLayoutForeground);
		// Fill is 0 for every styled edge, whatever the layout holds.
		this.setFillColor(0);

		this.lineStyle = styleReference.getFirstObjectValueName(
			"NE_EDGE_LAYOUT__LINESTYLE", "key");
		
		if (this.lineStyle == null && object != null)
		{
			this.lineStyle = object.getFirstObjectValueName(
				"NE_EDGE_LAYOUT__LINESTYLE", "key");
		}
		
		// Only these three names set a dash. Any other name, including DoubleLine or none, leaves
		// the dash settings as they were before this method.
		if ("DashedLine".equals(this.lineStyle))
		{
			this.setDashPattern(4.0F, 2.0F);
		}
		else if ("DottedLine".equals(this.lineStyle))
		{
			this.setDashPattern(1.0F, 2.0F);
		}
		else if ("DottedDashedLine".equals(this.lineStyle))
		{
			// dash, gap, dot, gap
			this.dashOffset = 0.0F;
			// One cycle is 4 + 2 + 1 + 2 = 9 units long and starts with the dash, since the offset
			// is 0.
			this.dashLength = 4.0F;
			this.dashGap = 2.0F;
			this.dotLength = 1.0F;
			this.dotGap = 2.0F;
			this.dashEntries = 4;
		}

		Integer edgeLayoutLinewidth = null;
		
		if (this.presentation != null)
		{
			// Line width follows the same order as stroke color: the derived width first, then the
			// layout object. If neither has one, the stroke width set earlier stays.
			edgeLayoutLinewidth = this.presentation.getDerivedStrokeWidth();
		}
		
		if (edgeLayoutLinewidth == null && object != null)
		{
			edgeLayoutLinewidth = object.getFirstIntValue(
				"NE_EDGE_LAYOUT__LINEWIDTH", "key");
		}
		
		if (edgeLayoutLinewidth != null)
		{
			setStrokeWidth((float) edgeLayoutLinewidth.intValue());
		}
		
		this.width = 60.0F;
		
		String edgeLayoutArrowLeftStyle = styleReference.getFirstObjectValueName(
			"NE_EDGE_LAYOUT__ARROW_LEFT__STYLE", "key");
		
		if (edgeLayoutArrowLeftStyle == null && object != null)
		{
			edgeLayoutArrowLeftStyle = object.getFirstObjectValueName(
				"NE_EDGE_LAYOUT__ARROW_LEFT__STYLE", "key");
		}
		
		// Each arrow style name maps to one marker class. An unknown or missing name leaves the
		// start without a marker, which also skips all size and color lookups for it.
		if ("CircleArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new DotMarker();
		}
		else if ("DoubleFilledArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new CrossMarker();
		}
		else if ("DoubleLineArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new TriangleUpMarker();
		}
		else if ("FilledArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new TriangleDownMarker();
		}
		else if ("ForkArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new ForkMarker();
		}
		else if ("LineArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new ChevronMarker();
		}
		else if ("RhombusArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new DiamondMarker();
		}
		else if ("SlashArrow".equals(edgeLayoutArrowLeftStyle))
		{
			this.startDecoration = new SlashMarker();
		}
		else
		{
			this.startDecoration = null;
		}

		if (this.startDecoration != null)
		{
			Integer edgeLayoutArrowLeftWidth = styleReference.getFirstIntValue(
				"NE_EDGE_LAYOUT__ARROW_LEFT__WIDTH", "key");
			
			if (edgeLayoutArrowLeftWidth == null && object != null)
			{
				edgeLayoutArrowLeftWidth = object.getFirstIntValue(
					"NE_EDGE_LAYOUT__ARROW_LEFT__WIDTH", "key");
			}

			// Width and height overwrite the marker's own size only when a value is found, so an
			// absent value keeps the marker class's default.
			if (edgeLayoutArrowLeftWidth != null)
			{
				this.startDecoration.width = edgeLayoutArrowLeftWidth;
			}

			Integer edgeLayoutArrowLeftHeight = styleReference.getFirstIntValue(
				"NE_EDGE_LAYOUT__ARROW_LEFT__HEIGHT", "key");
			
			if (edgeLayoutArrowLeftHeight == null && object != null)
			{
				edgeLayoutArrowLeftHeight = object.getFirstIntValue(
					"NE_EDGE_LAYOUT__ARROW_LEFT__HEIGHT", "key");
			}

			if (edgeLayoutArrowLeftHeight != null)
			{
				this.startDecoration.height = edgeLayoutArrowLeftHeight;
			}

			Integer edgeLayoutArrowLeftStrokeColor = NodeRenderer.getColorValue(
				styleReference, "NE_EDGE_LAYOUT__ARROW_LEFT__STROKE_COLOR");
			
			if (edgeLayoutArrowLeftStrokeColor == null && object != null)
			{
				edgeLayoutArrowLeftStrokeColor = NodeRenderer.getColorValue(object,
					"NE_EDGE_LAYOUT__ARROW_LEFT__STROKE_COLOR");
			}

			if (edgeLayoutArrowLeftStrokeColor == null)
			{
				// Marker colors fall back to the renderer's defaultColor, not to the edge stroke
				// color chosen above.
				edgeLayoutArrowLeftStrokeColor = this.defaultColor;
			}
			
			this.startDecoration.setStrokeColor(edgeLayoutArrowLeftStrokeColor);

			Integer edgeLayoutArrowLeftFillColor = NodeRenderer.getColorValue(
				styleReference, "NE_EDGE_LAYOUT__ARROW_LEFT__FILL_COLOR");
			
			if (edgeLayoutArrowLeftFillColor == null && object != null)
			{
				edgeLayoutArrowLeftFillColor = NodeRenderer.getColorValue(object,
					"NE_EDGE_LAYOUT__ARROW_LEFT__FILL_COLOR");
			}
			
			if (edgeLayoutArrowLeftFillColor == null)
			{
				edgeLayoutArrowLeftFillColor = this.defaultColor;
			}
			
			this.startDecoration.setFillColor(edgeLayoutArrowLeftFillColor);
		}

		String edgeLayoutArrowRightStyle = styleReference.getFirstObjectValueName(
			"NE_EDGE_LAYOUT__ARROW_RIGHT__STYLE", "key");
		
		if (edgeLayoutArrowRightStyle == null && object != null)
		{
			edgeLayoutArrowRightStyle = object.getFirstObjectValueName(
				"NE_EDGE_LAYOUT__ARROW_RIGHT__STYLE", "key");
		}
		
		// The end marker uses the same mapping as the start marker, so a style name gives the same
		// marker class at either end.
		if ("CircleArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new DotMarker();
		}
		else if ("DoubleFilledArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new CrossMarker();
		}
		else if ("DoubleLineArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new TriangleUpMarker();
		}
		else if ("FilledArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new TriangleDownMarker();
		}
		else if ("ForkArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new ForkMarker();
		}
		else if ("LineArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new ChevronMarker();
		}
		else if ("RhombusArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new DiamondMarker();
		}
		else if ("SlashArrow".equals(edgeLayoutArrowRightStyle))
		{
			endDecoration = new SlashMarker();
		}
		else
		{
			endDecoration = null;
		}

		// Same size and color rules as the start marker, read from the ARROW_RIGHT keys.
		if (endDecoration != null)
		{
			Integer edgeLayoutArrowRightWidth = styleReference.getFirstIntValue(
				"NE_EDGE_LAYOUT__ARROW_RIGHT__WIDTH", "key");
			
			if (edgeLayoutArrowRightWidth == null && object != null)
			{
				edgeLayoutArrowRightWidth = object.getFirstIntValue(
					"NE_EDGE_LAYOUT__ARROW_RIGHT__WIDTH", "key");
			}

			if (edgeLayoutArrowRightWidth != null)
			{
				endDecoration.width = edgeLayoutArrowRightWidth;
			}

			Integer edgeLayoutArrowRightHeight = styleReference.getFirstIntValue(
				"NE_EDGE_LAYOUT__ARROW_RIGHT__HEIGHT", "key");
			
			if (edgeLayoutArrowRightHeight == null && object != null)
			{
				edgeLayoutArrowRightHeight = object.getFirstIntValue(
					"NE_EDGE_LAYOUT__ARROW_RIGHT__HEIGHT", "key");
			}

			if (edgeLayoutArrowRightHeight != null)
			{
				endDecoration.height = edgeLayoutArrowRightHeight;
			}

			Integer edgeLayoutArrowRightStrokeColor = NodeRenderer.getColorValue(
				styleReference, "NE_EDGE_LAYOUT__ARROW_RIGHT__STROKE_COLOR");
			
			if (edgeLayoutArrowRightStrokeColor == null && object != null)
			{
				edgeLayoutArrowRightStrokeColor = NodeRenderer.getColorValue(object,
					"NE_EDGE_LAYOUT__ARROW_RIGHT__STROKE_COLOR");
			}

			if (edgeLayoutArrowRightStrokeColor == null)
			{
				edgeLayoutArrowRightStrokeColor = this.defaultColor;
			}
			
			endDecoration.setStrokeColor(edgeLayoutArrowRightStrokeColor);

			Integer edgeLayoutArrowRightFillColor = NodeRenderer.getColorValue(
				styleReference, "NE_EDGE_LAYOUT__ARROW_RIGHT__FILL_COLOR");

			if (edgeLayoutArrowRightFillColor == null && object != null)
			{
				edgeLayoutArrowRightFillColor = NodeRenderer.getColorValue(object,
					"NE_EDGE_LAYOUT__ARROW_RIGHT__FILL_COLOR");
			}

			if (edgeLayoutArrowRightFillColor == null)
			{
				edgeLayoutArrowRightFillColor = this.defaultColor;
			}
			
			endDecoration.setFillColor(edgeLayoutArrowRightFillColor);
		}

		Boolean neEdgeReturnJump = styleReference.getFirstBooleanValue(
			"NE_EDGE_RETURN_JUMP", "key");
		
		if (neEdgeReturnJump == null && object != null)
		{
			neEdgeReturnJump = object.getFirstBooleanValue(
				"NE_EDGE_RETURN_JUMP", "key");
		}

		if (neEdgeReturnJump == null)
		{
			neEdgeReturnJump = false;
		}

		if (neEdgeReturnJump)
		{
			// a return jump runs backwards, so the edge and its decorations are flipped
			if (this.connection != null)
			{
				// The layout graph edge is reversed only when a connection exists, but the marker
				// swap below happens either way.
				this.connection.graph.reverseEdge(this.connection);
			}
			// The swap comes after both markers are fully configured. As a result, the marker
			// built from the ARROW_LEFT keys ends up at the end and keeps its own size and colors.
			final Marker temp = this.startDecoration;
			this.startDecoration = endDecoration;
			endDecoration = temp;
		}

		// Handles are created twice, with the corner radius set in between. The source label gets
		// position -1 after each call, and its text color only after the second.
		this.createHandles();

		if (this.sourceLabel != null)
		{
			this.sourceLabel.position = -1;
		}

		this.cornerRadius = 5.0F;
		
		this.createHandles();
		
		if (this.sourceLabel != null)
		{
			this.sourceLabel.setTextColor(-16777216);
			this.sourceLabel.position = -1;
		}
	}

	@Override
	public final void draw(final PaintAdapter paint, final boolean selected)
	{
		// Every style except DoubleLine, including a missing one, uses the base class drawing.
		if (! "DoubleLine".equals(lineStyle))
		{
			super.draw(paint, selected);
			return;
		}

		// a wide stroke in the line color, overdrawn by a thin white one
		Brush brush;
		(brush = this.getBrush()).width = strokeWidth * 3.0F;
		// Both passes reuse and modify the one brush from getBrush. For strokeWidth 2, the first
		// pass is 6 wide and the second 2 wide, leaving a 2-unit band of defaultColor on each side
		// of the inner line. The brush keeps width strokeWidth and index -1 afterwards.
		brush.setIndex(defaultColor);

		paint.strokePath(getPath(), brush);

		brush.setIndex(-1);
		brush.width = strokeWidth;

		paint.strokePath(getPath(), brush);
	}
	
	/**
	 * Static test on the presentation's type name under "key". The presentation must not be null,
	 * since it is dereferenced directly.
	 */
	public static boolean isEdgeObject(final PresentationObject object)
	{
		return "NE_EDGE".equals(object.getPresentationObjectType().getName("key"));
	}

	/**
	 * The presentation passed in is searched, not the field, so source and target can be resolved
	 * for any edge presentation.
	 */
	@Override
	public final PresentationObject getSourceObject(final PresentationObject presentation)
	{
		return ConnectorRenderer.findDestination("NE_EDGE__SOURCE", presentation);
	}

	@Override
	public final PresentationObject getTargetObject(final PresentationObject presentation)
	{
		return ConnectorRenderer.findDestination("NE_EDGE__DRAIN", presentation);
	}

	/**
	 * Edges take part in hit testing whatever their style.
	 */
	@Override
	public final boolean isHitTestable()
	{
		return true;
	}
	
	/**
	 * Reset leaves this renderer's fields alone and only passes the presentation on to
	 * PresentationLinkRewirer.swapLinkedDestinations.
	 */
	@Override
	public final void onReset()
	{
		PresentationLinkRewirer.swapLinkedDestinations(this.presentation);
	}
}
