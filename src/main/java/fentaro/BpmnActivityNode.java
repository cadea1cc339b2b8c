/*
 * Renders a BPMN activity as a rounded rectangle with a task-type icon in its top-left corner and
 * a row of small markers along its bottom edge. initialize reads the loop style, process type,
 * task type and the refinement, ad-hoc, compensation and expanded flags from the model object
 * once, and builds the marker list from them. draw then works only from these cached fields, so
 * initialize must run before draw. A transaction process gets a double border, a call activity a
 * 3-unit stroke, and an event subprocess a modified label brush.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.Iterator;

public class BpmnActivityNode extends SwimlaneNode{

    private static final String SEND_TASK = "BPMN_TASK_TYPE__SEND";

    private static final String BPMN_SUBPROCESS_EXPANDED = "BPMN_ACTIVITY__EXPANDED";
    private static final String AD_HOC_ACTIVITY = "BPMN_ACTIVITY__AD_HOC";
    private static final String BPMN_REFINEMENT = "BPMN_REFINEMENT";

    private static final String BPMN_LOOP_STYLE = "BPMN_LOOP_STYLE";
    private static final String BPMN_PROCESS_TYPE = "BPMN_PROCESS_TYPE";

    /**
     * These fields are filled in initialize only when a presentation object exists; otherwise the
     * strings stay null and the flags false.
     */
    private String loopStyle;
    private String processType;
    private String taskType;
    private boolean hasRefinement;
    private boolean isAdHoc;
    private boolean hasCompensation;
    private boolean isExpanded;
    /**
     * True when some BPMN_ACTIVITY object referencing this activity's model object is shown in the
     * same presentation. This moves the marker row from centred to right-aligned.
     */
    private boolean hasPresentedActivity;
    /**
     * Marker painters in drawing order from left to right: loop style, refinement, ad hoc,
     * compensation. The list stays null when there is no presentation object, and draw checks for
     * that.
     */
    private ArrayList<IconPainter> markers;

    public BpmnActivityNode(Node2 node2, PresentationObject presentationObject) {
        super(node2, presentationObject);
    }

    @Override
    public final void initialize() {

        super.initialize();

        this.applyNamedValue(3, "com.yworks.yfiles.bpmn.layout.BpmnLayouter.BPMN_NODE_TYPE_DPKEY");

        // The label is fitted into a 100 by 50 box, and the node's preferred size is then taken
        // from the fitted label.
        this.label.fitText(this.getLabelText(), new Size2(100.0F, 50.0F));
        this.setPreferredSize(this.label.getPreferredSize());
        this.setFillColor(ColorConverter.rgbFromSquared(225.0F, 235.0F, 247.0F));
        this.setStrokeColor(ColorConverter.rgbFromSquared(55.0F, 96.0F, 146.0F));

        if (this.presentationObject != null) {

            this.loopStyle = this.presentationObject.getObject().getFirstObjectValueName(BPMN_LOOP_STYLE, "key");
            this.processType = this.presentationObject.getObject().getFirstObjectValueName(BPMN_PROCESS_TYPE, "key");
            this.taskType = this.presentationObject.getObject().getFirstObjectValueName("BPMN_TASK_TYPE", "key");

            // hasRefinement is true when the model object has any first presentation value under
            // BPMN_REFINEMENT.
            this.hasRefinement = relinkProperty(this.presentationObject);
            this.isAdHoc = isAdHoc(this.presentationObject);
            this.hasCompensation = hasCompensation(this.presentationObject);
            this.isExpanded = this.presentationObject.getObject().isProperty(BPMN_SUBPROCESS_EXPANDED, true, "key");
            PresentationObject owner = this.presentationObject;
            boolean hasActivity = false;
            // The scan stops at the first referencing activity that has at least one presentation
            // object in this node's presentation.
            Iterator obj = owner.getObject().getReferencingObjects("BPMN_ACTIVITY", "key").iterator();

            while(obj.hasNext()) {
                if (owner.getPresentation().getPresentationObjects((de.selvira.fentaro.e3.Object)obj.next()).size() > 0) {
                    hasActivity = true;
                    break;
                }
            }

            this.hasPresentedActivity = hasActivity;
            BpmnActivityNode activity = this;
            ArrayList<IconPainter> shapes = new ArrayList<>();

            // At most one loop-style marker is added, because the three styles are tested as one
            // else-if chain.
            if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_PARALLEL".equals(this.loopStyle)) {
                shapes.add(TripleBarShape.getInstance());
            }
            else if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_SEQUENTIAL".equals(this.loopStyle)) {
                shapes.add(HorizontalLinesIcon.getInstance());
            }
            else if ("BPMN_LOOP_STYLE__LOOP".equals(this.loopStyle)) {
                shapes.add(ArrowHeadShapeFactory.getInstance());
            }

            // A refinement contributes one of two markers, chosen by whether the activity is
            // expanded.
            if (activity.hasRefinement) {

                if (activity.isExpanded) {
                    shapes.add(SquareWithLineShapeFactory.getInstance());
                }
                else {
                    shapes.add(CrossedSquareShapeFactory.getInstance());
                }

            }

            if (activity.isAdHoc) {
                shapes.add(WaveShape.getInstance());
            }

            if (activity.hasCompensation) {
                shapes.add(DoubleTriangleIcon.getInstance());
            }
            this.markers = shapes;
        }

        // The label outline takes the fill colour set above, so it must be assigned after
        // setFillColor.
        this.label.outlineColor = this.fillColor;
    }

    @Override
    public final VectorPath createBounds() {
        return ShapeFactory.roundedRect(this.getViewBounds(), 5.0F);
    }



    /* ########   Methods for properties ########## */

    public static boolean relinkProperty(PresentationObject presentationObject) {

        // True exactly when the first presentation value for BPMN_REFINEMENT on the model object
        // is non-null.
        if(presentationObject.getObject().getFirstPresentationValue(BPMN_REFINEMENT, "key") != null){
            return true;
        }

        return false;
    }

    public static boolean isAdHoc(PresentationObject presentationObject) {

        return presentationObject.getObject().isProperty(AD_HOC_ACTIVITY, true, "key");
    }

    public static boolean hasCompensation(PresentationObject presentationObject) {

        return presentationObject.getObject().isProperty("BPMN_ACTIVITY__COMPENSATION", true, "key");
    }

    private static boolean hasActivityChildren(PresentationObject presentationObject) {

        // Performs the same test as the loop in initialize: true as soon as one referencing
        // BPMN_ACTIVITY object has a presentation object in this presentation.
        Iterator it = presentationObject.getObject().getReferencingObjects("BPMN_ACTIVITY", "key").iterator();

        while(it.hasNext()) {

            if (presentationObject.getPresentation().getPresentationObjects((de.selvira.fentaro.e3.Object)it.next()).size() > 0) {
                return true;
            }
        }

        return false;
    }

    /* ######### Overrides of methods from SwimlaneNode ####*/

    @Override
    protected final Brush createLabelModel() {

        // For an event subprocess, the base brush is changed with setGradient2(2, 2, 0). A null
        // brush from the base class is returned unchanged.
        Brush brush = super.createLabelModel();

        if (brush != null && "BPMN_PROCESS_TYPE__EVENT_SUBPROCESS".equals(this.processType)) {
            brush.setGradient2(2.0F, 2.0F, 0.0F);
        }

        return brush;
    }

    @Override
    public void draw(PaintAdapter paintAdapter, boolean selected) {

        // Drawing order is shape and label first, then the task icon, then the markers, and
        // paintText last so the text lies above the icons.
        if ("BPMN_PROCESS_TYPE__TRANSACTION".equals(this.processType)) {

            // a thick outline first, then a thin inner outline in the fill colour gives the double border
            float savedScale = this.strokeWidth;
            this.setStrokeWidth(savedScale + 2.0F);
            this.paintWithLabel(paintAdapter, selected);
            // Stroke colour and fill are saved before the second pass and restored after it. The
            // stroke width is already set back to its saved value, so all three hold their
            // original values for the icons below.
            int savedColor = this.color;
            int savedLayer = this.fillColor;
            this.setStrokeWidth(savedScale);
            this.setStrokeColor(this.fillColor);
            this.setFillColor(0);
            this.paintWithLabel(paintAdapter, selected);
            this.setStrokeColor(savedColor);
            this.setFillColor(savedLayer);
        }
        else {

            // A call activity's stroke width is set to 3 before painting, and it keeps that value
            // afterwards.
            if ("BPMN_PROCESS_TYPE__CALL_ACTIVITY".equals(this.processType)) {
                this.setStrokeWidth(3.0F);
            }

            this.paintWithLabel(paintAdapter, selected);
        }

        FloatRect bounds = this.getViewBounds();
        // The task icon is 15 by 15 and placed one unit inside the top-left corner of the view
        // bounds.
        MutablePoint iconOrigin = new MutablePoint(bounds.left + 1.0F, bounds.top + 1.0F);
        Size2 iconSize = new Size2(15.0F, 15.0F);
        Brush brush;

        if ("BPMN_TASK_TYPE__MANUAL".equals(this.taskType)) {
            HandIcon.getInstance().drawIcon(paintAdapter, iconOrigin, iconSize, false, new Matrix(), this.getBrush());
        }
        else if ("BPMN_TASK_TYPE__USER".equals(this.taskType)) {
            brush = this.getBrush();
            // The user icon is drawn with the brush rotation set to the stroke colour, and the
            // rotation is set back to 0 afterwards.
            brush.setRotation(this.color);
            PersonShape.getInstance().drawIcon(paintAdapter, iconOrigin, iconSize, true, new Matrix(), brush);
            brush.setRotation(0);
        }
        else if ("BPMN_TASK_TYPE__RECIEVE".equals(this.taskType)) {
            brush = this.getBrush();
            LetterIcon.getInstance().drawIcon(paintAdapter, iconOrigin, iconSize, false, new Matrix(), brush);
        }
        else if ("BPMN_TASK_TYPE__BUSINES_RULE".equals(this.taskType)) {
            WindowShape.getInstance().drawIcon(paintAdapter, iconOrigin, iconSize, false, new Matrix(), this.getBrush());
        }
        else if (SEND_TASK.equals(this.taskType)) {
            brush = this.getBrush();
            // A send task draws a 17 by 17 letter icon with the brush rotation set to the stroke
            // colour and the index set to the fill colour. Both are reset after drawing: rotation
            // to 0 and index to the stroke colour.
            brush.setRotation(this.color);
            brush.setIndex(this.fillColor);
            LetterIcon.getInstance().drawIcon(paintAdapter, iconOrigin, new Size2(iconSize.width + 2.0F, iconSize.height + 2.0F), true, new Matrix(), brush);
            brush.setRotation(0);
            brush.setIndex(this.color);
        }
        else if ("BPMN_TASK_TYPE__SERVICE".equals(this.taskType)) {
            CogIcon.getInstance().drawIcon(paintAdapter, iconOrigin, iconSize, false, new Matrix(), this.getBrush());
        }
        else if ("BPMN_TASK_TYPE__SCRIPT".equals(this.taskType)) {
            PencilShape.getInstance().drawIcon(paintAdapter, iconOrigin, iconSize, false, new Matrix(), this.getBrush());
        }

        if (this.markers != null && this.markers.size() > 0) {
            Size2 markerSize = new Size2(10.0F, 10.0F);
            // Markers are 10 by 10 and sit one unit above the bottom edge.
            MutablePoint markerOrigin = new MutablePoint(bounds.left, bounds.top + bounds.getHeight() - markerSize.height - 1.0F);
            if (this.hasPresentedActivity) {
                // Right-aligned with a 2-unit margin. For example, left 0, width 100 and 3 markers
                // give x = 100 - 30 - 2 = 68, so the markers span 68 to 98.
                markerOrigin.x = markerOrigin.x + bounds.getWidth() - markerSize.width * this.markers.size() - 2.0F;
            }
            else {
                // Centred. For the same bounds, x = 50 - 30 / 2 = 35, so the markers span 35 to
                // 65.
                markerOrigin.x = markerOrigin.x + bounds.getWidth() / 2.0F - markerSize.width * this.markers.size() / 2.0F;
            }

            for (IconPainter marker : this.markers) {
                marker.drawIcon(paintAdapter, markerOrigin, markerSize, false, new Matrix(), this.getBrush());
                // Each marker advances the shared origin by its width, so the markers touch side
                // by side.
                markerOrigin.x += markerSize.width;
            }
        }

        this.paintText(paintAdapter, selected);
    }

    private ArrayList<IconPainter> getLabel() {

        // Builds the same marker list as initialize, from the cached fields. Each call returns a
        // new list, which is empty when no flag or loop style applies.
        ArrayList<IconPainter> shapes = new ArrayList<>();

        //Prüft loop type
        if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_PARALLEL".equals(this.loopStyle)) {
            shapes.add(TripleBarShape.getInstance());
        }

        else if ("BPMN_LOOP_STYLE__MULTI_INSTANCE_SEQUENTIAL".equals(this.loopStyle)) {
            shapes.add(HorizontalLinesIcon.getInstance());
        }

        else if ("BPMN_LOOP_STYLE__LOOP".equals(this.loopStyle)) {
            shapes.add(ArrowHeadShapeFactory.getInstance());
        }

        if (hasRefinement) {

            if (isExpanded) {
             shapes.add(SquareWithLineShapeFactory.getInstance());
            }

            else {
                shapes.add(CrossedSquareShapeFactory.getInstance());
            }
        }

        //Prüft Ad hoc
        if (isAdHoc) {
            shapes.add(WaveShape.getInstance());
        }

        //Prüft Kompensierbar
        if (hasCompensation) {
            shapes.add(DoubleTriangleIcon.getInstance());
        }

        return shapes;
    }

    public static boolean isActivity(PresentationObject presentationObject) {

        return "BPMN_ACTIVITY".equals(presentationObject.getPresentationObjectType().getName("key"));
    }

}
