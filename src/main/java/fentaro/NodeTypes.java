/*
 * Tests integer node type codes against fixed sets of values.
 */
package fentaro;

/**
 * Checks on the node type codes the renderers publish for the BPMN and use case layouters
 * (BpmnTypes): 0 no type, 1 intermediate event (or actor), 2 gateway, 3 activity, 7 start event,
 * 8 refined activity, 9 end event.
 */
public final class NodeTypes
{
	private NodeTypes()
	{
	}

	// Events: they are straightened against the node they hang on.
	public static boolean isAlignable(final int type)
	{
		// For example, 9 (end event) is alignable but not special, so isValid(9) is true.
		return type == 1 || type == 7 || type == 9;
	}

	// The types the use case layering treats apart from the plain nodes.
	public static boolean isSpecialType(final int type)
	{
		return type == 1 || type == 7 || type == 8;
	}

	// A plain node: no type or one that is not special.
	public static boolean isValid(final int type)
	{
		// Purely the negation of isSpecialType. For example, 0, 2, 3 and 9 are valid, while 1, 7
		// and 8 are not.
		return !isSpecialType(type);
	}
}
