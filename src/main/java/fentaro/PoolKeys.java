package fentaro;

/**
 * Data provider key mapping the nodes of a BPMN diagram to the node of their pool.
 */
public interface PoolKeys
{
	public static final Object poolNodeKey = "PoolKeys.poolNodeKey";
}
