/*
 * Renders decision objects as icon nodes. An object whose type key is SL_OT_DECISSION gets the
 * DecissionGlossBlue.png icon, using its SL_PT_SHAPE value when a presentation object is present.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class DecisionNode extends IconNodeBase
{

    public DecisionNode(Node2 vg, PresentationObject presentationObject)
    {
        super(vg, presentationObject);
    }

    @Override
    public final void initialize()
    {
        super.initialize();
        // This runs after the base initialize, so the 40 by 40 size replaces the 50 by 50 set in
        // IconNodeBase.initialize.
        setSize(new Size2(40.0f, 40.0f));
    }

    @Override
    public final void loadImage()
    {
        // When presentationObject is null, the shape value stays null and only the file name is
        // passed to createNamedIcon.
        de.selvira.fentaro.e3.Object obj = null;
        if (presentationObject != null)
        {
            obj = presentationObject.getObject().getFirstObjectValue("SL_PT_SHAPE", "key");
        }
        image = EntityHelper.createNamedIcon(obj, "DecissionGlossBlue.png");
    }

    static public boolean relinkProperty(PresentationObject obj)
    {
        return "SL_OT_DECISSION".equals(obj.getPresentationObjectType().getName("key"));
    }

}
