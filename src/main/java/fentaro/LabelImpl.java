/*
 * Holds a label as a value object: its owning model, a shape box, a style, an optional node, user
 * data and a model parameter. Only the user data and the model parameter can change after
 * construction. One constructor builds the box from a style, and the other derives the style from
 * a given box.
 */
package fentaro;

public final class LabelImpl implements Label2 {
    private LabelModel owner;
    private Object userData;
    private Bounds3 type;
    private Node2 node;
    public LabelShape box;
    private Object parameter;

    private LabelImpl(final LabelModel owner, final Object userData, final Bounds3 type, final Node2 node) {
        super();
        this.owner = owner;
        this.userData = userData;
        this.type = type;
        this.node = node;
        // The box is built from the style, so the two start consistent.
        this.box = new LabelShape(this.type);
    }

    public LabelImpl(final LabelModel owner, final LabelShape box, final Node2 node) {
        super();
        this.owner = owner;
        // User data starts as null, and the style is taken from the box passed in.
        this.userData = null;
        this.type = box.getStyle();
        this.box = box;
        this.node = node;
    }

    @Override
    public final Bounds3 getStyle() {
        return this.type;
    }

    @Override
    public final LabelShape getLabelBox() {
        return this.box;
    }

    @Override
    public final LabelModel getOwner() {
        return this.owner;
    }

    @Override
    public final void setUserData(final Object userData) {
        this.userData = userData;
    }

    @Override
    public final Object getUserData() {
        return this.userData;
    }

    @Override
    public final Object getModelParameter() {
        return this.parameter;
    }

    @Override
    public final void setModelParameter(final Object parameter) {
        this.parameter = parameter;
    }

    private Node2 getNode() {
        return this.node;
    }

}
