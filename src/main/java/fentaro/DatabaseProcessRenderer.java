/*
 * Draws database-type process objects as a curved rectangle with an extra arc near the top.
 * fillBounds reports the view bounds with the top moved down by 10. draw paints the shape with its
 * label, strokes the arc over it, and then paints the text. The node size comes from a 100×40
 * label.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DatabaseProcessRenderer extends ProcessRenderer
{

	public DatabaseProcessRenderer(Node2 node, PresentationObject presentationObject)
	{
		super(node, presentationObject);
	}

	@Override
	public final void initialize()
	{
		super.initialize();

		// Darstellung ausbauen:
		this.label.setTextWithSize(this.getText(), new Size2(100.0f, 40.0f));
		this.setSize(this.label.getPreferredSize());
	}

	@Override
	public final void fillBounds(FloatRect bounds)
	{
		this.fillViewBounds(bounds);
		// Only the top changes. For example, view bounds with top 0 and bottom 40 give filled
		// bounds with top 10 and bottom 40, while left and right stay the same.
		bounds.setBounds(bounds.left, bounds.top + 10.0f, bounds.right, bounds.bottom);
	}

	@Override
	public final VectorPath createShapePath()
	{
		return ShapeFactory.curvedRect(this.getViewBounds());
	}

	@Override
	public final void draw(PaintAdapter adapter, boolean selected)
	{
		FloatRect bounds;
		VectorPath arc;

		// Painting order matters here: shape first, then the arc over it, and the text last so
		// that it sits above the arc.
		this.paintWithLabel(adapter, selected);

		// Einen Bogen zwischen top + 5 und top + 10 malen:
		bounds = this.getViewBounds();
		arc = new VectorPath();
		arc.setSize(bounds.left, bounds.top + 5.0f);
		// With left 0, top 0 and width 100, the path starts at (0,5). The first call takes (0,5),
		// (0,10), (50,10) and the second takes (50,10), (100,10), (100,5), so the two halves meet
		// at the horizontal midpoint.
		arc.setTransform(
			bounds.left, bounds.top + 5.0f,
			bounds.left, bounds.top + 10.0f,
			bounds.left + bounds.getWidth() / 2.0f, bounds.top + 10.0f);
		arc.setTransform(
			bounds.left + bounds.getWidth() / 2.0f, bounds.top + 10.0f,
			bounds.left + bounds.getWidth(), bounds.top + 10.0f,
			bounds.left + bounds.getWidth(), bounds.top + 5.0f);
		adapter.drawPath(arc, this.getStrokePaint());

		this.paintText(adapter, selected);
	}

	public static boolean findIncoming(PresentationObject presentationObject)
	{
		// This is true only for an FC_PROCESS object whose first process-type value name is the
		// database key.
		boolean found =
			(ProcessRenderer.isProcess(presentationObject)
				&& "FC_PROCESS_TYPE__DATABASE".equals(
					presentationObject.getObject().getFirstObjectValueName("FC_PT_PROCESS__PROCESS_TYPE","key")));

		return found;
	}
}
