/*
 * Draws manual-input process objects as a four-point outline whose top edge slopes upward to the
 * right. The outline is built directly from the view bounds.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class ManualInputProcessRenderer extends ProcessRenderer
{

	public ManualInputProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final VectorPath createShapePath()
	{
		FloatRect bounds;
		VectorPath shape;

		bounds = this.getViewBounds();
		shape = new VectorPath();

		// Example: with bounds (0,0) and size 100×40, the points are (0,40), (0,6), (100,0) and
		// (100,40), followed by reset. The left top point lies 15% of the height below the top.
		shape.setSize(bounds.left, bounds.top + bounds.getHeight());
		shape.setOffset(bounds.left, bounds.top + bounds.getHeight() * 0.15f);
		shape.setOffset(bounds.left + bounds.getWidth(), bounds.top);
		shape.setOffset(bounds.left + bounds.getWidth(), bounds.top + bounds.getHeight());
		shape.reset();

		return shape;
	}

	public static boolean findIncoming(PresentationObject presentationObject)
	{
		// This matches only FC_PROCESS objects whose first process-type value name is the
		// manual-input key.
		boolean found =
			(ProcessRenderer.isProcess(presentationObject)
				&& "FC_PROCESS_TYPE__MANUAL_INPUT".equals(
					presentationObject.getObject()
						.getFirstObjectValueName("FC_PT_PROCESS__PROCESS_TYPE", "key")));

		return found;
	}
}
