/*
 * Re-exports the grouping node id key as nodeIdKey, so both names refer to the same object.
 */
package fentaro;

/**
 * Data provider key of the node ids.
 */
public interface NodeIdKeys
{
	public static final Object nodeIdKey = GroupingKeys.NODE_ID_KEY;
}
