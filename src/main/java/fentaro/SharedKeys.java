/*
 * Holds one string constant used as a data provider key.
 */
package fentaro;

/**
 * Data provider key mapping the nodes of a copied graph to the original nodes.
 */
public interface SharedKeys
{
	public static final Object ORIGINAL_NODE_KEY = "SharedKeys.ORIGINAL_NODE_KEY";
}
