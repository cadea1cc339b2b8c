/*
 * Data-provider keys for group structure: node ids, parent ids, the group flag, insets, minimum
 * bounds, and group ids reused from PortConstraintKeys.
 */
package fentaro;

public interface GroupingKeys
{
    public static final Object NODE_ID_KEY = "y.layout.grouping.GroupingKeys.NODE_ID_DPKEY";
    public static final Object PARENT_NODE_ID_KEY = "y.layout.grouping.GroupingKeys.PARENT_NODE_ID_DPKEY";
    public static final Object GROUP_KEY = "y.layout.grouping.GroupingKeys.GROUP_DPKEY";
    /**
     * Alias holding the same key object as GROUP_KEY.
     */
    public static final Object GROUP_DPKEY = GROUP_KEY;
    public static final Object sourceGroupIdKey = PortConstraintKeys.sourceGroupIdKey;
    public static final Object targetGroupIdKey = PortConstraintKeys.targetGroupIdKey;
    public static final Object GROUP_NODE_INSETS_KEY = "y.layout.grouping.GroupingKeys.GROUP_NODE_INSETS_DPKEY.";
    public static final Object MINIMUM_BOUNDS_KEY = "y.layout.grouping.GroupingKeys.MINIMUM_BOUNDS_DPKEY";
}
