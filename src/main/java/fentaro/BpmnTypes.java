/*
 * Lookup helpers for the two node type codes the layout checks by name, activity and pool or lane;
 * every other code from the list is matched by no helper here.
 */
package fentaro;

/**
 * BPMN node types as the renderers publish them under BpmnLayouter.NODE_TYPE_KEY: 1 intermediate
 * event, 2 gateway, 3 activity, 7 start event, 9 end event, 10 annotation, 11 data object or
 * store, 12 pool or lane, 13 group, 15 message.
 */
public final class BpmnTypes
{
	public static final int ACTIVITY = 3;
	public static final int LANE = 12;

	private BpmnTypes()
	{
	}

	public static boolean isActivity(final int type)
	{
		return type == ACTIVITY;
	}

	public static boolean isLane(final int type)
	{
		return type == LANE;
	}
}
