/*
 * Icon node for networking presentation objects. loadImage picks its icon from the object's shape
 * value, and relinkProperty tells whether a presentation object has the networking type key.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

public class NetworkingNode extends IconNodeBase
{

    public NetworkingNode(Node2 vg, PresentationObject presentationObject)
    {
        super(vg, presentationObject);
    }

    @Override
    public final void loadImage()
    {
        // When presentationObject is null, the shape value stays null and only the file name is
        // passed to createNamedIcon.
        de.selvira.fentaro.e3.Object obj = null;
        if (presentationObject != null)
        {
            // Takes the key of the object's first SL_PT_SHAPE value; createNamedIcon receives it
            // together with the file name.
            obj = presentationObject.getObject().getFirstObjectValue("SL_PT_SHAPE", "key");
        }
        image = EntityHelper.createNamedIcon(obj, "NetworkingNode.png");
    }

    /**
     * Matches only on the type key, so this check and the renderer map key must use the same
     * string.
     */
    static public boolean relinkProperty(PresentationObject obj)
    {
        // Because equals is called on the literal, a null type name gives false rather than an
        // exception.
        return "SL_OT_NETWORKING".equals(obj.getPresentationObjectType().getName("key"));
    }

}
