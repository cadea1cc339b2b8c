/*
 * Gives an axis-parallel bounding box for any shape through one method.
 */
package fentaro;

/**
 * A shape that can give its axis-parallel bounds.
 */
public interface Shape2
{
	Bounds3 getBounds();
}
