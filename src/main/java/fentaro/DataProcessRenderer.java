/*
 * Draws data-type process objects as a slanted shape, with the text laid out in a 100×50 label and
 * the node sized to fit that label.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DataProcessRenderer extends ProcessRenderer
{

	public DataProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		// Darstellung ausbauen:
		this.label.setTextWithSize(this.getText(), new Size2(100.0f, 50.0f));
		// Sizing follows the label, so it has to come after the text is set.
		this.setSize(this.label.getPreferredSize());
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.slant(this.getViewBounds());
	}

	public static boolean findIncoming(PresentationObject presentationObject)
	{
		// The && stops non-process objects before their process-type value is read. Only
		// FC_PROCESS objects whose first process-type value name is the data key match.
		boolean found =
			(ProcessRenderer.isProcess(presentationObject)
				&& "FC_PROCESS_TYPE__DATA".equals(
					presentationObject.getObject().getFirstObjectValueName("FC_PT_PROCESS__PROCESS_TYPE","key")));

		return found;
	}
}
