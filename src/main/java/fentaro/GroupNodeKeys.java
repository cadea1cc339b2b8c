/*
 * Republishes the group insets key of GroupingKeys under the same name.
 */
package fentaro;

/**
 * Data provider key for the insets of group nodes.
 */
public interface GroupNodeKeys
{
	public static final Object GROUP_NODE_INSETS_KEY = GroupingKeys.GROUP_NODE_INSETS_KEY;
}
