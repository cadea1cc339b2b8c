/*
 * Grid that records a node in every cell its bounding rectangle touches, growing the grid to cover
 * the whole rectangle. Removal walks the same cell range, so it must be given the bounds used when
 * the node was added.
 */
package fentaro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NodeCellGrid
		extends CellGrid {
	private NodeCellGrid(double cellWidth, double cellHeight) {
		super(cellWidth, cellHeight);
	}

	@Override
	public final void addNode(Node2 node, Bounds4 bounds) {
		List allCells = getOverlappingCells(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		Iterator allCellIter = allCells.iterator();
		while (allCellIter.hasNext()) {
			SpatialCell cell = (SpatialCell) allCellIter.next();
			cell.addNode(node);
		}
	}

	@Override
	public final void removeNode(Node2 node, Bounds4 bounds) {
		List allCells = getOverlappingCells(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		Iterator allCellIter = allCells.iterator();
		while (allCellIter.hasNext()) {
			SpatialCell cell = (SpatialCell) allCellIter.next();
			cell.removeNode(node);
		}
	}

	private List getOverlappingCells(double x, double y, double width, double height) {
		int startColumn = toColumn(x);
		int startRow = toRow(y);
		// Ranges are inclusive: with 20-wide cells and origin 0, x 5 and width 30 span columns 0
		// and 1, and a right edge exactly at 20 also pulls in column 1.
		int endColumn = toColumn(x + width);
		int endRow = toRow(y + height);
		List cells = new ArrayList();
		for (int row = startRow; row <= endRow; row++) {
			for (int column = startColumn; column <= endColumn; column++) {
				cells.add(getCellAt(column, row));
			}
		}
		return cells;
	}
}
