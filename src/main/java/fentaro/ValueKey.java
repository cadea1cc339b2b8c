/*
 * Exposes the GroupingKeys group node insets key as a ValueKey constant.
 */
package fentaro;

/**
 * Keys of the values the renderers publish for the layout.
 */
public interface ValueKey
{
	public static final Object GROUP_NODE_INSETS = GroupingKeys.GROUP_NODE_INSETS_KEY;
}
