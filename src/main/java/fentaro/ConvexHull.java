package fentaro;

import java.util.Collection;
import java.util.Iterator;

public final class ConvexHull
{	
	// returns a convex polygon with point values that represents
	// the minimum convex polygon enclosing the input point values
	static LinkedNodeList convexHull(final ValueFactory factory, final Collection inPoints)
	{
		LinkedNodeList pointList = new LinkedNodeList(inPoints);
		LinkedNodeList resultList = new LinkedNodeList();

		// sort points in reverse order of the factory's comparator
		pointList.sort(new ReverseComparator(factory.pointComparator()));

		// stop condition, the list is empty
		if (pointList.isEmpty()) 
		{
			// No input points give an empty hull.
			return resultList;
		}

		// add the bound point
		Object firstValue = pointList.pollFirst();
		Object previousValue = firstValue;
		resultList.addLast(previousValue);	

		// skip points which repeat the bound point(degenerate)
		while ((!pointList.isEmpty()) && (firstValue.equals(pointList.head.value)))
		{
			pointList.pollFirst();
		}

		// stop condition, the list is empty
		if (pointList.isEmpty())
		{
			// If all points were equal, the hull is that single point.
			return resultList;
		}
	
		// add the second point
		previousValue = pointList.pollFirst();

		// liftOffNode marks the hull node that was added last.
		ListNode2 liftOffNode = resultList.addLast(previousValue);

		// slide through the set of input points
		ListCursor points = pointList.cursor();
		while (points.hasCurrent())
		{
			Object nextValue = points.current();
			
			// skip repeated points
			if (nextValue.equals(previousValue)) 
			{
				points.advance();
				continue;
			}

			previousValue = nextValue;

			// bound the two-point case
			if (resultList.size() == 2 &&
				factory.isOnSegment(resultList.head.value, resultList.tail.value, nextValue))
			{		
				liftOffNode.value = nextValue;
				points.advance();
				continue;
			}

			// extend the active path to the final point			
			ListNode2 landingNode = liftOffNode;
			ListNode2 prevNode = 
				resultList.previousNode(landingNode);
			// Steps back with previousNode until isBetween holds for the new point.
			while (!factory.isBetween(prevNode.value, landingNode.value, nextValue))
			{
				landingNode = prevNode;
				prevNode = resultList.previousNode(landingNode);
			}

			// left and right hull walls must be colinear
			ListNode2 intermediateNode = 
				resultList.nextNode(liftOffNode);
			// Steps on with newNode until the new point is collinear with the wall.
			while (!factory.isCollinear(intermediateNode.value, liftOffNode.value, nextValue))
			{
				liftOffNode = intermediateNode;
				intermediateNode = resultList.nextNode(liftOffNode);
			}

			// drop the nodes between the two walls
			while (liftOffNode != resultList.nextNode(landingNode))
			{
				resultList.removeNode(resultList.nextNode(landingNode));
			}

			// The inserted node becomes liftOffNode for the next point.
			liftOffNode = resultList.insertNode(nextValue, landingNode);

			points.advance();
		}
		return resultList;
	}


	private static boolean isValidHull(final ValueFactory factory, final Collection originalPoints, final Collection hull)
	{
		// sanity check
		if (hull.size() < 3) return true;
		
		Object[] pool = hull.toArray();
		Object previousPoint = pool[pool.length - 1];
		
		for (int i = 0; i < hull.size(); i++)
		{
			Object nextPoint = pool[i];
			
			// no point should lie on segment
			Iterator origin = originalPoints.iterator();
			while (origin.hasNext())
			{
				Object pointValue = origin.next();
				if (factory.isCollinear(previousPoint, nextPoint, pointValue))
				{
					return false;
				}
			}
			
			previousPoint = nextPoint;
		}
		return true;
	}
}
