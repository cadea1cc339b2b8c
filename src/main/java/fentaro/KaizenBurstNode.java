/*
 * Renders a kaizen burst as a filled connector node of fixed 125 by 50 size with a small caption,
 * and records a node-type code for the layouter during initialize. When a target renderer is set,
 * the view bounds are derived from that target's bounds so the burst overlaps the target's upper
 * right corner; otherwise the inherited bounds apply. The outline is a jagged polygon whose points
 * are percentages of the view bounds, and the node reports itself as not visible, not draggable
 * and not connectable.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class KaizenBurstNode extends ConnectorRenderer2
{
    /**
     * Renderer the burst is anchored to; while null, the inherited bounds are used.
     */
    public ConnectorRenderer2 target = null;

	public KaizenBurstNode(Node2 node, PresentationObject object)
    {
        super(node, object);
    }
	
    @Override
	public final void initialize()
	{
		super.initialize();
		
		if (diagram != null)
		{
			// Records this node's type code in the layout graph's node-type map; skipped when no
			// diagram is attached.
			NodeMap vsmNodeTypes = (NodeMap)diagram.graph.getDataProvider("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY");
			vsmNodeTypes.setInt(diagram, 30);
		}

		label.setFontSize(8);
		
		setSize(new Size2(125, 50));
		// The text is laid out within the size field, so setSize must run first.
		label.setText(getCaption(), size);
		
        setFillColor(ColorConverter.rgbFromSquared(255, 0, 0));
        setLineColor(VsmLayouter.DARK_BLUE_COLOR);
        setFilled(true);
	}
   
	private void setTarget(ConnectorRenderer2 target)
	{
		this.target = target;
	}

	// placed at the upper right corner of the target
	@Override
	public final void fillViewBounds(FloatRect result)
	{
		if (target != null)
		{
			target.fillViewBounds(result);
			
			// Example: target right 200 and top 100 with size 125 by 50 give left 170, right 295,
			// bottom 115 and top 65, overlapping the target by 30 across and 15 down.
			result.left = result.right - 30;
			result.right = result.left + size.width;
			
			result.bottom = result.top + 15;
			result.top = result.bottom - size.height;
				
			return;
		}
		
		super.fillViewBounds(result);
	}

	@Override
	public final void fillBounds(FloatRect result)
	{
		fillViewBounds(result);
		// Bounds differ from the view bounds only by inset(30, 20).
		result.inset(30, 20);
	}

	@Override
	public final VectorPath createShape()
	{
		FloatRect bounds = getViewBounds();
		
		// Each point is a percentage of the view bounds: for a width of 125, moveX is 1.25, so 40
		// maps to left plus 50. The 28 points run from near the top-left across the top, down the
		// right, back along the bottom and up the left side.
		float moveX = bounds.getWidth() / 100f;
		float moveY = bounds.getHeight() / 100f;
		
		VectorPath path = new VectorPath();	

		path.setSize(bounds.left + moveX * 20, bounds.top + moveY * 7);
		path.setOffset(bounds.left + moveX * 40, bounds.top + moveY * 25);
		path.setOffset(bounds.left + moveX * 46, bounds.top + moveY * 2);
		path.setOffset(bounds.left + moveX * 55, bounds.top + moveY * 24);
		path.setOffset(bounds.left + moveX * 72, bounds.top + moveY * 3);
		path.setOffset(bounds.left + moveX * 67, bounds.top + moveY * 24);
		path.setOffset(bounds.left + moveX * 82, bounds.top + moveY * 15);
		path.setOffset(bounds.left + moveX * 75, bounds.top + moveY * 32);
		path.setOffset(bounds.left + moveX * 94, bounds.top + moveY * 29);
		
		path.setOffset(bounds.left + moveX * 85, bounds.top + moveY * 48);
		path.setOffset(bounds.left + moveX * 98, bounds.top + moveY * 54);
		path.setOffset(bounds.left + moveX * 85, bounds.top + moveY * 64);
		path.setOffset(bounds.left + moveX * 92, bounds.top + moveY * 79);
		path.setOffset(bounds.left + moveX * 74, bounds.top + moveY * 77);
		path.setOffset(bounds.left + moveX * 75, bounds.top + moveY * 98);		
		path.setOffset(bounds.left + moveX * 59, bounds.top + moveY * 83);
		path.setOffset(bounds.left + moveX * 55, bounds.top + moveY * 98);
		path.setOffset(bounds.left + moveX * 51, bounds.top + moveY * 79);

		path.setOffset(bounds.left + moveX * 40, bounds.top + moveY * 91);
		path.setOffset(bounds.left + moveX * 37, bounds.top + moveY * 75);
		path.setOffset(bounds.left + moveX * 21, bounds.top + moveY * 86);
		path.setOffset(bounds.left + moveX * 26, bounds.top + moveY * 69);
		path.setOffset(bounds.left + moveX *  6, bounds.top + moveY * 70);
		path.setOffset(bounds.left + moveX * 23, bounds.top + moveY * 56);
		path.setOffset(bounds.left + moveX *  2, bounds.top + moveY * 49);
		path.setOffset(bounds.left + moveX * 23, bounds.top + moveY * 44);
		path.setOffset(bounds.left + moveX * 14, bounds.top + moveY * 34);
		path.setOffset(bounds.left + moveX * 27, bounds.top + moveY * 31);

		path.reset();
		
		return path;
	}

	@Override
	public final boolean isVisible()
	{
		return false;
	}

	private boolean isKaizenBurstOf(ConnectorRenderer2 target) 
	{
		// Compares object identity between the target's object and this burst's
		// VSM_PT_KAIZEN_BURST_ELEMENT value.
		if (target.object.getObject() == object.getObject().getFirstObjectValue("VSM_PT_KAIZEN_BURST_ELEMENT", "key"))
			return true;
		return false;
	}

	public static boolean isKaizenBurst(PresentationObject renderer)
	{
		// Matches on the presentation type key, not on the renderer class.
		if ("VSM_OT_KAIZEN_BURST".equals(renderer.getPresentationObjectType().getName("key")))
			return true;
		return false;
	}

	@Override
	public final int getShapeType()
	{
		return 9;
	}
	
    @Override
	public final boolean isDraggable()
	{
		return false;
	}
	
    @Override
	public final boolean isConnectable() 
	{
		return false;
	}
}
