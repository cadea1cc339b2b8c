/*
 * Adapts a ListCursor to PointIterator by delegating each move and casting the cursor's current
 * element to Point, so the list must hold only Point values.
 */
package fentaro;

final class PointIterator2 implements PointIterator
{
	PointIterator2(ListCursor cursor)
	{
		this.cursor = cursor;
	}

	public final boolean hasCurrent() {return cursor.hasCurrent();}
	
	public final void advance() {cursor.advance();}
	
	public final void retreat() {cursor.retreat();}
	
	public final void moveToFirst() {cursor.moveToFirst();}
	
	public final void moveToLast() {cursor.moveToLast();}
	
	public final Point current() {return (Point)cursor.current();}
	
	public final int size() {return cursor.size();}
	
	public final Point currentPoint() 
	{
		return (Point)cursor.current();
	}		
	
	ListCursor cursor;
}
