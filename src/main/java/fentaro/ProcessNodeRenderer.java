/*
 * Base renderer for landscape process boxes whose label is laid out sideways: the model size swaps
 * the label's preferred width and height, and drawing paints the label into bounds with width and
 * height swapped. findParentProcess resolves which main process a target or support process
 * belongs to.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;

public class ProcessNodeRenderer extends ConnectorRenderer2 {

	protected static final int GAP = 10;

	/**
	 * Set by LandscapeRenderer to the container whose row holds this node.
	 */
	public MainProcessRenderer parentProcess;
	
	public ProcessNodeRenderer(Node2 diagram, 
			PresentationObject pojt) {
		super(diagram, pojt);
	}

    @Override
    public void fillViewBounds(FloatRect r) {
        // View bounds always start at the origin with the current size; fillBounds uses the same
        // rectangle.
        r.setBounds(0, 0, size.width, size.height);

    }

    @Override
    public void initialize() {
        super.initialize();
        // The label wraps within 80x50 before sizing, so computeModelBounds sees the wrapped
        // preferred size.
        label.setText(getLabelText(),
                new Size2(80, 50));
        setSize(this.computeModelBounds());
        setLineWidth(3.0f);
        setFilled(true);
        setFillColor(ColorConverter.rgbFromSquared(250, 192, 144));
        setBorderColor(-1);
    }

    @Override
    public void fillBounds(FloatRect r) {
        fillViewBounds(r);
    }

    public final Size2 computeModelBounds() {
    	// Without a label a fixed 50x100 is returned; otherwise, for example, a preferred 70x30
    	// becomes 30 wide and 70+20=90 high.
    	if (this.label == null) {
			return new Size2(50, 100);
		}
        Size2 size = label.getPreferredSize();
        // the label is drawn rotated, so its width and height swap
        size = new Size2(size.height, size.width); 
        size.height += 20;
        return size;
    }

    @Override
    public final void draw(PaintAdapter painter, boolean symbolic) {
        paintWithLabel(painter, symbolic);
        FloatRect bounds = getBounds();
        // The label is painted between save and restore into bounds with width and height swapped,
        // so painter state changed here does not outlast this call.
        painter.save();
        painter.endPath();
        painter.moveTo(-bounds.bottom, bounds.left);
        bounds.setBounds(0, 0, bounds.getHeight(),
                bounds.getWidth());
        label.setBounds(bounds);
        label.paint(painter, false);
        painter.restore();
    }

    private MainProcessRenderer computeViewBounds() {
        return parentProcess;
    }

    private void setParentProcess(MainProcessRenderer parentProcess) {
        this.parentProcess = parentProcess;
    }


    public static PresentationObject 
            findParentProcess(PresentationObject pojt,
                              String poTypeKey) {
        // Scans every main process in the presentation and returns the first whose poTypeKey
        // properties hold an E3Property value pointing at this object, or null when none does;
        // LandscapeRenderer passes the targets and support-process keys.
        for (PresentationObject search : pojt.getPresentation().
                getPresentationObjects()) {
            if (MainProcessRenderer2.isMainProcess(search)) {
                for (ObjectProperty currentProperty : search.getObject().
                    getProperties(poTypeKey, "key")) {
                    if (currentProperty instanceof E3Property) {
                        E3Property e3Property = 
                            (E3Property) currentProperty;
                        E3Property parent = e3Property.getPropertyValue();
                        if (parent != null && 
                                parent.getObject() == 
                                    pojt.getObject()) {
                            return search;
                        }
                    }
                }
            }
        }
        return null;
    }
}
