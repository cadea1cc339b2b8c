/*
 * Container renderer for one main process in the landscape, owning a graph node and stacking three
 * bands: a row of targets at the top, the main-process body in the middle and a row of support
 * processes at the bottom. Its size and each child's slot are derived from the children's model
 * bounds, with a fixed band height of 100 and SPACING between bands and between row members.
 * mainProcess, targets and supportProcesses must be filled before initialize runs.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.Iterator;

public final class MainProcessRenderer extends ConnectorRenderer2 {

    public MainProcessRenderer2 mainProcess;
    
    /**
     * Filled by LandscapeRenderer in presentation order; that order fixes the left-to-right
     * positions computed by locateTarget and locateSupport.
     */
    public ArrayList<TargetRenderer> targets = new ArrayList<TargetRenderer>();
    
    public ArrayList<SupportProcessRenderer> supportProcesses = new ArrayList<SupportProcessRenderer>();

    private static final float SPACING = 10;
    
    public MainProcessRenderer(Node2 diagram, 
            PresentationObject pojt) {
        super(diagram, pojt);
    }

    @Override
    public final void initialize() {
        // Height adds two fixed bands of 100 plus SPACING to the body height; width is the widest
        // of body, target row and support row. Example: body 80x200, supports 40 and 50 wide, one
        // target 60 wide give height 200+110+110=420 and width max(100, 60, 80)=100. The row
        // heights from measureColumn are not used.
        super.initialize();
        MainProcessRenderer self = this;
        Size2 bounds = self.mainProcess.computeModelBounds();
        Size2 supportSize = 
            measureColumn(self.supportProcesses);
        bounds.height = bounds.height + 100 + SPACING; 
        bounds.width = Math.max(supportSize.width,
                bounds.width);
        Size2 targetSize = measureColumn(self.targets);
        bounds.height = bounds.height + 100 + SPACING;
        bounds.width = Math.max(targetSize.width, bounds.width);
        setSize(bounds);
    }

    @Override
    public final boolean hitTest(FloatRect r, int t)
    {
        // Containers never report a hit.
        return false;
    }
    
    private static Size2 measureColumn(ArrayList<? extends ProcessNodeRenderer> renderers)
    {
        // Row width sums member widths plus SPACING between each neighbouring pair and height is
        // the tallest member; an empty list gives 0x0. Example: widths 40, 50, 30 give 120+20=140.
        Size2 colBounds = new Size2(0, 0);
        for (Iterator<? extends ProcessNodeRenderer> i = renderers.iterator(); i.hasNext();)
        {
            ProcessNodeRenderer target = i.next();
            Size2 bounds = target.computeModelBounds();
            colBounds.height = Math.max(colBounds.height, bounds.height);
            colBounds.width += bounds.width;
        }
        if (renderers.size() > 1) {
            colBounds.width += SPACING * (renderers.size() - 1);
        }
        return colBounds;
    }

    private Size2 computeModelBounds()
    {
        // Same calculation as initialize, but returned instead of applied with setSize.
        Size2 bounds = mainProcess.computeModelBounds();
        Size2 supportSize = 
            measureColumn(supportProcesses);
        bounds.height = bounds.height + 100 + SPACING;
        bounds.width = Math.max(supportSize.width, bounds.width);
        Size2 targetSize = measureColumn(this.targets);
        bounds.height = bounds.height + 100 + SPACING;
        bounds.width = Math.max(targetSize.width, bounds.width);
        return bounds;
    }
    
    private FloatRect computeViewBounds()
    {
        // Strips the 110-unit band from the top and from the bottom of the view bounds, leaving
        // the body area.
        FloatRect result = getViewBounds();
        result.top += 100;
        result.top += SPACING;
        result.bottom -= 100;
        result.bottom -= SPACING;
        return result;
    }

    private FloatRect locateTarget(TargetRenderer target)
    {
        // Targets sit in a 100-high strip at the top; the walk moves left past each earlier
        // target's width plus SPACING until it reaches the given instance, compared by identity.
        // Example: widths 40 and 50 put the second at left+50 with width 50.
        FloatRect result = getViewBounds();
        result.bottom = result.top + 100;
        Iterator it = targets.iterator();
        while (it.hasNext())
        {
            TargetRenderer current = (TargetRenderer) it.next(); 
            Size2 bounds = current.computeModelBounds();
            if (current == target)
            {
                result.right = result.left + bounds.width;
                return result;
            }
            result.left += bounds.width;
            result.left += SPACING;
        }
        throw new IllegalArgumentException(
                "target renderer not found");
    }
    
    private FloatRect locateSupport(
        SupportProcessRenderer support)
    {
        FloatRect result = getViewBounds();
        // Mirror of locateTarget for the bottom strip; a renderer not in supportProcesses causes
        // IllegalArgumentException.
        result.top = result.bottom - 100;
        Iterator it = supportProcesses.iterator();
        while (it.hasNext())
        {
            SupportProcessRenderer current = 
                (SupportProcessRenderer) it.next(); 
            Size2 bounds = current.computeModelBounds();
            if (current == support)
            {
                result.right = result.left + bounds.width;
                return result;
            }
            result.left += bounds.width;
            result.left += SPACING;
        }
        throw new IllegalArgumentException(
                "support process renderer not found");
    }
    
    private void setMainProcess(MainProcessRenderer2 mainProcess) {
        this.mainProcess = mainProcess;
    }

    private void addTarget(TargetRenderer target) {
        this.targets.add(target);
    }
    
    private void addSupport(SupportProcessRenderer supportProcess) {
        this.supportProcesses.add(supportProcess);
    }

    public static boolean isMainProcess(PresentationObject pojt) {
        String typekey = pojt.getPresentationObjectType().getName("key");
        return "FC_MAIN_PROCESS".equals(typekey);
    }

    public static PresentationObject findPredecessor(
                    PresentationObject pojt) {
        // Only the first predecessor value is used, and only its first view in this presentation;
        // if either is missing the result is null, which setPresentation skips.
        de.selvira.fentaro.e3.Object predesessor = 
            pojt.getObject().getFirstObjectValue(
                    "FC_PT_MAIN_PROCESS__PREDECESSOR", 
                    "key");
        if (predesessor == null) {
            return null;
        }
        Iterator i = pojt.getPresentation().
            getPresentationObjects(predesessor).iterator();
        if (i.hasNext()) {
            return (PresentationObject) i.next();
        }
        return null;
    }
}
