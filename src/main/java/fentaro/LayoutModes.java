package fentaro;

/**
 * Mode constants of the layout.
 */
public interface LayoutModes 
{
	/** 
	 * Port mode: no ports.
	 */
	public static final short PORT_NONE = 0;

	/**  
	 * Port mode: left.
	 */
	public static final short PORT_LEFT = 1;

	/**  
	 * Port mode: right.
	 */
	public static final short PORT_RIGHT = 2;

	/**  
	 * Port mode: top.
	 */
	public static final short PORT_TOP = 3;

	/**  
	 * Port mode: bottom.
	 */
	public static final short PORT_BOTTOM = 4;

	/**
	 * Bend mode: no bend.
	 */
	public static final short BEND_NONE = 0;

	/**  
	 * Bend mode: first variant.
	 */
	public static final short BEND_FIRST = 1;

	/**  
	 * Route mode: no rerouting.
	 */
	public static final short ROUTE_NONE = 0;

	/**  
	 * Route mode: first variant.
	 */
	public static final short ROUTE_FIRST = 1;

	/**  
	 * Route mode: second variant.
	 */
	public static final short ROUTE_SECOND = 2;

	/**  
	 * Layout mode: none.
	 */
	public static final short LAYOUT_NONE = 0;

	/**
	 * Layout mode: first variant.
	 */
	public static final short LAYOUT_FIRST = 1;

	/**
	 * Alternative mode: none.
	 */
	public static final short ALT_NONE = 0;

	/**
	 * Alternative mode: first variant.
	 */
	public static final short ALT_FIRST = 1;

	/**
	 * Alternative mode: second variant.
	 */
	public static final short ALT_SECOND = 2;

	/**
	 * Alternative mode: third variant.
	 */
	public static final short ALT_THIRD = 3;
}
