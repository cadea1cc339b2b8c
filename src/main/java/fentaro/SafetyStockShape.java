/*
 * Renders a safety-stock node as a 15 by 50 box split into three bands, captioned with the
 * localized name of the object's type rather than of the object itself.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class SafetyStockShape extends VsmNodeBase {

    public SafetyStockShape(Node2 parent, PresentationObject c) {
        super(parent, c);
    }

    @Override
    public final void initialize() {
        super.initialize();
        if (diagram != null) {
            ((NodeMap) diagram.graph.getProperty("com.yworks.yfiles.bpmn.layout.BpmnLayouter.VSM_NODE_TYPE_DPKEY")).set(diagram, 25);
        }
        label.setCaption(this.getDisplayName(), 75.0f);
        
        label.outlineColor = -1;
        this.updateConnection(32, 5.0);
        
        setSize(new Size2(15.000001f, 50));
        setFillColor(NodeFlags.LIGHT_BLUE_COLOR);
        setBorderColor(NodeFlags.DARK_BLUE_COLOR);
        setResizable(true);
    }

    @Override
    public final String getDisplayName() {
        // Uses the type name in the default locale's language; without a presentation, it falls
        // back to the inherited display name.
        if(presentation != null) {
            return presentation.getObject().getObjectType().getName(Localizer.getDefaultLocale().getLanguage());
        }
        return super.getDisplayName();
    }

    @Override
    public final VectorPath createShape() {
        final FloatRect bounds = getViewBounds();
        VectorPath result = ShapeFactory.rect(bounds);
        // two horizontal lines dividing the box into thirds
        float inset = 2.0f;
        // Each pair of calls adds one line inset 2 units from both sides; with a height of 50, the
        // lines land about 16.67 and 33.33 below the top.
        result.setSize(bounds.left + inset, bounds.top + bounds.getHeight() / 3);
        result.setOffset(bounds.right - inset, bounds.top + bounds.getHeight() / 3);
        result.setSize(bounds.left + inset, bounds.top + (bounds.getHeight() / 3) * 2);
        result.setOffset(bounds.right - inset, bounds.top + (bounds.getHeight() / 3) * 2);
        return result;
    }

    public static boolean isSafetyStock(PresentationObject presentationObject) {
        String itemType = presentationObject.getPresentationObjectType().getName("key");
        // Tests the presentation type's key name, not the object type used for the caption.
        return "VSM_OT_SAFETY_STOCK".equals(itemType);
    }
}
