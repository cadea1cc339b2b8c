/*
 * Draws delay-type process objects as a pennant. It keeps all of the base process setup and
 * replaces only the fill colour.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DelayProcessRenderer extends ProcessRenderer
{

	public DelayProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		// The fill is changed after super.initialize, so the label colour that the base derived
		// from its own fill colour stays unchanged.
		super.initialize();

		// Farblich einen Unterschied machen:
		this.setFillColor(ColorConverter.rgbFromSquared(250.0f, 192.0f, 144.0f));
	}

	@Override
	public final VectorPath createShapePath()
	{

		return ShapeFactory.pennant(this.getViewBounds());
	}

	public static boolean findIncoming(PresentationObject presentationObject)
	{
		// This matches FC_PROCESS objects whose first process-type value name is the delay key.
		boolean found =
			(ProcessRenderer.isProcess(presentationObject)
				&& "FC_PROCESS_TYPE__DELAY".equals(
					presentationObject.getObject().getFirstObjectValueName("FC_PT_PROCESS__PROCESS_TYPE","key")));

		return found;
	}
}
