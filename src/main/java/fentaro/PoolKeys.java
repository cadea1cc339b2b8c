/*
 * Reuses the node id pool key of EdgeEndpointAligner, so both names reach the same data provider.
 */
package fentaro;

/**
 * Data provider key mapping the nodes of a BPMN diagram to the node of their pool: the node id pool
 * that BpmnLayouterBase registers and the BPMN layouter reads.
 */
public interface PoolKeys
{
	public static final Object poolNodeKey = EdgeEndpointAligner.nodeIdPoolKey;
}
