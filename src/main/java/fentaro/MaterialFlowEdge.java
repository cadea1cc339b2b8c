/*
 * Renders a material flow connector whose look depends on two attributes read in initialize: its
 * push or pull mode and its buffer kind. initialize derives the end label from these and the
 * flow's amount, tags the edge in the layout graph, adds a port constraint for certain end node
 * types, then sets colours and a triangle end marker. At paint time push flows gain an inner
 * stroke, pull flows show only an arrow-head icon, and each buffer kind gets its own icon or a
 * FIFO box at the end bounds, with the label below or inside. Source and target objects resolve
 * through the flow's source and drain attributes.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.text.NumberFormat;

public class MaterialFlowEdge extends ConnectorRenderer
{
	/**
	 * One shared constraint instance, applied to the source or target port of qualifying edges.
	 */
	static private Constraint arrowStyle =  Constraint.create((byte) 2);

	private boolean sideMark = false;
	/**
	 * End text returned by getEndText; starts as a single space, which initialize treats as empty.
	 */
	private String label;
	private PushMode pushPull;
	private BufferType bufferKind;
	
	public MaterialFlowEdge(Edge obj, PresentationObject renderer)
	{
		super(obj, renderer);
		
		label = " ";
		pushPull = PushMode.NO_PUSH;
		bufferKind = BufferType.NO_TYPE;
	}

	@Override
	public final void initialize()
	{
		if (object != null)
		{
	    	de.selvira.fentaro.e3.Object pushState;

	        if ((pushState = object.getObject().getFirstObjectValue("VSM_PT_PUSH", "key")) != null)
	        {
	            if ("VSM_PUSH".equals(pushState.getName("key")))
	            	pushPull = PushMode.PUSH;
	            else if ("VSM_PULL".equals(pushState.getName("key")))
	            	pushPull = PushMode.PULL;
	        }
	            
	        de.selvira.fentaro.e3.Object bufferTypeObj;
	        
	        if ((bufferTypeObj = object.getObject().getFirstObjectValue("VSM_PT_TYPE", "key")) != null)
	        {
	            // FIFO sets a fixed label, and the amount block below skips FIFO so that label is
	            // kept.
	            if ("VSM_FIFO".equals(bufferTypeObj.getName("key")))
	            {
	            	bufferKind = BufferType.FIFO;
	            	label = "FIFO";
	            }
	            else if ("VSM_EXTERNAL_TRANSPORT".equals(bufferTypeObj.getName("key")))
	            	bufferKind = BufferType.EXTERNAL;
	            else if ("VSM_MANUAL_TRANSPORT".equals(bufferTypeObj.getName("key")))
	            	bufferKind = BufferType.MANUAL;
	            else if ("VSM_INVENTORY".equals(bufferTypeObj.getName("key")))
	            	bufferKind = BufferType.INVENTORY;
	        }
	        
	        // Pull flows and FIFO buffers keep their current label; all others show the amount
	        // formatted for the default locale, with its unit name appended after a space when
	        // present.
	        if (bufferKind != BufferType.FIFO && pushPull != PushMode.PULL)
	        {
				Double value = object.getObject().getFirstDoubleValue("VSM_PT_AMOUNT", "key");
		        String amountUnit = object.getObject().getFirstObjectValueName("VSM_PT_AMOUNT");
		        
		        if (value != null)
	        	{
		        	NumberFormat nf = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
					
					label = nf.format(value);
					if (amountUnit != null && amountUnit.length() > 0 && label.length() > 0)
						label += " " + amountUnit;
				}
	               
				// With no amount the label is still the initial single space, so the flow's own
				// name is used if non-empty; every kind reaching this point passes the inner
				// check, because FIFO is already excluded.
				if (label == null || label.length() == 0 || label.equals(" "))
				{
					if (bufferKind == BufferType.EXTERNAL || bufferKind == BufferType.MANUAL || bufferKind == BufferType.INVENTORY || bufferKind == BufferType.NO_TYPE)
					{
						String objectName = object.getObject().getName();
						if (objectName != null && objectName.length() > 0)
							label = objectName;
					}
				}
	        }
		}

		super.initialize();

        if (connection != null)
        {
        	((PropertyStore)connection.graph.getDataProvider("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_EDGE_TYPE_DPKEY")).setInt(connection, 4);
			PropertyStore targetPortConstraints = (PropertyStore)connection.graph.getDataProvider(PortConstraintKeys.targetPortConstraintKey);
			PropertyStore sourcePortConstraints = (PropertyStore)connection.graph.getDataProvider(PortConstraintKeys.sourcePortConstraintKey);
			NodeMap vsmNodeTypes = (NodeMap)connection.graph.getDataProvider("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
			
			// A missing end counts as type 0, which matches none of the tests below.
			int targetType = connection.target  == null ? 0 : vsmNodeTypes.getInt(connection.target);
			int sourceType = connection.source  == null ? 0 : vsmNodeTypes.getInt(connection.source);

			// Only these two source and target pairs get a port constraint, placed on the end
			// whose type is 21 or 22.
			if (sourceType == 3 && targetType == 21)
			{
				targetPortConstraints.set(connection, arrowStyle);
			}
			else if (targetType == 3 && sourceType == 22)
			{
				sourcePortConstraints.set(connection, arrowStyle);
			}
			
			// sideMark is true when either end has type 23, and it only affects the line colour.
			sideMark = targetType == 23 || sourceType == 23;
        }
        else
        	label = "";

		cornerRadius = 5f;

		setLineWidth(6f);
		
		setLineStyle(0);

        // The colour is set before the end marker is built, because the marker copies lineColor
        // for its fill and stroke.
        if (sideMark && pushPull != PushMode.PULL)
            setLineColor(VsmLayouter.LIGHT_BLUE_COLOR);
        else
        	setLineColor(VsmLayouter.DARK_BLUE_COLOR);
       
        TriangleDownMarker endDecoration = new TriangleDownMarker();
        endDecoration.setFillColor(lineColor);
        endDecoration.setStrokeColor(lineColor);
        endDecoration.width = 8;
        endDecoration.height = 12;
        this.endDecoration = endDecoration;

        startDecoration = null;
       
        createHandles();
        
        if (targetLabel != null)
        {
        	targetLabel.setHorizontalAlignment(HorizontalAlignment.LEFT);
        }
	}
	
	@Override
	public final String getEndText()
	{
		return label;
	}
    
	/**
	 * Pull flows draw neither the line nor its decorations, only the labels;
	 * push flows get a second, thinner line over the path.
	 */
	@Override
	public final void paint(PaintAdapter painter, boolean isSelected)
	{
		// The main line is drawn only when markerSize is non-zero, and never for pull flows.
		if (markerSize != 0)
		{			
			if (pushPull != PushMode.PULL)
				painter.drawPath(getPath(), getStyle());
		}
		
		if (pushPull == PushMode.PUSH)
		{
			Brush style = new Brush();
			style.setIndex(-1);
			style.setGradient2(4, 16, 0);
			// The inner stroke is two units narrower than the main style, so a main width of 6
			// gives 4.
			style.width = getStyle().width - 2;
			style.setPaint(FillMode.STROKE);
			painter.drawPath(getPath(), style);
		}
        
		if (pushPull != PushMode.PULL)
			drawDecorations(painter);
        
        paintLabels(painter, isSelected);
	}

	/**
	 * Scratch rectangle shared by all instances; fillEndBounds overwrites it at the start of each
	 * paintLabels call, and paintBelow reads what that call left in it.
	 */
	private static FloatRect tmpBounds = new FloatRect();

	@Override
	public final void paintLabels(PaintAdapter painter, boolean isSelected)
	{
		fillEndBounds(tmpBounds);
       
		// Nothing is drawn when there are no end bounds.
		if (ShapeUtils.EMPTY_BOUNDS.equals(tmpBounds))
			return;
        
		if (pushPull == PushMode.PULL)
		{
			final float size = 30;
			
			// Pull flows draw a 60 by 60 arrow head centred on the end bounds and return without
			// drawing the label.
			ArrowHeadShapeFactory.getInstance().draw(painter, new MutablePoint(tmpBounds.centerX() - size, tmpBounds.centerY() - size), new Size2(size * 2, size * 2), false, new Matrix(), getStyle());
			return;
		}
		else if (bufferKind == BufferType.INVENTORY)
		{
			final float size = 20;
			
			// Each icon is a square of twice size, placed five units above centre: the triangle's
			// top is 1.25 × 20 = 25 above, the truck's 1.125 × 40 = 45 and the tray's 20, against
			// half-sizes of 20, 40 and 15.
			ITriangleIcon.getInstance().draw(painter, new MutablePoint(tmpBounds.centerX() - size, tmpBounds.centerY() - size * 1.25f), new Size2(size * 2, size * 2), true, new Matrix(), iconStyle);
		}
		else if (bufferKind == BufferType.EXTERNAL)
		{
			final float size = 40;
			
			TruckShape.getInstance().draw(painter, new MutablePoint(tmpBounds.centerX() - size, tmpBounds.centerY() - size * 1.125f), new Size2(size * 2, size * 2), true, new Matrix(), iconStyle);
		}
		else if (bufferKind == BufferType.MANUAL)
		{
			final float size = 15;
			
			TrayShape.getInstance().draw(painter, new MutablePoint(tmpBounds.centerX() - size, tmpBounds.centerY() - 20), new Size2(size * 2, size * 2), true, new Matrix(), iconStyle);
		}
		else if (bufferKind == BufferType.FIFO)
		{
			// FIFO draws a rectangle from the end bounds after inset(5, 0), fills it, strokes it
			// in dark blue, and writes the label inside it instead of below.
			tmpBounds.inset(5, 0);

			VectorPath path = ShapeFactory.rect(tmpBounds);

			Brush fillStyle = new Brush();
			fillStyle.width = 1;
			fillStyle.setRotation(-1);
			fillStyle.setPaint(FillMode.FILL);
			painter.drawPath(path, fillStyle);
			fillStyle.setIndex(VsmLayouter.DARK_BLUE_COLOR);
			fillStyle.setPaint(FillMode.STROKE);
			painter.drawPath(path, fillStyle);
		
			targetLabel.setBounds(tmpBounds);
			targetLabel.paint(painter, isSelected);
			return;
		}
		
		// Icon kinds and flows with no buffer kind end here, with the label drawn below the end
		// bounds.
		paintBelow(painter, isSelected);
	}

	private void paintBelow(PaintAdapter painter, boolean isSelected)
    {
        // Moves tmpBounds down to start 10 below its old centre while keeping its height: top 80
        // and bottom 120 become 110 and 150. Relies on paintLabels having filled tmpBounds just
        // before.
        float heightFormer = tmpBounds.getHeight();
        tmpBounds.top = tmpBounds.centerY() + 10;
        tmpBounds.bottom = tmpBounds.top + heightFormer;
        if (!ShapeUtils.EMPTY_BOUNDS.equals(tmpBounds))
        {
        	targetLabel.setBounds(tmpBounds);
        	targetLabel.paint(painter, isSelected);
        }
    }

	@Override
	public final PresentationObject getSourceObject(PresentationObject renderer)
	{
		// Both ends resolve through findDestination, with the attribute key naming that end.
		return findDestination("VSM_PT_SOURCE", renderer);
	}
	
	@Override
	public final PresentationObject getTargetObject(PresentationObject renderer)
	{
		return findDestination("VSM_PT_DRAIN", renderer);
	}
	
	/**
	 * Shared dark blue fill-and-stroke brush used for the inventory, truck and tray icons.
	 */
	private final static Brush iconStyle = new Brush(3f, VsmLayouter.DARK_BLUE_COLOR, FillMode.FILL_AND_STROKE);

	public static boolean isMaterialFlow(PresentationObject obj)
	{
		if ("VSM_OT_MATERIAL_FLOW".equals(obj.getPresentationObjectType().getName("key")))
			return true;
		return false;
	}
}
