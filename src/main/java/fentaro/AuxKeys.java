/*
 * The key is a plain string, so any provider stored under an equal string is found with it.
 */
package fentaro;

/**
 * Data provider key mapping the nodes to their layout nodes.
 */
public interface AuxKeys
{
	public static final Object LAYOUT_NODE_KEY = "AuxKeys.LAYOUT_NODE_KEY";
}
