/*
 * Describes how an edge end may attach to its node and hands out shared instances for it. create
 * looks in one of two sixteen-slot pools, weak or strong, using the low four bits of the side. It
 * builds each entry once under that pool's lock, so the same side and strength always give the
 * same object. The many derived fields and predicates all read side or strong. forSource and
 * forTarget read a constraint from the graph's port data providers, and the public five-argument
 * constructor skips the pools and makes a fresh unconstrained instance that carries compaction
 * data.
 */
package fentaro;

/**
 * Port constraint of an edge end: the side of the node the edge must attach to (ANY, NORTH,
 * SOUTH, EAST or WEST) and whether the port position is fixed (strong). Instances are immutable
 * and shared: create/of return one instance per side and strength.
 *
 * The five-argument constructor makes a compaction constraint instead: a minimum distance
 * between two nodes along a direction, with a weight.
 */
public class Constraint
{
	/**
	 * Each value is a distinct bit, so any mix of sides fits in the low four bits that create uses
	 * as the pool index; ANY is 0 and has no bit set.
	 */
	public static final byte ANY = 0;
	public static final byte NORTH = 1;
	public static final byte SOUTH = 2;
	public static final byte EAST = 4;
	public static final byte WEST = 8;

	/**
	 * All the names for one end refer to the same PortConstraintKeys object, so data stored under
	 * any of them is found by forSource or forTarget.
	 */
	public static final Object SOURCE_PORT_KEY = PortConstraintKeys.sourcePortConstraintKey;
	public static final Object TARGET_PORT_KEY = PortConstraintKeys.targetPortConstraintKey;
	public static final Object SOURCE_CONSTRAINT_KEY = SOURCE_PORT_KEY;
	public static final Object TARGET_CONSTRAINT_KEY = TARGET_PORT_KEY;
	public static final Object sourcePortConstraint = SOURCE_PORT_KEY;
	public static final Object targetPortConstraint = TARGET_PORT_KEY;
	public static final Object sourceGroupId = PortConstraintKeys.sourceGroupIdKey;
	public static final Object targetGroupId = PortConstraintKeys.targetGroupIdKey;

	/**
	 * Filled lazily by create: slot i holds the instance whose side has low bits i.
	 */
	private static final Constraint[] WEAK = new Constraint[16];
	private static final Constraint[] STRONG = new Constraint[16];

	// The side; the other names are read by callers as well.
	public final int side;
	/**
	 * sides, kind, code and flags always equal side, because every constructor path assigns them
	 * from it.
	 */
	public final int sides;
	public final int kind;
	public final int code;
	public final byte flags;
	// Whether the port position is fixed.
	public final boolean fixed;
	/**
	 * strong, strict, hasPosition, active and enabled always equal fixed.
	 */
	public final boolean strong;
	public final boolean strict;
	public final boolean hasPosition;
	public final boolean active;
	public final boolean enabled;
	// Set by stages that want the constraint left out; new constraints are not ignored.
	public boolean ignored;
	public boolean mirrored;

	// compaction constraint
	public Node2 from;
	public Node2 to;
	public int length;
	public int weight;
	public Object direction;

	private Constraint(final byte side, final boolean strong)
	{
		this.side = side;
		this.sides = side;
		this.kind = side;
		this.code = side;
		this.flags = side;
		this.fixed = strong;
		this.strong = strong;
		this.strict = strong;
		this.hasPosition = strong;
		this.active = strong;
		this.enabled = strong;
	}

	public Constraint(final Node2 from, final Node2 to, final int length, final int weight, final Object direction)
	{
		// Starting from ANY and weak makes every port predicate answer as for an unconstrained
		// end; the new object is not put into a pool.
		this(ANY, false);
		this.from = from;
		this.to = to;
		this.length = length;
		this.weight = weight;
		this.direction = direction;
	}

	public static Constraint create(final byte side, final boolean strong)
	{
		// Example: create(EAST, true) picks STRONG and slot 4 & 15 = 4, and a second call with the
		// same arguments returns that same object. Because the pool is locked, two threads that
		// both miss at the same moment still end up sharing one instance.
		Constraint[] pool = strong ? STRONG : WEAK;
		int i = side & 15;
		synchronized (pool)
		{
			if (pool[i] == null)
			{
				pool[i] = new Constraint(side, strong);
			}
			return pool[i];
		}
	}

	public static Constraint create(final byte side)
	{
		// create(side), of(side) and ofFlags(side) all return the weak instance, while of(side,
		// strong) is the same as create(side, strong).
		return create(side, false);
	}

	public static Constraint of(final byte side)
	{
		return create(side, false);
	}

	public static Constraint of(final byte side, final boolean strong)
	{
		return create(side, strong);
	}

	public static Constraint ofFlags(final byte side)
	{
		return create(side, false);
	}

	// The source port constraint of the edge, from the graph's SOURCE_PORT_KEY provider; null if none.
	public static Constraint forSource(final LayoutGraph graph, final Edge edge)
	{
		return lookup(graph, SOURCE_PORT_KEY, edge);
	}

	public static Constraint forTarget(final LayoutGraph graph, final Edge edge)
	{
		return lookup(graph, TARGET_PORT_KEY, edge);
	}

	public static Constraint sourceConstraint(final LayoutGraph graph, final Edge edge)
	{
		return forSource(graph, edge);
	}

	public static Constraint targetConstraint(final LayoutGraph graph, final Edge edge)
	{
		return forTarget(graph, edge);
	}

	public static Constraint getConstraint(final LayoutGraph graph, final Edge edge)
	{
		return forSource(graph, edge);
	}

	public static boolean isSourceFixed(final LayoutGraph graph, final Edge edge)
	{
		// False when the graph has no provider for the key, when the stored value is not a
		// Constraint, or when the constraint is weak.
		Constraint c = forSource(graph, edge);
		return c != null && c.strong;
	}

	public static boolean isTargetFixed(final LayoutGraph graph, final Edge edge)
	{
		Constraint c = forTarget(graph, edge);
		return c != null && c.strong;
	}

	private static Constraint lookup(final LayoutGraph graph, final Object key, final Edge edge)
	{
		// Returns null when no provider is registered under key. Any value that is not a
		// Constraint, null included, also gives null, so callers never get a ClassCastException.
		PropertyReader reader = graph.getDataProvider(key);
		if (reader == null)
		{
			return null;
		}
		Object value = reader.getValue(edge);
		return value instanceof Constraint ? (Constraint) value : null;
	}

	// no side given: the edge may attach anywhere
	public final boolean isNone()
	{
		// isNone through isDisabled all make the same test: the side is ANY, whatever the
		// strength.
		return side == ANY;
	}

	public final boolean isEmpty()
	{
		return side == ANY;
	}

	public final boolean isUnset()
	{
		return side == ANY;
	}

	public final boolean isUndefined()
	{
		return side == ANY;
	}

	public final boolean isFree()
	{
		return side == ANY;
	}

	public final boolean isOpen()
	{
		return side == ANY;
	}

	public final boolean isDisabled()
	{
		return side == ANY;
	}

	// any side allowed
	public final boolean isAllowed()
	{
		// Example: create(NORTH, false) is neither allowed nor denied, since its side is set but
		// it is weak; create(ANY, true) is also neither.
		return side == ANY && !strong;
	}

	// a fixed port on a given side
	public final boolean isDenied()
	{
		return side != ANY && strong;
	}

	public final boolean isBlocked()
	{
		return isDenied();
	}

	public final boolean isNorth()
	{
		// The side tests compare for equality, so a combined value such as NORTH | EAST, which is
		// 5, matches none of them.
		return side == NORTH;
	}

	public final boolean isTop()
	{
		return side == NORTH;
	}

	public final boolean isUpper()
	{
		return side == NORTH;
	}

	public final boolean isSouth()
	{
		return side == SOUTH;
	}

	public final boolean isBottom()
	{
		return side == SOUTH;
	}

	public final boolean isLower()
	{
		return side == SOUTH;
	}

	public final boolean isAtSouth()
	{
		return side == SOUTH;
	}

	public final boolean isAtNorth()
	{
		return side == NORTH;
	}

	public final boolean isEast()
	{
		return side == EAST;
	}

	public final boolean isRight()
	{
		return side == EAST;
	}

	public final boolean isTrailing()
	{
		return side == EAST;
	}

	public final boolean isIncreasing()
	{
		return side == EAST;
	}

	public final boolean isPositive()
	{
		return side == EAST;
	}

	public final boolean isWest()
	{
		return side == WEST;
	}

	public final boolean isLeft()
	{
		return side == WEST;
	}

	public final boolean isLeading()
	{
		return side == WEST;
	}

	public final boolean isDecreasing()
	{
		return side == WEST;
	}

	public final boolean isNegative()
	{
		return side == WEST;
	}

	// the side a source end takes without constraint in a top-to-bottom layout
	public final boolean isSourceMiddle()
	{
		// Same test as isSouth, just as isTargetMiddle is the same test as isNorth.
		return side == SOUTH;
	}

	// the side a target end takes without constraint in a top-to-bottom layout
	public final boolean isTargetMiddle()
	{
		return side == NORTH;
	}

	public String toString()
	{
		// Example: create(EAST, true) prints as Constraint[side=4, strong], and the weak instance
		// as Constraint[side=4].
		return "Constraint[side=" + side + (strong ? ", strong]" : "]");
	}
}
