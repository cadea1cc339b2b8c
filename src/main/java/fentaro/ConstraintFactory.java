/*
 * Holds only the string key under which graph data for layout constraints is registered and looked
 * up.
 */
package fentaro;

/**
 * Data provider key of the layout constraints.
 */
public interface ConstraintFactory
{
	public static final Object CONSTRAINT_KEY = "ConstraintFactory.CONSTRAINT_KEY";
}
