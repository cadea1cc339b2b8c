/*
 * Draws process objects as an arrow-tail shape built from the view bounds. The private
 * findIncoming test picks out the display process type.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public final class DisplayProcessRenderer extends ProcessRenderer
{

	public DisplayProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.arrowTail(this.getViewBounds());
	}

	private static boolean findIncoming(PresentationObject presentationObject)
	{
		// The && means the process-type value is read only after isProcess has accepted the
		// object.
		boolean found =
			(ProcessRenderer.isProcess(presentationObject)
				&& "FC_PROCESS_TYPE__DISPLAY".equals(
					presentationObject.getObject().getFirstObjectValueName("FC_PT_PROCESS__PROCESS_TYPE","key")));

		return found;
	}

}
