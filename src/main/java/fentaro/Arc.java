/*
 * Arc holds two sets of fields. One set is the ends (first, second) and the data of a link in the
 * planarity structures. The other is the box, placement byte, model and parameter of an edge label
 * or port. The many accessor names with the same result all read the same few fields: the box
 * getters go through getLabelBox, and the placement and model getters go through
 * getPreferredPlacement and getStrategy. Subclasses can change what all the names return by
 * overriding just those base getters.
 */
package fentaro;

/**
 * An arc of the layout library, in two roles.
 *
 * As a link of the planarity structures it joins two elements (vertices or edges of the
 * embedding tree); subclasses give its depth and kind (terminal, internal).
 *
 * As a label or port of an edge of a layout graph (LayoutGraph.getEdgePorts) it has an oriented
 * box, a preferred placement (bits 0x07 side, 0x38 position along the edge), a model parameter
 * and free user data.
 */
public abstract class Arc implements Placeable
{
	// planarity role
	Object first;
	Object second;
	public Object owner;
	public boolean contained;
	public int sign;
	/**
	 * isShortcut and shortcutEdge read this collection; an arc whose collection holds exactly two
	 * entries counts as a shortcut.
	 */
	public java.util.Collection edges;

	// label role
	public LabelShape box;
	public Object userData;
	public Object modelParameter;
	public LabelPlacementStrategy model;
	public byte placement;

	protected Arc()
	{
	}

	// A link between the two elements.
	protected Arc(final Object first, final Object second)
	{
		this.first = first;
		this.second = second;
	}

	// Depth and kind of a planarity arc, given by its subclass; a label or port arc has depth 0
	// and is neither terminal nor internal.
	int getDepth()
	{
		return 0;
	}

	boolean isTerminal()
	{
		return false;
	}

	boolean isInternal()
	{
		return false;
	}

	// The element at the other end than x.
	public Object getOpposite(final Object x)
	{
		// The comparison is by identity, and any x that is not first gives first back, even when x
		// is neither end.
		return x == first ? second : first;
	}

	// The element of the planarity structures at the other end than x.
	final ListEdge getOpposite(final ListEdge x)
	{
		// Same identity rule as the Object version; the cast fails with ClassCastException when
		// the chosen end is not a ListEdge.
		return (ListEdge) (x == first ? second : first);
	}

	// The element the arc leads to.
	final ListEdge target()
	{
		return (ListEdge) second;
	}

	public Object getSource()
	{
		return first;
	}

	public Object getTarget()
	{
		return second;
	}

	public LabelShape getLabelBox()
	{
		return box;
	}

	public void setLabelBox(final LabelShape box)
	{
		this.box = box;
	}

	public final LabelShape getLabelShape()
	{
		return getLabelBox();
	}

	public final LabelShape shape()
	{
		return getLabelBox();
	}

	public final LabelShape getShape()
	{
		return getLabelBox();
	}

	public final LabelShape getLayout()
	{
		return getLabelBox();
	}

	public final Size size()
	{
		// This and the position getters below need a box to have been set; with a null box they
		// throw NullPointerException.
		return getLabelBox().getSize();
	}

	public final Point getCenter()
	{
		return getLabelBox().getCenter();
	}

	public final double getX()
	{
		return getLabelBox().getBounds().originX;
	}

	public final double getY()
	{
		return getLabelBox().getBounds().originY;
	}

	// Clockwise angle of the box's up vector against upright, in radians.
	public final double getAngle()
	{
		// An upright up vector (dirX 0, dirY -1) gives atan2(0, 1) = 0. An up vector of (1, 0)
		// gives atan2(1, 0) = π/2, a quarter turn clockwise.
		return Math.atan2(getLabelBox().dirX, -getLabelBox().dirY);
	}

	public Object getUserData()
	{
		return userData;
	}

	public void setUserData(final Object data)
	{
		this.userData = data;
	}

	public final Object value()
	{
		return getUserData();
	}

	// The model of an edge label: where along the edge it may stand.
	public LabelPlacementStrategy getStrategy()
	{
		return model;
	}

	public final LabelPlacementStrategy getModel()
	{
		return getStrategy();
	}

	public final LabelPlacementStrategy strategy()
	{
		return getStrategy();
	}

	public Object getModelParameter()
	{
		return modelParameter;
	}

	public void setModelParameter(final Object parameter)
	{
		this.modelParameter = parameter;
	}

	public byte getPreferredPlacement()
	{
		return placement;
	}

	public final byte flags()
	{
		return getPreferredPlacement();
	}

	public final byte getPlacement()
	{
		return getPreferredPlacement();
	}

	// side bits of the preferred placement
	public final int getSide()
	{
		// Only the low three bits count. For example, a placement of 0x2B gives side 3, and the
		// position bits 0x28 are dropped.
		return getPreferredPlacement() & 7;
	}

	public final Object getOwner()
	{
		return owner;
	}

	// The element the arc belongs to: its first end.
	public final Object getNode()
	{
		return first;
	}

	// An arc between exactly two edges can be bridged: its two edges become one.
	final boolean isShortcut()
	{
		// A null collection means the arc is not a shortcut, so shortcutEdge must only be called
		// after this returns true.
		return edges != null && edges.size() == 2;
	}

	final boolean hasShortcutEdge()
	{
		return isShortcut();
	}

	// The other edge of a shortcut arc than e.
	@SuppressWarnings("unchecked")
	final <T> T shortcutEdge(final T e)
	{
		// Entries are compared to e by identity. If every entry is e, or e is not in the
		// collection, the result is null or the first entry respectively.
		for (final Object o : edges)
		{
			if (o != e)
			{
				return (T) o;
			}
		}
		return null;
	}
}
