/*
 * Draws document-type process objects as a speech-bubble shape built from the view bounds. All
 * other setup is inherited from ProcessRenderer.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DocumentProcessRenderer extends ProcessRenderer
{

	public DocumentProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.speechBubble((this.getViewBounds()));
	}

	public static boolean findIncoming(PresentationObject presentationObject)
	{
		// This matches only FC_PROCESS objects whose first process-type value name is the document
		// key.
		boolean found =
			(ProcessRenderer.isProcess(presentationObject)
				&& "FC_PROCESS_TYPE__DOCUMENT".equals(
					presentationObject.getObject().getFirstObjectValueName("FC_PT_PROCESS__PROCESS_TYPE","key")));

		return found;
	}
}
