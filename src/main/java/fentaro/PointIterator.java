/*
 * A cursor that moves both ways. The default methods are aliases: ok and hasNext both test
 * hasCurrent, and next and skip both call advance.
 */
package fentaro;

/**
 * Cursor over the points of a path.
 */
public interface PointIterator
{
	boolean hasCurrent();

	void advance();

	void retreat();

	void moveToFirst();

	void moveToLast();

	Point current();

	int size();

	Point currentPoint();

	default boolean ok()
	{
		return hasCurrent();
	}

	default boolean hasNext()
	{
		return hasCurrent();
	}

	default void next()
	{
		advance();
	}

	default void skip()
	{
		advance();
	}

	default Point point()
	{
		return currentPoint();
	}
}
