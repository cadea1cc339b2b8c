/*
 * Republishes GroupingKeys.GROUP_KEY under the name GROUP_PROPERTY.
 */
package fentaro;

/**
 * Data provider key marking group nodes.
 */
public interface GroupKeys
{
	public static final Object GROUP_PROPERTY = GroupingKeys.GROUP_KEY;
}
