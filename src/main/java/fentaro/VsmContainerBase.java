/*
 * Lets an object step past its neighbour in a sorted sibling list by swapping stored vertical or
 * horizontal indices, and reports whether such a step is possible. The vertical flag, set in
 * initialize, decides which pair of checks can return true: isLocked and isFixed use the vertical
 * index order, while isMovable and isEditable use the horizontal one. The swap actions onSelect,
 * onDeselect, onRemove and onAttach run in either orientation. sortByPosition assigns the indices
 * from geometry in the first place. Siblings come from getSiblingObjects, which here returns an
 * empty list, so every check is false and every swap does nothing.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationType;
import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base renderer for objects that are ordered among their siblings, vertically or horizontally
 * depending on the layout orientation of the presentation.
 */
public class VsmContainerBase extends ConnectorRenderer2
{
    public boolean vertical;

    public VsmContainerBase(Node2 node, PresentationObject object)
    {
    	super(node, object);
    }

    @Override
	public void initialize()
    {
    	super.initialize();
        // The flag is true when there is no presentation object or the presentation's orientation
        // is LAYOUT_ORIENTATION_LEFT_RIGHT. initialize must run before the checks below read it.
        if (presentationObject == null) vertical = true; else vertical = presentationObject.getPresentation().isLayoutOrientation(PresentationType.LAYOUT_ORIENTATION_LEFT_RIGHT);
    }

    /**
     * For the bounds kind the bounds are enlarged by 10 on each side; otherwise the shape is tested.
     */
    @Override
	public final boolean hitTest(FloatRect pointer, int kind)
    {
    	if (kind == LayoutKind.BOUNDS)
    	{
    		// Example: bounds (0,0,50,20) become (-10,-10,60,30), so a pointer at x = 55 still
    		// hits.
    		FloatRect p = getBounds();
    		p.inset(-10, -10);
            return FloatRect.intersects(p, pointer);
    	}
        return ShapeUtils.intersects(pointer, getShape(), true);
    }

    /** Returns the list of siblings.  */
    public List<PresentationObject> getSiblingObjects()
    {
    	// Each call returns a fresh empty list, for which indexOf gives -1 and all checks and
    	// swaps below fall through.
    	return new ArrayList<>();
    }

    /**
     * In vertical layout checks whether a next sibling exists.
     */
    @Override
	public final boolean isLocked()
    {

        if (!vertical) return false;
    	List<PresentationObject> siblings;
        // A null or empty sorted list means there is no neighbour; otherwise this object's
        // position decides.
        if ((siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(2), false)) == null || siblings.size() == 0)
        {
            return false;
        }
        else
        {
            int i = siblings.indexOf(presentationObject);
            // An object missing from a nonempty list gets -1, which is below size - 1, so true is
            // returned.
            if (i < siblings.size() - 1) return true; else return false;
        }
    }

    /**
     * In vertical layout checks whether a previous sibling exists.
     */
    @Override
	public final boolean isFixed()
    {
        if (!vertical) return false;
    	List<PresentationObject> siblings;
        if ((siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(2), false)) == null || siblings.size() == 0)
        {
            return false;
        }
        else
        {
            int i = siblings.indexOf(presentationObject);
            // Only positions after the first have a previous sibling; -1 for a missing object
            // gives false.
            if (i > 0) return true; else return false;
        }
    }

    /**
     * Swaps the vertical index with the next sibling.
     */
    @Override
	public void onSelect()
    {
		// The sort here passes true, while the checks pass false.
		List<PresentationObject> siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(2), true);
		int i = siblings.indexOf(presentationObject);
		if (i < siblings.size() - 1)
		{
			// Indices are set from list positions. Example: with [A, B, C] and this object B at 1,
			// B gets 2 and C gets 1, while A keeps its stored index.
			siblings.get(i).setVerticalIndex(i + 1);
			siblings.get(i + 1).setVerticalIndex(i);
		}
    }

    /**
     * Swaps the vertical index with the previous sibling.
     */
    @Override
	public void onDeselect()
    {
		List<PresentationObject> siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(2), true);
		int i = siblings.indexOf(presentationObject);
		if (i > 0)
		{
			// Mirror of onSelect: with B at 1, B gets 0 and A gets 1.
			siblings.get(i).setVerticalIndex(i - 1);
			siblings.get(i - 1).setVerticalIndex(i);
		}
    }

    /**
     * In horizontal layout checks whether a next sibling exists.
     */
    @Override
	public final boolean isMovable()
    {
        // The horizontal checks apply only when the flag is false.
        if (vertical) return false;
    	List<PresentationObject> siblings;
        if ((siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(1), false)) == null || siblings.size() == 0)
        {
            return false;
        }
        else
        {
            int i = siblings.indexOf(presentationObject);
            if (i < siblings.size() - 1) return true; else return false;
        }
    }

    /**
     * In horizontal layout checks whether a previous sibling exists.
     */
    @Override
	public final boolean isEditable()
    {
        if (vertical) return false;
    	List<PresentationObject> siblings;
        if ((siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(1), false)) == null || siblings.size() == 0)
        {
            return false;
        }
        else
        {
            int i = siblings.indexOf(presentationObject);
            if (i > 0) return true; else return false;
        }
    }

    /**
     * Swaps the horizontal index with the next sibling.
     */
    @Override
	public void onRemove()
    {
		List<PresentationObject> siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(1), true);
		int i = siblings.indexOf(presentationObject);
		if (i < siblings.size() - 1)
		{
			// Same swap as onSelect, applied to the horizontal index.
			siblings.get(i).setHorizontalIndex(i + 1);
			siblings.get(i + 1).setHorizontalIndex(i);
		}
    }

    /**
     * Swaps the horizontal index with the previous sibling.
     */
    @Override
	public void onAttach()
    {
		List<PresentationObject> siblings = Presentation.sort(getSiblingObjects(), Integer.valueOf(1), true);
		int i = siblings.indexOf(presentationObject);
		if (i > 0)
		{
			// Same swap as onDeselect, applied to the horizontal index.
			siblings.get(i).setHorizontalIndex(i - 1);
			siblings.get(i - 1).setHorizontalIndex(i);
		}
    }

    private boolean isVertical()
    {
    	return vertical;
    }

    @Override
	public boolean isDraggable() {
    	return false;
    }

    @Override
	public boolean isConnectable()
    {
    	return false;
    }

    /**
     * Sorts the objects by the center of their first two points and stores the resulting index;
     * horizontally unless the orientation is null, 0 or 2.
     */
    public static void sortByPosition(List<PresentationObject> objects, Integer layoutOrientation)
    {
        // Null, 0 and 2 select the vertical branch; every other value sorts horizontally.
        if (layoutOrientation != null && 2 != layoutOrientation.intValue() && 0 != layoutOrientation.intValue())
        {
        	objects.sort((o1, o2) -> {
                List<MutablePoint> pts1, pts2;
                // Objects with null points or fewer than two points compare equal to anything, so
                // this comparison never orders them.
                if ((pts1 = o1.getPoints()) == null || (pts2 = o2.getPoints()) == null || pts1.size() < 2 || pts2.size() < 2)
                {
                    return 0;
                }
                else
                {
                    MutablePoint p_1 = pts1.get(0), p_2 = pts1.get(1), p_3 = pts2.get(0), p_4 = pts2.get(1);
                    // Example: points (0,0),(10,0) have center x 5 and (20,0),(30,0) have center
                    // 25, so the first sorts before the second and gets horizontal index 0.
                    if ((p_1.x + p_2.x) / 2.0f > (p_3.x + p_4.x) / 2.0f) return 1;
                    else
                    {
                        if ((p_1.x + p_2.x) / 2.0f < (p_3.x + p_4.x) / 2.0f) return -1; else return 0;
                    }
                }
        	});
            // Every object's index is rewritten to its sorted position, starting at 0.
            for (int i = 0; i < objects.size(); i++) objects.get(i).setHorizontalIndex(i);
        } else {
        	objects.sort((o1, o2) -> {
                List<MutablePoint> pts1, pts2;
                if ((pts1 = o1.getPoints()) == null || (pts2 = o2.getPoints()) == null || pts1.size() < 2 || pts2.size() < 2)
                {
                    return 0;
                }
                else
                {
                    MutablePoint p_1 = pts1.get(0), p_2 = pts1.get(1), p_3 = pts2.get(0), p_4 = pts2.get(1);
                    // Same rule, applied to the y centers of the first two points.
                    if ((p_1.y + p_2.y) / 2.0f > (p_3.y + p_4.y) / 2.0f) return 1;
                    else
                    {
                        if ((p_1.y + p_2.y) / 2.0f < (p_3.y + p_4.y) / 2.0f) return -1; else return 0;
                    }
                }
        	});
            // Here the vertical index is written instead of the horizontal one.
            for (int i = 0; i < objects.size(); i++) objects.get(i).setVerticalIndex(i);
        }
    }
}
