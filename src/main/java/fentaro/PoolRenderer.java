/*
 * Renders a BPMN pool as an outlined rectangle with its label laid out to fit, and offers static
 * lookups over the model's pool links. Pool membership is read from an object's BPMN_POOL
 * property. findPool first walks that chain to reject cyclic pool nesting, then maps the pool
 * object to its presentation object in the same presentation.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

public class PoolRenderer extends PoolNode
{
	public PoolRenderer(Node2 diagram, PresentationObject presentationObject) {
        super(diagram, presentationObject);
    }

	@Override
	public final void initialize() {
		super.initialize();
		applyNamedValue(12, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
        // A fill colour of 0 makes draw skip the fill.
        setFillColor(0);
        setStrokeColor(ColorConverter.rgbFromSquared(179, 179, 247));
        label.setBounds(getViewBounds());
        label.setHorizontalAlignment(HorizontalAlignment.LEFT);
        label.setVerticalPlacement(VerticalPlacement.BELOW);
	}

	public static boolean isPool(PresentationObject po) {
		return "BPMN_POOL".equals(po.getPresentationObjectType().getName("key"));
	}

	@Override
	public final VectorPath getShape() {
		return ShapeFactory.rect(getViewBounds());
	}

	@Override
	public final void draw(PaintAdapter renderContext, boolean hole) {
		// The outline is stroked before it is filled, so a non-zero fill is painted over the
		// stroke.
		if (strokeColor != 0) {
			renderContext.drawPath(getOutline(), getStrokeBrush());
		}
		if (fillColor != 0) {
			renderContext.drawPath(getOutline(), getFillBrush());
		}
		FloatRect bounds = getViewBounds();
		// A vertical pool under 50 high fits the label straight into its bounds. Otherwise a
		// vertical or narrower-than-50 pool lays the label in a box with width and height swapped,
		// anchored at (-top-height, left). For example, bounds at (10, 20) that are 40 wide and
		// 300 high give a 300 by 40 box at (-320, 10).
		if ((bounds.getHeight() < 50) && vertical) {
			label.setTextWithSize(getLabelText(), new Size2(bounds.getWidth(), bounds.getHeight()));
			label.setBounds(bounds);
			label.draw(renderContext, false);
		} else {
			renderContext.getAlpha();
			float height, width;
			FloatRect textBounds;
			if (vertical) {
				renderContext.endPath();
				renderContext.moveTo(-bounds.top - bounds.getHeight(), bounds.left);
				textBounds = new FloatRect(0,0, bounds.getHeight(), bounds.getWidth());
			} else if (bounds.getWidth() < 50) {
				renderContext.endPath();
				renderContext.moveTo(-bounds.top - bounds.getHeight(), bounds.left);
				textBounds = new FloatRect(0,0, bounds.getHeight(), bounds.getWidth());
			} else {
				renderContext.moveTo(bounds.left, bounds.top);
				textBounds = new FloatRect(0,0, bounds.getWidth(), bounds.getHeight());
			}
			width = textBounds.getWidth();
			height = textBounds.getHeight();
			// The label is measured against the box, then placed at the origin with its own
			// measured size.
			label.setTextWithSize(getLabelText(), new Size2(width, height));
			width = label.getBounds().getWidth();
			height = label.getBounds().getHeight();
			textBounds = new FloatRect(0,0, width, height);
			label.setBounds(textBounds);
			label.draw(renderContext, false);
			renderContext.startPath();
		}
	}

	@Override
	public final int getKind() {
		return 1;
	}

	public static PresentationObject findPool(PresentationObject po) {
		if (po != null && po.getObject() != null) {
			List<de.selvira.fentaro.e3.Object> visited = new ArrayList<de.selvira.fentaro.e3.Object>();
			visited.add(po.getObject());
			// Walks the BPMN_POOL chain from this object. If any pool repeats, as in A to B and
			// back to A, the method returns null instead of looping.
			if (hasPoolCycle(visited)) {
				System.out.println("recursive pool " + po.getObject().getName());
				return null;
			}
			de.selvira.fentaro.e3.Object pool = findPoolProperty(po.getObject());
			if (pool == null) {
				return null;
			}
			List<PresentationObject> poolPOs = pool.getPresentationObjects();
			for (PresentationObject po2 : poolPOs) {
				// A pool object may have presentation objects in several presentations; only the
				// one sharing po's presentation counts.
				if (po.getPresentation() == po2.getPresentation()) {
					return po2;
				}
			}
		}
		return null;
	}

	public static boolean isPoolOf(PresentationObject po) {
		// True when any object in the same presentation names this object as its pool, compared by
		// identity. Presentation objects without a model object are skipped.
		List<PresentationObject> pos = po.getPresentation().getPresentationObjects();
		for (PresentationObject po2 : pos) {
			if (po2.getObject() == null) {
				continue;
			}
			de.selvira.fentaro.e3.Object laneObject = findPoolProperty(po2.getObject());
			if (po.getObject() == laneObject) {
				return true;
			}
		}
		return false;
	}

	private static de.selvira.fentaro.e3.Object findPoolProperty(de.selvira.fentaro.e3.Object o) {
		List<E3Property> properties = o.getE3Properties();
		for (E3Property p : properties) {
			String key = p.getPropertyType().getName("key");
			if (key != null && key.equals("BPMN_POOL")) {
				return p.getObjectValue();
			}
		}
		return null;
	}

	private static boolean hasPoolCycle(List<de.selvira.fentaro.e3.Object> visited) {
		de.selvira.fentaro.e3.Object current = visited.get(visited.size() - 1);
		de.selvira.fentaro.e3.Object parent;
		// Appends each parent to visited, so the caller's list ends up holding the chain. The loop
		// stops at the first object without a pool or at the first repeat.
		while ((parent = findPoolProperty(current)) != null) {
			if (visited.contains(parent)) {
				return true;
			}
			visited.add(parent);
			current = parent;
		}
		return false;
	}
}
