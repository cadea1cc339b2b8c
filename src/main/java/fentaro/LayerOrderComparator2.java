/*
 * Orders vertices by the PortSide stored for each in a property map, unwrapping PortHolder values.
 * Vertices are ranked first with the owner's sideRank, and equal ranks fall back to
 * RectComparator.compareRects, using that rank as the side key.
 */
package fentaro;

final class LayerOrderComparator2 extends RectComparator {		
	private PortSide lookupRectangle(Node2 vertex) {
		PortSide rect;
		// A value that is neither a PortHolder nor a PortSide fails the cast below.
		Object obj = keyMap.getValue(vertex);
		if (obj instanceof PortHolder)
			rect = ((PortHolder)obj).getPort();
		else
			rect = (PortSide)obj;
		
		return rect;
	}
	
	public final int compare(Object o1, Object o2) {			
		PortSide rect1 = lookupRectangle((Node2)o1);
		PortSide rect2 = lookupRectangle((Node2)o2);
		if (rect1==rect2) {
			return 0;
		} else {
			// Both sides get the same rank arguments, so different ranks order the vertices by
			// ascending rank.
			int a = owner2.sideRank(2, 1, 4, 8, 2, rect1);
			int b = owner2.sideRank(2, 1, 4, 8, 2, rect2);
			int comparison;
			if (a!=b) {
				comparison = Comparisons.compareInts(a, b);
			} else {
				comparison = compareRects(rect1, rect2, a);
			}
			return comparison;
		}
	}

	LayerOrderComparator2(AbstractLayouter2 graphCrusher, PropertyReader keyMap) {
		super(graphCrusher, 0);
		this.owner2 = graphCrusher;
		this.keyMap = keyMap;
	}

	private final PropertyReader keyMap;
	
	final AbstractLayouter2 owner2;
}
