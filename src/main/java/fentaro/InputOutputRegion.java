/*
 * Renders an input/output region as a thin rectangle split into three bands. `initialize`
 * registers a node type in the diagram's graph property map and sets colors, label and connection.
 * It then picks a 10x40 or 40x10 size from the presentation's left-right orientation. `draw` later
 * reads the same `horizontal` flag to choose the direction of the divider lines, so `initialize`
 * has to run before the first `draw`.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.PresentationObject;

/**
 * Represents an input/output region node in the model.
 */
public class InputOutputRegion extends ConnectorRenderer2
{
/**
 * True when the presentation is laid out left to right, or when there is no presentation object;
 * it decides both the node size and the divider direction.
 */
private boolean horizontal;
	
	/**
	 * Constructor.
	 */
	public InputOutputRegion(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}
	

	@Override
	public final void initialize()
	{
		super.initialize();
		
		// Without an attached diagram the graph lookup would dereference null, so registration is
		// skipped.
		if (this.diagram != null)
		{
			NodeMap layout = (NodeMap)this.diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
			layout.put(this.diagram, 14);
		}

		setFillColor(-1);
		setLineColor(0xFF000000);
		
		this.label.setTextWithinWidth(getLabelText(), 100.0f);
		updateConnection(99, -2.0);
		
		if (this.presentationObject != null)
		{
			this.horizontal = this.presentationObject.getPresentation().isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT);
		}
		else
		{
			// With no presentation to ask, the region falls back to the horizontal shape.
			this.horizontal = true;
		}
		
		if (this.horizontal)
		{
			this.setSize(new Size2(10, 40));
		}
		else
		{
			this.setSize(new Size2(40, 10));
		}
	}
	
	
	@Override
	public final VectorPath createShapeModel()
	{
		
		return ShapeFactory.rect(getViewBounds());
	}


	/**
	 * Draws the node and divides it into three parts.
	 */
	@Override
	public final void draw(PaintAdapter g, boolean showHider)
	{
		super.draw(g, showHider);
		
		FloatRect bounds = getViewBounds();
		
		// Each band is one third of the cross dimension; for a height of 40, part is about 13.3,
		// so dividers fall near 13.3 and 26.7 below the top.
		float part = this.horizontal ? bounds.getHeight() / 3.0f : bounds.getWidth() / 3.0f;
		
		if (this.horizontal)
		{
			for (float y = part; y < bounds.getHeight(); y += part)
			{
				// Top and bottom coordinates are equal, so this draws a zero-height rectangle,
				// which shows as a line across the full width.
				g.drawRect(bounds.left, bounds.top + y, bounds.right, bounds.top + y, getOutlineBrush());
			}
		}
		else
		{
			for (float x = part; x < bounds.getWidth(); x += part)
			{
				g.drawRect(bounds.left + x, bounds.top, bounds.left + x, bounds.bottom, getOutlineBrush());
			}
		}
	}


	/**
	 * <p>Returns whether the given <code>PresentationObject</code> can be 
	 * represented as an input/output region.</p>
	 */
	public static boolean isInputOutputRegion(PresentationObject presentationObject)
	{
		// Matches only on the type's "key" name; the argument must not be null.
		return "UML20_INPUT_OUTPUT_REGION_NODE".equals(presentationObject.getPresentationObjectType().getName("key"));
	}
}
