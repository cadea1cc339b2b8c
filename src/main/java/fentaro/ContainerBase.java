/*
 * Moves an object from its current parent to the next or previous parent in a candidate list, and
 * reports whether such a move is possible. Subclasses supply four things: the parent lookup, the
 * ordered candidates, the object type key the parent must have, and the linking property type key.
 * Every query and action first resolves the current parent, which counts only if its type key
 * matches. The parent's position in the candidate list then decides the answer. isHorizontalLayout
 * picks which overrides do the moving: in that layout isLocked, isFixed, onSelect and onDeselect
 * do, otherwise isMovable, isEditable, onRemove and onAttach do.
 */
package fentaro;

import de.selvira.fentaro.e3.E3Property;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.PropertyType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for objects that are linked to a parent object and can be relinked to the
 * next or previous candidate parent.
 */
public abstract class ContainerBase extends PropertySwapTool
{
	public ContainerBase(Node2 node, PresentationObject obj)
	{
		super(node, obj);
	}

	/** Returns the object type key the parent object must have. */
	public abstract String getDiagram();
	/** Returns the property type key that links to the parent object. */
	public abstract String getSize();

	/** Returns the parent object of the given object. */
	public abstract PresentationObject findIncoming(PresentationObject kind);
	/** Returns the ordered list of objects that can serve as parent. */
	public abstract List<PresentationObject> findOutgoing(PresentationObject kind);

    /**
     * In horizontal layout the base behaviour applies; otherwise checks for a next parent.
     */
    @Override
	public final boolean isMovable()
    {
    	// Outside horizontal layout this reports whether the parent can advance, the same check
    	// isLocked makes in horizontal layout.
    	if (isHorizontalLayout()) return super.isMovable();
    	return getLabel();
    }

    private boolean getLabel()
    {
        // A parent of the wrong object type comes back as null here, so no move is offered.
        PresentationObject own = findCurrentObject();
        if (own == null) return false;
        else
        {
            List<PresentationObject> siblings = findOutgoing(own);
        	// Example: candidates [A, B, C] with current parent B give i = 1, and 1 < 2 means C is
        	// available; with parent C, i = 2 and the result is false. A parent missing from a
        	// nonempty list gives -1, which is below size - 1, so true is returned.
        	int i = siblings.indexOf(own);
        	if (i < siblings.size() - 1) return true; else return false;
        }
    }

    /**
     * In horizontal layout the base behaviour applies; otherwise checks for a previous parent.
     */
    @Override
	public final boolean isEditable()
    {
    	if (isHorizontalLayout()) return super.isEditable();
    	return hasBackwardNeighbour();
    }

    private boolean hasBackwardNeighbour()
    {
        PresentationObject own = findCurrentObject();
        if (own == null) return false;
        else
        {
            List<PresentationObject> siblings = findOutgoing(own);
        	// indexOf yields -1 for an absent parent and 0 for the first candidate, and both give
        	// false, so only a later candidate can step back.
        	int i = siblings.indexOf(own);
        	if (i > 0) return true; else return false;
        }
    }

    /**
     * In horizontal layout the base behaviour applies; otherwise relinks to the next parent.
     */
    @Override
	public void onRemove()
    {
    	if (isHorizontalLayout())
    	{
    		super.onRemove();
    		return;
    	}
    	moveToNextSibling();
    }

    private void moveToNextSibling()
    {
    	PresentationObject own = findCurrentObject();
        List<PresentationObject> siblings = findOutgoing(own);
        int i = siblings.indexOf(own);
        // Same bounds test as getLabel, so the relink happens exactly when that check reports
        // true; at the last candidate nothing changes.
        if (i < siblings.size() - 1) relinkProperty(siblings.get(i + 1));
    }

    /**
     * In horizontal layout the base behaviour applies; otherwise relinks to the previous parent.
     */
    @Override
	public void onAttach()
    {
    	if (isHorizontalLayout())
    	{
    		super.onAttach();
    		return;
    	}
    	moveToPreviousSibling();
    }

    private void moveToPreviousSibling()
    {
    	PresentationObject own = findCurrentObject();
        List<PresentationObject> siblings = findOutgoing(own);
        int i = siblings.indexOf(own);
        // Relinks to the candidate just before the current parent; at the first candidate nothing
        // changes.
        if (i > 0) relinkProperty(siblings.get(i - 1));
    }

    /**
     * In horizontal layout checks for a next parent; otherwise the base behaviour applies.
     */
    @Override
	public final boolean isLocked()
    {
    	if (isHorizontalLayout()) return getLabel();
    	return super.isLocked();
    }

    /**
     * In horizontal layout checks for a previous parent; otherwise the base behaviour applies.
     */
    @Override
	public final boolean isFixed()
    {
    	if (isHorizontalLayout()) return hasBackwardNeighbour();
    	return super.isFixed();
    }

    /**
     * In horizontal layout relinks to the next parent; otherwise the base behaviour applies.
     */
    @Override
	public void onSelect()
    {
    	if (isHorizontalLayout())
    	{
        	moveToNextSibling();
        	return;
    	}
    	super.onSelect();
    }

    /**
     * In horizontal layout relinks to the previous parent; otherwise the base behaviour applies.
     */
    @Override
	public void onDeselect()
    {
    	if (isHorizontalLayout())
    	{
        	moveToPreviousSibling();
        	return;
    	}
    	super.onDeselect();
    }

	private PresentationObject findCurrentObject()
	{
        // Looks up the parent of the object this tool is built on, then discards it unless its
        // object type key equals getDiagram().
        PresentationObject own = findIncoming(presentationObject);
        if (own != null)
        {
        	String diagram = getDiagram();
    		if (!diagram.equals(own.getObject().getObjectType().getName("key"))) own = null;
    	}
        return own;
    }

    private void relinkProperty(PresentationObject siblingElement)
    {
        // copy list to avoid ConcurrentModificationException and delete old properties
        for (ObjectProperty property : new ArrayList<>(presentationObject.getObject().getProperties(getSize(), "key")))
        {
            // All existing links of the getSize() type are removed before the new link to the
            // chosen parent is created, so the new link replaces the old ones rather than adding
            // to them.
            property.deleteCascade();
        }

        // link to new parent element
    	PropertyType type = presentationObject.getObject().getObjectType().getPropertyType(getSize(), "key");
        // The property type is looked up on the object's own type with the same key used for the
        // deletion above.
        E3Property.create(presentationObject.getObject(), type, siblingElement.getObject());
    }
}
