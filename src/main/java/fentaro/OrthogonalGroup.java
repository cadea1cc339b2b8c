package fentaro;

/**
 * Class that is put in edge maps of a <code>LayoutGraph</code> to specify group information for the edges.
 * This is just a simple container class.
 */
public final class OrthogonalGroup
{
	/**
	 * Standard identifier for the data of the source groups.
	 */
	public static final Object SOURCE_GROUP_KEY = "yext.layout.orthogonal.mixed.Group.SOURCE_GROUP_KEY";

	/**
	 * Standard identifier for the data of the target groups.
	 */
	public static final Object TARGET_GROUP_KEY = "yext.layout.orthogonal.mixed.Group.TARGET_GROUP_KEY";

	/**
	 * Internal use: Representative for "true".
	 */
	public static final boolean FLAG_SET = true;

	/**
	 * Internal use: Representative for "false".
	 */
	public static final boolean FLAG_CLEAR = false;

	/**
	 * State: none.
	 */
	public static final short STATE_NONE = 0;

	/**
	 * State: free.
	 */
	public static final short STATE_FREE = 1;

	/**
	 * The default level of this edge group.
	 */
	public static final short LEVEL_DEFAULT = 1;

	/**
	 * The high level of this edge group.
	 */
	public static final short LEVEL_HIGH = 2;


	/** 
	 * Side: first.
	 */
	public static final short SIDE_FIRST = 1;

	/** 
	 * Side: second.
	 */
	public static final short SIDE_SECOND = 2;

	/**
	 * Mode for no group orientation yet.
	 */
	public static final short ORIENT_NONE = 0;

	/**
	 * Mode for the first variant of the group orientation.
	 */
	public static final short ORIENT_FIRST = 1;


	/**
	 * The side of the group.
	 */
	public short side;

	/**
	 * The state of the group; 2 means fixed.
	 */
	public short state;


	/**
	 * The drawing level of the group.
	 */
	private short level;

	/**
	 * The orientation of the group.
	 */
	public short orientation;

	/**
	 * Flag of the group.
	 */
	public boolean flagged;


	/**
	 * Used constructor.
	 */
	public OrthogonalGroup(short side, short orientation, short state, boolean flagged)
	{
		// Values are stored as given, without any range check.
		this.side = side;
		this.orientation = orientation;
		this.state = state;
		this.flagged = flagged;
		// Every group starts at LEVEL_DEFAULT, and no shown code changes the level.
		this.level = LEVEL_DEFAULT;
	}

	private short getSide()
	{
		return side;
	}

	private short getOrientation()
	{
		return orientation;
	}

	private short getState()
	{
		return state;
	}

	private boolean isFlagged()
	{
		return flagged;
	}

	private short getLevel()
	{
		return level;
	}
	
	/** 
	* Checks whether the orientation differs from 2.
     */
	private boolean hasOrientation()
	{
		// Also true for ORIENT_NONE and ORIENT_FIRST; only the value 2 counts as no orientation,
		// and it has no named constant.
		return orientation != 2;
	}

	/**
	 * Checks whether this group uses the first side.
	 */
	private boolean isSideOne()
	{
		return side == SIDE_FIRST;
	}

	/**
	 * Checks whether the state of this group is 2.
	 */
	public final boolean isFixed()
	{
		// Fixed is state 2, which has no named constant; STATE_NONE and STATE_FREE are both not
		// fixed. doLayout gives edges at a fixed group cost 0 and direction 1.
		return state == 2;
	}
}
