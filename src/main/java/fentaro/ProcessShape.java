/*
 * Renders a process node as a rectangle sized from its caption, with an optional bottom strip
 * showing a worker count on the left and a resource count on the right. initialize must run first:
 * it sets the caption, the node size and the two count labels that draw later reads. A count label
 * stays null when its property is missing, not positive or fails to format. updatePoints and
 * computeSavedBounds share the points field: updatePoints saves the list it found before writing
 * new corners, and computeSavedBounds derives bounds from the first two of those saved points.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ProcessShape extends VsmNodeBase {
    /**
     * Height of the bottom strip that holds the counts; initialize adds it below the caption, and
     * draw puts the separator line this far above the bottom.
     */
    private static final float ROW_PADDING = 30.000002f;
    /**
     * Formatted worker count; while null, draw shows no person icon and no count.
     */
    private DataBoxRow workerLabel;
    private DataBoxRow resourceLabel;
    /**
     * The stored points read in updatePoints.
     */
    private List<MutablePoint> points;

    public ProcessShape(Node2 node, PresentationObject c) {
        super(node, c);
    }

    @Override
    public final void initialize() {
        super.initialize();
        // Records this shape's fixed type value in the node map stored under the layouter key;
        // skipped when no diagram is attached.
        if (diagram != null) {
            ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(diagram, 3);
        }
        label.setCaption(this.getDisplayName(), 100.0f);
        label.setVerticalPlacement(VerticalPlacement.BELOW);
        // adjust the rowSize
        FloatRect bounds = label.getBounds();
        // Clamps the caption area to at least 20 high, so that with the padding the node is at
        // least 50 high, and to at least 100 wide. Example: a caption 12 high and 60 wide becomes
        // 20 by 100, giving a 100 by 50 node.
        if (bounds.getHeight() + ROW_PADDING < 50.0f) {
            bounds.bottom = bounds.top + 50.0f - ROW_PADDING;
        }
        if (bounds.getWidth() < 100.0f) {
            bounds.right = bounds.left + 100.0f;
        }
        float dy = 0;
        dy += bounds.getHeight() + ROW_PADDING;
        float h = dy;
        bounds = new FloatRect(bounds.left, bounds.top, bounds.left + bounds.getWidth(), bounds.top + h);
        setSize(new Size2(bounds.getWidth(), bounds.getHeight()));
        setFillColor(NodeFlags.LIGHT_BLUE_COLOR);
        setBorderColor(NodeFlags.DARK_BLUE_COLOR);
        setResizable(true);
        
        if (presentation != null) {
            // workers
            Double value = presentation.getObject().getFirstDoubleValue("VSM_PT_NUMBER_OF_WORKERS", "key");
            // Only a positive count gets a label, formatted with the default locale's number
            // rules, so 2.0 appears as 2.
            if (value != null && value > 0) {
                try {
                    NumberFormat f = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
                    workerLabel = new DataBoxRow(8); 
                    workerLabel.addLine(null, f.format(value), 30);
                } catch (Throwable e) {
                }
            }
            // resources
            value = presentation.getObject().getFirstDoubleValue("VSM_PT_NUMBER_OF_RESOURCES", "key");
            // Same rule for the resource count, which draw places at the right end of the strip.
            if (value != null && value > 0) {
                try {
                    NumberFormat f = NumberFormat.getNumberInstance(Localizer.getDefaultLocale());
                    resourceLabel = new DataBoxRow(8); 
                    resourceLabel.addLine(null, f.format(value), 30);
                } catch (Throwable e) {
                }
            }
        }
        
    }

    private FloatRect adjustedBounds() {
        // adjust the rowSize
        FloatRect bounds = label.getBounds();
        if (bounds.getHeight() + ROW_PADDING < 50.0f) {
            bounds.bottom = bounds.top + 50.0f - ROW_PADDING;
        }
        if (bounds.getWidth() < 100.0f) {
            bounds.right = bounds.left + 100.0f;
        }
        float dy = 0;
        dy += bounds.getHeight() + ROW_PADDING;
        float h = dy;
        bounds = new FloatRect(bounds.left, bounds.top, bounds.left + bounds.getWidth(), bounds.top + h);
        return bounds;
    }    
    
    private FloatRect normalizedBounds() {
        // adjust the rowSize
        FloatRect bounds = label.getBounds();
        if (bounds.getHeight() + ROW_PADDING < 50.0f) {
            bounds.bottom = bounds.top + 50.0f - ROW_PADDING;
        }
        if (bounds.getWidth() < 100.0f) {
            bounds.right = bounds.left + 100.0f;
        }
        return bounds;
    }    

    @Override
    public final VectorPath createShape() {
        FloatRect bounds = getViewBounds();
        return ShapeFactory.rect(bounds);
    }

    @Override
    public final void draw(PaintAdapter g, boolean inverted) {
        super.draw(g, inverted);
        FloatRect bounds = getViewBounds();
        Size2 size = new Size2(15, 15);
        // draw separation line
        
        g.drawRect(bounds.left + 2, bounds.bottom - ROW_PADDING, bounds.right - 2, bounds.bottom - ROW_PADDING, this.getStrokeBrush());
        
        // The icon row starts one unit in from the left, and its 15-unit-high icons sit one unit
        // above the bottom edge.
        MutablePoint pt = new MutablePoint(bounds.left + 1, bounds.bottom - 1 - size.height);
        // draw workers icon and count
        if (workerLabel != null) {
            PersonShape.getInstance().drawIcon(g, pt, size, false, new Matrix(), this.getIconBrush());
            // The worker count follows the person icon, overlapping it by one unit.
            pt.translate(size.width - 1, 0);
            workerLabel.draw(g, pt);
            pt.translate(workerLabel.getWidth(), 0);
        }
        if (resourceLabel != null) {
            // Right-aligns the cog icon plus its count: with a right edge of 200 and a count 20
            // wide, the icon starts at 164 and the count at 179, ending at 199, one unit inside
            // the edge.
            pt = new MutablePoint(bounds.right - 1 - size.width - resourceLabel.getWidth(), bounds.bottom - 1 - size.height);
            CogIcon.getInstance().drawIcon(g, pt, size, false, new Matrix(), this.getIconBrush());
            pt.translate(size.width, 0);
            resourceLabel.draw(g, pt);
            pt.translate(resourceLabel.getWidth(), 0);
        }
        
    }

    @Override
    public void updatePoints() {
        if (presentation == null) {
            return;
        }
        // Keeps the points as they were before this update, so computeSavedBounds reports those
        // saved corners rather than the ones written below.
        points = presentation.getPoints();
        List<MutablePoint> newPoints = new ArrayList<MutablePoint>(4);
        // store the top left and bottom right corner, keep any further points
        FloatRect bounds = getRenderBounds();
        newPoints.add(new MutablePoint(bounds.left, bounds.top));
        newPoints.add(new MutablePoint(bounds.right, bounds.bottom));
        // Only the points at index 2 and 3 are copied over unchanged; anything beyond index 3 is
        // dropped.
        if (points != null && points.size() > 2) {
            newPoints.add(points.get(2));
            if (points.size() > 3) {
                newPoints.add(points.get(3));
            }
        }
        presentation.setPoints(newPoints);
        refreshBounds();
    }
    
    @Override
    public final void computeSavedBounds(FloatRect result) {
        // Fewer than two saved points, including before any updatePoints call, yields the empty
        // bounds.
        if(points != null && points.size() >= 2) {
            ShapeUtils.computeBounds(points.subList(0, 2), result);
        } else {
            result.copyFrom(ShapeUtils.EMPTY_BOUNDS);
        }
    }    
    
    public static boolean isProcess(PresentationObject presentationObject) {
        // Matches on the name stored under the key attribute of the presentation object's type,
        // not on a displayed name.
        String itemType = presentationObject.getPresentationObjectType().getName("key");
        return "VSM_OT_PROCESS".equals(itemType);
    }
}
