/*
 * Holds the time blocks of a value stream map and draws the time line that runs beneath them.
 * Process bars and cycle segments are added to timeBlocks. computeModelBounds then decides which
 * overlapping blocks stay visible and writes the summed lead and value-added times into the
 * labels. draw walks the visible process bars from left to right, stepping the line down under
 * each one, and then lets every block paint itself. The three labels sit at the right end: takt
 * time above the shape, lead time above the middle line and value-added time below it.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.renderer.PresentationObjectRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TimeLineShape extends VsmContainerBase {
    /**
     * Size given to every label row on the time line, including the process bars' own labels.
     */
    static final int LABEL_SIZE = 10;
    private DataBoxRow leadTimeLabel;
    private DataBoxRow valueAddedTimeLabel;
    public DataBoxRow taktTimeLabel;

    /**
     * Unordered set of blocks; draw sorts a copy by left edge before drawing the line, since set
     * order says nothing about position.
     */
    public Set<PresentationObject2> timeBlocks;

    public TimeLineShape(Node2 parent, PresentationObject c) {
        super(parent, c);
        leadTimeLabel = new DataBoxRow(TimeLineShape.LABEL_SIZE);
        valueAddedTimeLabel = new DataBoxRow(TimeLineShape.LABEL_SIZE);
        taktTimeLabel = new DataBoxRow(TimeLineShape.LABEL_SIZE);
        timeBlocks = new HashSet<PresentationObject2>();
    }

    @Override
    public final void initialize() {
        super.initialize();
        if (diagram != null) {
            ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(diagram, 29);
        }
        this.setLineType(0);
        
        this.setBorderColor(NodeFlags.DARK_BLUE_COLOR);
    }

    @Override
    public final void fillViewBounds(FloatRect result) {
        super.fillViewBounds(result);
        // Extends the view bounds 30 units to the right; draw, createShape and the right-aligned
        // labels all use these widened bounds.
        result.right += 30;
    }
    
    @Override
    public final VectorPath createShape() {
        FloatRect bounds = getViewBounds();
        return ShapeFactory.rect(bounds);
    }

    @Override
    public final void draw(PaintAdapter g, boolean inverted) {
        FloatRect r = this.getViewBounds();

        // draw the time line, stepping down below each visible process time bar

        ArrayList<PresentationObject2> timelists = new ArrayList<PresentationObject2>(timeBlocks);
        // Sorting is needed because the cursor only moves right. With bars at 50-100 and 150-200
        // on a line from 0 to 300, the middle line runs 0-50, dips to the bottom across 50-100,
        // runs 100-150, dips across 150-200 and ends with 200-300. Unsorted, a later bar could
        // start left of the cursor.
        timelists.sort(new TimeLineSegmentComparator(this));
        float cursor = r.left;
        for(PresentationObject2 t : timelists) {
            // Only visible process bars step the line down; cycle segments and bars hidden by
            // computeModelBounds leave it at mid-height.
            if ((t instanceof ProcessTimeBar) && t.isVisible()) {
                final PresentationObject2 segment = t;
                FloatRect renderBounds = segment.getBounds();
                g.drawRect(cursor, r.centerY(), renderBounds.left, r.centerY(), ColorConverter.strokeStyle);
                g.drawRect(renderBounds.left, r.centerY(), renderBounds.left, r.bottom, ColorConverter.strokeStyle);
                g.drawRect(renderBounds.left, r.bottom, renderBounds.right, r.bottom, ColorConverter.strokeStyle);
                g.drawRect(renderBounds.right, r.bottom, renderBounds.right, r.centerY(), ColorConverter.strokeStyle);
                cursor = t.getBounds().right ;
            }
        }
        g.drawRect(cursor, r.centerY(), r.right, r.centerY(), ColorConverter.strokeStyle);
        
        // Every block gets the adapter, hidden ones included; hidden process bars return early in
        // their own accept.
        for(PresentationObject2 it: timeBlocks) {
                it.accept(g);
        }

        // Labels are right-aligned against the widened right edge: takt time directly above the
        // top, lead time ending at the middle line and value-added time starting at it.
        taktTimeLabel.draw(g, new MutablePoint(r.right - taktTimeLabel.getWidth() , r.top - taktTimeLabel.getHeight()));
        leadTimeLabel.draw(g, new MutablePoint(r.right - leadTimeLabel.getWidth() , r.centerY() - leadTimeLabel.getHeight()));
        valueAddedTimeLabel.draw(g, new MutablePoint(r.right - valueAddedTimeLabel.getWidth() , r.centerY()));

    }

    private void paintSegments(PaintAdapter g, FloatRect r) {
        ArrayList<PresentationObject2> timelists = new ArrayList<PresentationObject2>(timeBlocks);
        timelists.sort(new TimeLineSegmentComparator(this));
        float cursor = r.left;
        for(PresentationObject2 t : timelists) {
            if ((t instanceof ProcessTimeBar) && t.isVisible()) {
                final PresentationObject2 segment = t;
                FloatRect renderBounds = segment.getBounds();
                g.drawRect(cursor, r.centerY(), renderBounds.left, r.centerY(), ColorConverter.strokeStyle);
                g.drawRect(renderBounds.left, r.centerY(), renderBounds.left, r.bottom, ColorConverter.strokeStyle);
                g.drawRect(renderBounds.left, r.bottom, renderBounds.right, r.bottom, ColorConverter.strokeStyle);
                g.drawRect(renderBounds.right, r.bottom, renderBounds.right, r.centerY(), ColorConverter.strokeStyle);
                cursor = t.getBounds().right ;
            }
        }
        g.drawRect(cursor, r.centerY(), r.right, r.centerY(), ColorConverter.strokeStyle);
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public final boolean isDraggable() {
        return false;
    }

    
    
    @Override
    public int getZOrder() {
        return 2;
    }

    @Override
    public boolean isConnectable() {
        return false;
    }

    public static boolean isTimeLine(PresentationObject presentationObject) {
        String itemType = presentationObject.getPresentationObjectType().getName("key");
        return "VSM_OT_TIME_LINE".equals(itemType);
    }

    public final void addCycleTimeBlock(PresentationObjectRenderer _n) {
        CycleTimeSegment c = new CycleTimeSegment();
        // The segment's value is computed from this time line and the given renderer before it is
        // stored, so its width and height are ready for computeModelBounds.
        c.computeValue(this, _n);
        timeBlocks.add(c);
    }

    private void addProcessBlock(ProcessShape n) {
        ProcessTimeBar c = new ProcessTimeBar();
        c.init(this, n);
        timeBlocks.add(c);
    }

    private void updateTaktTime(CustomerNodeView cycleTimeSource) {
        final Double result = computeCycleTime(cycleTimeSource.presentation, this.presentation);
        if(result == null)
            return;
        this.taktTimeLabel.addLine(presentation.getObject().getObjectType().getPropertyType("VSM_PT_TAKT_TIME", "key").getName(), ProcessTimeBar.formatTime(presentation.getObject().getModel(), result), 200);
    }

    /**
     * Must run after all blocks are added; visibility is reset at the start of each call, so
     * hiding from an earlier call does not carry over.
     */
    public final void computeModelBounds() {
        Double leadTime = 0.0;
        Double valueAddedTime = 0.0;
        // reset timeline blocks visibility
        for (PresentationObject2 t : timeBlocks) {
            t.setVisible(true);
        }
        // compare cycle time blocks with each other
        // hide a block overlapped by one with an equal or bigger cycle time
        for (PresentationObject2 t : timeBlocks) {
            if(!t.isVisible())
                continue;
            if(!(t instanceof CycleTimeSegment))
                continue;
            Double cycleTime = t.getHeight();
            if(cycleTime == null)
                continue;
            for (PresentationObject2 t2 : timeBlocks) {
                if(t == t2)
                    continue;
                if(!t2.isVisible())
                    continue;
                if(!(t2 instanceof CycleTimeSegment))
                    continue;
                if(!t2.overlaps(t))
                    continue;
                Double cycleTime2 = t2.getHeight();
                if(cycleTime2 == null)
                    continue;
                // Ties resolve by set order: of two overlapping segments with equal cycle time,
                // the one checked first is hidden, and the other then skips it because it is no
                // longer visible, so one of the two stays shown.
                if(cycleTime <= cycleTime2) {
                    t.setVisible(false);
                }
            }
        }
        
        // compare process time blocks with each other
        // hide a block overlapped by one with a bigger value added time
        for (PresentationObject2 t : timeBlocks) {
            if(!t.isVisible())
                continue;
            if(!(t instanceof ProcessTimeBar))
                continue;
            Double valueAddedTime2 = t.getWidth();
            if(valueAddedTime2 == null)
                continue;
            for (PresentationObject2 t2 : timeBlocks) {
                if(t == t2)
                    continue;
                if(!t2.isVisible())
                    continue;
                if(!(t2 instanceof ProcessTimeBar))
                    continue;
                if(!t2.overlaps(t))
                    continue;
                Double valueAddedTime3 = t2.getWidth();
                if(valueAddedTime3 == null)
                    continue;
                // Unlike the segment pass, this test is strict, so overlapping bars with equal
                // value-added time both stay visible; of bars with 4 and 6, the one with 4 is
                // hidden.
                if(valueAddedTime2 < valueAddedTime3) {
                    t.setVisible(false);
                }
            }
        }
        
        // sum up lead time and value added time of the visible blocks
        for (PresentationObject2 p : timeBlocks) {
            if(!p.isVisible())
                continue;
            // Both kinds of visible block feed both sums: height adds to the lead time and width
            // to the value-added time. Bars with cycle 10 and value-added 4, and with cycle 6 and
            // value-added 6, give a lead time of 16 and a value-added time of 10.
            Double cycleTime = p.getHeight();
            if(cycleTime != null)
                leadTime += cycleTime;
            Double vaTime = p.getWidth();
            if(vaTime != null)
                valueAddedTime += vaTime;
        }
        // Each call adds one captioned line per label, named after the time line type's property
        // and formatted with formatTime.
        leadTimeLabel.addLine(presentation.getObject().getObjectType().getPropertyType("VSM_PT_LEAD_TIME", "key").getName(), ProcessTimeBar.formatTime(presentation.getObject().getModel(), leadTime), 200);
        valueAddedTimeLabel.addLine(presentation.getObject().getObjectType().getPropertyType("VSM_PT_VALUE_ADDED_TIME", "key").getName(), ProcessTimeBar.formatTime(presentation.getObject().getModel(), valueAddedTime), 200);
        
    }

    
    /**
     * Combines the customer demand with three time-line properties, defaulting hs to 24, bs to 0
     * and sd to 1; bs is divided by 60 before it is taken from hs. Example: hs 8, bs 30, sd 2 and
     * a demand of 100 give 2 * 7.5 * 3600 / 100 = 540. A null demand returns null.
     */
    public static Double computeCycleTime(PresentationObject item, PresentationObject tl) {
        Double customerDemand = CustomerNodeView.getCustomerDemand(item);
        if(customerDemand == null)
            return null;
        Double hs = tl.getObject().getFirstDoubleValue("VSM_PT_HS", "key");
        if(hs == null)
            hs = 24.0;
        Double bs = tl.getObject().getFirstDoubleValue("VSM_PT_BS", "key");
        if(bs == null)
            bs = 0.0;
        Double sd = tl.getObject().getFirstDoubleValue("VSM_PT_SD", "key");
        if(sd == null)
            sd = 1.0;
        return sd * ( hs - (bs / 60 )) * 60 * 60 / customerDemand;
    }
}
