/*
 * Ordered polyline of points kept in one LinkedNodeList, built from a Vector, List or array and
 * converted back to list, vector or array. Every conversion walks the list with a cursor and
 * copies the elements into a new container. Segment index i joins point i to point i+1, and
 * segments() gives the same pairs as an iterator.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PointPath
{

	// point collection
	public LinkedNodeList points;	

	// default constructor
	public PointPath() 
	{
		points = new LinkedNodeList();
	}

	// constructor
	private PointPath(Vector pointVector) 
	{
		if (pointVector == null)
		{
			points = new LinkedNodeList();
		} 
		else
		{
			points = new LinkedNodeList();

			for (int i = 0; i < pointVector.size(); i++)
				points.add(pointVector.elementAt(i));
		}
	}
	
	// constructor
	public PointPath(List pointList) 
	{
		points = new LinkedNodeList();
		
		// A null or empty list leaves the path empty rather than failing.
		if (pointList != null && !pointList.isEmpty()) 
		{
			Iterator it = pointList.iterator();
			while (it.hasNext()) 
			{
				points.add(it.next());
			}
		}
	}	

	// contructor
	public PointPath(Point[] pointArray) {
		if (pointArray == null) 
		{
			points = new LinkedNodeList();
		}
		else
		{
			points = new LinkedNodeList(pointArray);
		}
	}

	private ListCursor cursor() {
		return points.cursor();
	}
	
	// get a point iterator (fentaro)
	public final PointIterator pointIterator()
	{
		return new PointIterator2(points.cursor());	
	}	

	public final Point firstPoint()
	{
		// Reads the list head directly, so the path must not be empty.
		return (Point) points.head.value;
	}
	
	public final Point lastPoint()
	{
		return (Point) points.tail.value;
	}	
	
	private Iterator iterator()
	{
		return points.iterator();
	}	

	// convert to vector
	private Vector toVector() {
		Vector pointVector = new Vector(points.size());
		ListCursor it = points.cursor();
		while (it.hasCurrent()) 
		{
			pointVector.addElement(it.current());
			it.advance();
		}
		return pointVector;
	}

	// convert to list
	public final List toList() 
	{
		List list = new ArrayList(points.size());
		ListCursor it = points.cursor();
		while (it.hasCurrent()) 
		{
			list.add(it.current());
			it.advance();
		}
		return list;
	}

	// transform to array
	public final Point[] toArray() {
		Point[] array = new Point[points.size()];

		int i = 0;
		ListCursor it = points.cursor();
		while (it.hasCurrent()) 
		{
			array[i++] = (Point)it.current();
			it.advance();
		}
		return array;
	}

	// reverse point path
	public final PointPath reverse() {
		List list = new ArrayList();
		// reverse the list
		ListCursor it = points.cursor();
		while (it.hasCurrent()) 
		{
			// Inserting each point at index 0 reverses the order: A,B,C becomes [A], then [B,A],
			// then [C,B,A]. The new path holds the same Point objects.
			list.add(0, it.current());
			it.advance();
		}
		return new PointPath(list);
	}

	private int size()
	{
		return points.size();
	}
	
	public final EdgeIterator segments()
	{
		return new PathSegmentIterator(pointIterator());
	}
	
	// get a path segment
	public final Line3 segmentAt(int index)
	{
		// With 3 points, indexes 0 and 1 give segments and index 2 returns null, since 2 + 1 >= 3.
		if (index + 1 >= points.size()) // get a line between two points
			return null;					
		else
		{
			Point start = (Point)points.valueAt(index);
			Point end = (Point)points.valueAt(index+1);
			if (start == null || end == null)
				return null;
			else
				return new Line3(start, end);
		}	
	}

	public final String toString()
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("YPointPath:\n");
		
		ListCursor iter = points.cursor();

		while (iter.hasCurrent()) 
		{
			Point point = (Point) iter.current();
			stringBuffer.append(point.toString() + "\n");
			iter.advance();
		}
		return stringBuffer.toString();
	}

	@SuppressWarnings("unused")
	private double length() 
	{
		if (points.size() > 1) {
			// get the first point of the path
			Point lastPoint = (Point) points.head.value;
			// get the length of the path
			double length = 0d;
			// Starts at the second node and adds the Point.distance from each point to the one
			// before it; paths with fewer than two points have length 0.
			for (ListNode2 node = points.head.next; node != null; node = node.next) 
			{
				Point point = (Point) node.value;
				length += Point.distance(lastPoint, point);
				lastPoint = point;
			}
			return length;
		} 
		else 
		{
			return 0d;
		}
	}

	/**
	 * Shared instance built with the default constructor.
	 */
	public static final PointPath EMPTY = new PointPath();
}
