/*
 * Lays out and draws the objects attached to a function: sources on one side of the function and
 * targets on the opposite side, with the shorter row or column centred against the other, and an
 * orthogonal line from each object to the function. Orientation comes from
 * function.isHorizontalLayout(): horizontal puts sources above and targets below, vertical puts
 * sources left and targets right. initialize turns the measured groups into insets and an overall
 * size. getItemBounds hands each EpkObjectNode its slot, and draw paints only the connecting
 * lines.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Repräsentiert eine Funktion mit ihren Eingangs- und Ausgangsobjekten in einer ereignisgesteuerten Prozesskette.
 * Die Objekte werden um die Funktion herum angeordnet und mit ihr verbunden.
 */
public final class EpkObjectGroup extends EpkElement {
	/**
	 * Gap in units between neighbouring objects, and between each object row or column and the
	 * function.
	 */
	private static final int SPACING = 20;
	/**
	 * Source-side objects in placement order; a node's list position sets both its slot and its
	 * bend stagger.
	 */
	public List<EpkObjectNode> sources = new ArrayList<EpkObjectNode>();
	public List<EpkObjectNode> targets = new ArrayList<EpkObjectNode>();
	/**
	 * The function the objects surround; the layout orientation and the line endpoints come from
	 * it, so it must be set before initialize.
	 */
	public EpkFunctionNode function;

	public EpkObjectGroup(Node2 graph, PresentationObject object) {
		super(graph, object);
	}
	
	private EpkFunctionNode getLabel() {
		return function;
	}
	private void setFunction(EpkFunctionNode function) {
		this.function = function;
	}
	private void addSource(EpkObjectNode object) {
		sources.add(object);
	}
	private void addTarget(EpkObjectNode object) {
		targets.add(object);
	}
	
	@Override
	public final void initialize() {
		super.initialize();
		applyNamedValue(13, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");
		
		// Example, horizontal: two 100×50 sources, one 100×50 target and a 100×50 function.
		// Sources measure 220×50 and targets 100×50, so dx = (220 − 100) / 2 = 60, and the insets
		// are (50+20, 60, 50+20, 60).
		int spacing = SPACING;
		Size2 sourcesSize = measureItems(sources);
		Size2 targetsSize = measureItems(targets);
		// labelSize falls back to 0×0 here but to 1×1 for the size below.
		Size2 labelSize = function != null ? function.size : new Size2(0,0);
		
		Insets2 diagram;
		if(function.isHorizontalLayout()) {
			float dx = (Math.max(sourcesSize.width, targetsSize.width) - labelSize.width) / 2f;
			if(dx < 0) dx = 0f;
			
			// Spacing is added on a side only when that side has objects.
			float horizontal = (sources.size() > 0 ? spacing : 0f);
			float vertical = (targets.size() > 0 ? spacing : 0f);
			diagram = new Insets2(
				sourcesSize.height + horizontal, 
				dx, 
				targetsSize.height + vertical, 
				dx);

		} else {
			// Vertical layout swaps roles: dy centres the function against the taller column, and
			// the column widths go into the second and fourth arguments.
			float dy = (Math.max(sourcesSize.height, targetsSize.height) - labelSize.height) / 2f;
			if(dy < 0) dy = 0f;
			
			float horizontal = (sources.size() > 0 ? spacing : 0f);
			float vertical = (targets.size() > 0 ? spacing : 0f);
			diagram = new Insets2(
				dy, 
				sourcesSize.width + horizontal, 
				dy, 
				targetsSize.width + vertical);
		}
		applyValue(diagram, ValueKey.GROUP_NODE_INSETS);

		sourcesSize = measureItems(sources);
		targetsSize = measureItems(targets);
		labelSize = function != null ? function.size : new Size2(1,1);
		
		// Continuing the example: width 220 + 100 + 100 + 20 + 20 = 460, height max(50, 50, 50) =
		// 50.
		Size2 size = new Size2(
			sourcesSize.width + targetsSize.width + labelSize.width, 
			Math.max(Math.max(labelSize.height, targetsSize.height), sourcesSize.height));
		if(sources.size() > 0) size.width += spacing;
		if(targets.size() > 0) size.width += spacing;
		
		setSize(size);
		
		setStrokeColor(ColorConverter.rgbFromSquared(55f, 96f, 146f));
		
		setDashPattern(4f, 2f);
	}
	
	/**
	 * Returns the same insets initialize computes, without applying them.
	 */
	private Insets2 getDiagram() {
		int spacing = SPACING;
		Size2 sourcesSize = measureItems(sources);
		Size2 targetsSize = measureItems(targets);
		Size2 labelSize = function != null ? function.size : new Size2(0,0);

		if(function.isHorizontalLayout()) {
			float dx = (Math.max(sourcesSize.width, targetsSize.width) - labelSize.width) / 2f;
			if(dx < 0) dx = 0f;
			
			float horizontal = (sources.size() > 0 ? spacing : 0f);
			float vertical = (targets.size() > 0 ? spacing : 0f);
			return new Insets2(
				sourcesSize.height + horizontal, 
				dx, 
				targetsSize.height + vertical, 
				dx);
			
		} else {	
			float dy = (Math.max(sourcesSize.height, targetsSize.height) - labelSize.height) / 2f;
			if(dy < 0) dy = 0f;
			
			float horizontal = (sources.size() > 0 ? spacing : 0f);
			float vertical = (targets.size() > 0 ? spacing : 0f);
			return new Insets2(
				dy, 
				sourcesSize.width + horizontal, 
				dy, 
				targetsSize.width + vertical);
		}
	}
	
	/**
	 * Returns the same overall size initialize computes, with a 1×1 label fallback.
	 */
	private Size2 getSize() {
		int spacing = SPACING;
		Size2 sourcesSize = measureItems(sources);
		Size2 targetsSize = measureItems(targets);
		Size2 labelSize = function != null ? function.size : new Size2(1,1);
		
		Size2 size = new Size2(
			sourcesSize.width + targetsSize.width + labelSize.width, 
			Math.max(Math.max(labelSize.height, targetsSize.height), sourcesSize.height));
		if(sources.size() > 0) size.width += spacing;
		if(targets.size() > 0) size.width += spacing;
		
		return size;
	}
	
	/**
	 * Sums item extents along the layout axis, keeps the largest extent across it, then adds
	 * SPACING between neighbours. Two 100×50 items in horizontal layout give (100+100+20) × 50 =
	 * 220×50; an empty list gives 0×0.
	 */
	private Size2 measureItems(List<EpkObjectNode> items) {
		Size2 result = new Size2(0f,0f);
		
		for(EpkObjectNode object : items) {
			Size2 size = object.size;
			
			if(function.isHorizontalLayout()) {
				result.width += size.width;
				result.height = Math.max(size.height, result.height);
			} else {
				result.height += size.height;
				result.width = Math.max(size.width, result.width);
			}
		}
		
		if(items.size() > 1) {
			int spacing = SPACING;
			
			if(function.isHorizontalLayout()) {
				result.width += spacing * (items.size()-1);
			} else {
				result.height += spacing * (items.size()-1);
			}
		}
		
		return result;
	}

	@Override
	public final void draw(PaintAdapter graphics, boolean selected) {
		// Without a function there is nothing to connect to, so nothing is drawn; the group's own
		// shape is not painted here.
		if(function == null) return;
		
		FloatRect labelBounds = function.getViewBounds();
		
		int count = sources.size();
		for(int i=0; i<count; ++i) {
			EpkObjectNode object = sources.get(i);
			drawItemEdge(graphics, object, labelBounds, true, count, i);
		}
		
		count = targets.size();
		for(int i=0; i<count; ++i) {
			EpkObjectNode object = targets.get(i);
			drawItemEdge(graphics, object, labelBounds, false, count, i);
		}		
	}
	
	/**
	 * Returns the slot for item inside this group's view bounds; an item in neither list gets the
	 * whole group bounds.
	 */
	public final FloatRect getItemBounds(EpkObjectNode item) {
		Size2 sourcesSize = measureItems(sources);
		Size2 targetsSize = measureItems(targets);
		
		int spacing = SPACING;
		FloatRect result = getViewBounds();
		
		if(function.isHorizontalLayout()) {
			if(sources.contains(item)) {
				// Horizontal: sources run left to right along the top edge. With sources 100 wide
				// and targets 220 wide, the sources start 60 in from the left.
				float currentX = result.left;
				// Die kleinere Gruppe auf Seite Mittig der grösseren Gruppe platzieren 
				if(sourcesSize.width < targetsSize.width) {
					float averageWidth = (targetsSize.width - sourcesSize.width) / 2f;
					currentX += averageWidth;
				}
				float currentY = result.top;
				for(EpkObjectNode object : sources) {
					Size2 size = object.size;
					if(item == object) {
						float minX = currentX;
						float minY = currentY;
						float maxX = minX + size.width;
						float maxY = minY + size.height;
						return new FloatRect(minX, minY, maxX, maxY);
					}
					currentX = currentX + size.width + spacing;
				}
			} else if(targets.contains(item)) {
				float currentX = result.left;
				// Die kleinere Gruppe auf Seite Mittig der grösseren Gruppe platzieren 
				if(targetsSize.width < sourcesSize.width) {
					float averageWidth = (sourcesSize.width - targetsSize.width) / 2f;
					currentX += averageWidth;
				}
				// Targets hang from the bottom edge, so each slot's top is the bottom minus the
				// item's height.
				float currentY = result.bottom;
				for(EpkObjectNode object : targets) {
					Size2 size = object.size;
					if(item == object) {
						float minX = currentX;
						float minY = currentY - size.height;
						float maxX = minX + size.width;
						float maxY = currentY;
						return new FloatRect(minX, minY, maxX, maxY);
					}
					currentX = currentX + size.width + spacing;
				}
			}
		} else {
			// Vertical: sources run down the left edge and targets down the right edge,
			// right-aligned; a column is shifted by half the height difference when it is the
			// shorter one.
			if(sources.contains(item)) {
				float currentX = result.left;
				float currentY = result.top;
				// Die kleinere Gruppe auf Seite Mittig der grösseren Gruppe platzieren 
				if(sourcesSize.height < targetsSize.height) {
					float averageHeight = (targetsSize.height - sourcesSize.height) / 2f;
					currentY += averageHeight;
				}
				for(EpkObjectNode object : sources) {
					Size2 size = object.size;
					if(item == object) {
						float minX = currentX;
						float minY = currentY;
						float maxX = minX + size.width;
						float maxY = minY + size.height;
						return new FloatRect(minX, minY, maxX, maxY);
					}
					currentY = currentY + size.height + spacing;
				}
			} else if(targets.contains(item)) {
				float currentX = result.right;
				float currentY = result.top;
				// Die kleinere Gruppe auf Seite Mittig der grösseren Gruppe platzieren 
				if(targetsSize.height < sourcesSize.height) {
					float averageHeight = (sourcesSize.height - targetsSize.height) / 2f;
					currentY += averageHeight;
				}
				for(EpkObjectNode object : targets) {
					Size2 size = object.size;
					if(item == object) {
						float minX = currentX - size.width;
						float minY = currentY;
						float maxX = currentX;
						float maxY = minY + size.height;
						return new FloatRect(minX, minY, maxX, maxY);
					}
					currentY = currentY + size.height + spacing;
				}
			}
		}
		
		return result;
	}	

	/**
	 * Draws an orthogonal line between one object and the function. It runs from the centre of the
	 * object's side facing the function to a bend level, across to a point near the function's
	 * centre line, then to the function's edge.
	 */
	private void drawItemEdge(PaintAdapter graphics, EpkObjectNode object, FloatRect labelBounds, boolean startLine, float count, int itemIndex) {
		if(itemIndex < 0) return;
		
		VectorPath location = new VectorPath();
		
		FloatRect objectBounds = getItemBounds(object);
		
		if(function.isHorizontalLayout()) {
			float mainAxis = startLine ? objectBounds.bottom : objectBounds.top;
			float offAxis = objectBounds.centerX();
			location.setSize(offAxis, mainAxis);
			
			// Bends are staggered symmetrically: border = floor(count/2)+1, and index is the
			// distance from the middle slot. For count 3 the indexes are 1, 0, 1 and border is 2,
			// so with a 40-unit gap the outer lines bend at 20 and the middle one at 0. A single
			// item has index 0 and runs straight.
			float countMiddle = count / 2f;
			float border = (float) Math.floor(countMiddle)+1;
			float index = (float) Math.ceil(Math.abs(countMiddle - 0.5f - itemIndex));			
			
			// mainRange is the gap between the object's facing edge and the function's facing
			// edge.
			float mainRange = startLine 
				? labelBounds.top - objectBounds.bottom
				: objectBounds.top - labelBounds.bottom;
			float intermediate = (float) Math.ceil(mainRange / border * index);

			float current = startLine ? mainAxis + intermediate : mainAxis - intermediate;
			
			location.setOffset(offAxis, current);
			
			float labelAxis;
			// The entry point on the function is shifted by the same amount toward the object's
			// side, so a line from an object on the right lands right of the function's centre,
			// and the reverse.
			if(labelBounds.left < objectBounds.left) {
				labelAxis = (float) Math.ceil(labelBounds.centerX() + intermediate);
			} else {
				labelAxis = (float) Math.ceil(labelBounds.centerX() - intermediate);
			}
			// Fast gerade Verbindungen ganz gerade ziehen
			if(Math.abs(labelAxis - offAxis) < 2f) {
				labelAxis = offAxis;
			}
			
			float end = startLine ? labelBounds.top : labelBounds.bottom;
			location.setOffset(labelAxis, current);
			location.setOffset(labelAxis, end);

		} else {
			// Vertical layout mirrors the horizontal case with x and y exchanged: sources leave
			// their right side and enter the function's left side, while targets leave their left
			// side and enter the function's right side.
			float mainAxis = startLine ? objectBounds.right : objectBounds.left;
			float offAxis = objectBounds.centerY();
			location.setSize(mainAxis, offAxis);

			float countMiddle = count / 2f;
			float border = (float) Math.floor(countMiddle)+1;
			float index = (float) Math.ceil(Math.abs(countMiddle - 0.5f - itemIndex));
			
			float mainRange = startLine 
				? labelBounds.left - objectBounds.right
				: objectBounds.left - labelBounds.right;
				
			float intermediate = (float) Math.ceil(mainRange / border * index);

			float current = startLine ? mainAxis + intermediate : mainAxis - intermediate;
			
			location.setOffset(current, offAxis);
			
			float labelAxis;
			if(labelBounds.top < objectBounds.top) {
				labelAxis = (float) Math.ceil(labelBounds.centerY() + intermediate);
			} else {
				labelAxis = (float) Math.ceil(labelBounds.centerY() - intermediate);
			}
			// Fast gerade Verbindungen ganz gerade ziehen
			if(Math.abs(labelAxis - offAxis) < 2f) {
				labelAxis = offAxis;
			}
			
			float end = startLine ? labelBounds.left : labelBounds.right;
			location.setOffset(current, labelAxis);
			location.setOffset(end, labelAxis);
		}
		
		
		graphics.drawPath(location, getStrokeBrush());
	}


    @Override
    public final VectorPath getShape() {
		return ShapeFactory.rect(getViewBounds());
    }


    /**
     * Matches the EPK_FUNCTION type key, the same test as EpkFunctionNode.findIncoming.
     */
    public static boolean findIncoming(PresentationObject object) {
        return "EPK_FUNCTION".equals(object.getPresentationObjectType().getName("key"));
    }
}
