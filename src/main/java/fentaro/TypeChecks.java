/*
 * Static test for whether a node type code is set, where 0 means unset.
 */
package fentaro;

/**
 * Checks on the node type codes the renderers publish (BpmnTypes); 0 means no type.
 */
public final class TypeChecks
{
	private TypeChecks()
	{
	}

	public static boolean isDefined(final int type)
	{
		return type != 0;
	}
}
