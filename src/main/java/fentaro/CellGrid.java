/*
 * Maintains a growable rectangular array of equally sized cells, rows first, indexed relative to
 * an origin at the minimum corner of the top-left cell. The first lookup creates one cell centered
 * on the point; later lookups map a point to a column and row and extend the array left, up, right
 * or down until that index exists, re-deriving the origin whenever cells are prepended. Subclasses
 * decide which cells a node enters and what cell type is created; the neighbor and distant-cell
 * queries only read the array and never grow it.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

public abstract class
		CellGrid {
	protected double minX;
	protected double minY;
	/**
	 * Every row has the same length, so cells[0].length is the column count once any cell exists.
	 */
	protected SpatialCell[][] cells = new SpatialCell[0][0];
	private int cellCount;
	protected double cellWidth;
	protected double cellHeight;

	protected CellGrid(double cellWidth, double cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	/**
	 * Back to the empty state, so the next getCell starts a fresh grid centered on its point.
	 */
	public final void clear() {
		minX = 0;
		minY = 0;
		cells = new SpatialCell[0][0];
		cellCount = 0;
	}

	public final SpatialCell getCell(double x, double y) {
		// The first cell is centered on the requested point rather than snapped to a lattice, so
		// this point fixes the origin for all later cells.
		if (cells.length == 0) {
			cells = new SpatialCell[1][1];
			cells[0][0] = createCell(x, y);
			// The count must be set before the origin, because updateOrigin does nothing while the
			// count is zero.
			updateCellCount();
			updateOrigin();
			return cells[0][0];
		}
		// With 20 by 20 cells and a first point at (10, 10) the origin is (0, 0); then (-5, 35)
		// maps to column -1 and row 1, which getCellAt turns into a new left column centered at x
		// -10 and a new row centered at y 30.
		return getCellAt(toColumn(x), toRow(y));
	}

	/**
	 * Appends rows up to lastRow, reusing each existing column's center x and centering row r at r
	 * heights past minY plus half a height.
	 */
	private void extendDown(int lastRow) {
		int columnCount = cells[0].length;
		SpatialCell[][] newCells = new SpatialCell[lastRow + 1][columnCount];
		System.arraycopy(cells, 0, newCells, 0, cells.length);
		for (int row = cells.length; row < newCells.length; row++) {
			double y = row * cellHeight + minY + cellHeight / 2;
			SpatialCell[] newRow = newCells[row];
			for (int column = 0; column < columnCount; column++) {
				newRow[column] = createCell(cells[0][column].getX(), y);
			}
		}
		cells = newCells;
		updateCellCount();
	}

	/**
	 * firstRow is negative: old rows shift down by -firstRow, new rows are filled from row -1
	 * upward, and the origin then moves to the new top row.
	 */
	private void extendUp(int firstRow) {
		int oldRowCount = cells.length;
		int newRowCount = oldRowCount - firstRow;
		int columnCount = cells[0].length;
		SpatialCell[][] newCells = new SpatialCell[newRowCount][columnCount];
		System.arraycopy(
				cells, 0, newCells, newRowCount - oldRowCount, cells.length);
		for (int row = -1; row >= firstRow; row--) {
			SpatialCell[] newRow = newCells[row - firstRow];
			double y = row * cellHeight + minY + cellHeight / 2;
			for (int column = 0; column < columnCount; column++) {
				newRow[column] = createCell(cells[0][column].getX(), y);
			}
		}
		cells = newCells;
		updateOrigin();
		updateCellCount();
	}

	private void extendRight(int lastColumn) {
		int rowCount = cells.length;
		SpatialCell[][] newCells = new SpatialCell[rowCount][lastColumn + 1];
		for (int row = 0; row < rowCount; row++) {
			SpatialCell[] oldRow = cells[row];
			SpatialCell[] newRow = newCells[row];
			System.arraycopy(oldRow, 0, newRow, 0, oldRow.length);
			double y = oldRow[0].getY();
			for (int column = oldRow.length; column < newRow.length; column++) {
				newRow[column] = createCell(column * cellWidth + minX + cellWidth / 2, y);
			}
		}
		cells = newCells;
		updateCellCount();
	}

	private void extendLeft(int firstColumn) {
		int oldColumnCount = cells[0].length;
		int rowCount = cells.length;
		int newColumnCount = oldColumnCount - firstColumn;
		SpatialCell[][] newCells = new SpatialCell[rowCount][newColumnCount];
		for (int row = 0; row < rowCount; row++) {
			SpatialCell[] oldRow = cells[row];
			SpatialCell[] newRow = newCells[row];
			System.arraycopy(
					oldRow, 0, newRow, newColumnCount - oldColumnCount, oldRow.length);
			double y = oldRow[0].getY();
			for (int column = -1; column >= firstColumn; column--) {
				newRow[column - firstColumn] = createCell(column * cellWidth + minX + cellWidth / 2, y);
			}
		}
		cells = newCells;
		updateOrigin();
		updateCellCount();
	}

	private void updateCellCount() {
		if (cells.length == 0) {
			cellCount = 0;
			return;
		}
		cellCount = cells.length * cells[0].length;
	}

	// rounds towards negative infinity for negative values
	private static int toIndex(double value, double cellSize) {
		double exactIndex = value / cellSize;
		// A plain int cast truncates toward zero, so -0.5 cells would become 0 and collide with
		// the first cell; flooring gives -1, while for non-negative values the cast already equals
		// the floor.
		if (exactIndex < 0) {
			return (int) Math.floor(exactIndex);
		}
		return (int) exactIndex;
	}

	private void updateOrigin() {
		if (cellCount == 0) {
			return;
		}
		minX = cells[0][0].getMinX();
		minY = cells[0][0].getMinY();
	}

	protected SpatialCell createCell(double x, double y) {
		return new SpatialCell(x, y, cellWidth, cellHeight);
	}

	private int getCellCount() {
		return cellCount;
	}

	public final SpatialCell[][] getCells() {
		// Returns the live array; it is replaced, not resized, whenever the grid grows.
		return cells;
	}

	public final void addAllNodes(LayoutGraph layoutGraph) {
		NodeIterator nodeIterator = layoutGraph.nodeList.nodes();
		while (nodeIterator.isValid()) {
			Node2 node = nodeIterator.node();
			addNode(node, layoutGraph.getBounds(node));
			nodeIterator.next();
		}
	}

	public abstract void addNode(Node2 node, Bounds4 bounds);

	public abstract void removeNode(Node2 node, Bounds4 bounds);

	// grows the grid in every direction needed to contain the given column and row
	protected final SpatialCell getCellAt(int column, int row) {
		// Left and up growth run first because they move the origin; afterwards the index is reset
		// to 0, since prepending -column columns puts the wanted cell at the front.
		if (column < 0) {
			int oldColumnCount = cells[0].length;
			int rowCount = cells.length;
			int newColumnCount = oldColumnCount - column;
			SpatialCell[][] newCells = new SpatialCell[rowCount][newColumnCount];
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				SpatialCell[] oldRow = cells[rowIndex];
				SpatialCell[] newRow = newCells[rowIndex];
				System.arraycopy(
						oldRow, 0, newRow, newColumnCount - oldColumnCount, oldRow.length);
				double y = oldRow[0].getY();
				for (int leftColumn = -1; leftColumn >= column; leftColumn--) {
					// New centers use minX from before updateOrigin runs, the same frame in which
					// column was computed.
					newRow[leftColumn - column] = createCell(leftColumn * cellWidth + minX + cellWidth / 2, y);
				}
			}
			cells = newCells;
			updateOrigin();
			updateCellCount();
			column = 0;
		}
		if (row < 0) {
			int oldRowCount = cells.length;
			int newRowCount = oldRowCount - row;
			int columnCount = cells[0].length;
			SpatialCell[][] newCells = new SpatialCell[newRowCount][columnCount];
			System.arraycopy(
					cells, 0, newCells, newRowCount - oldRowCount, cells.length);
			for (int upperRow = -1; upperRow >= row; upperRow--) {
				SpatialCell[] newRow = newCells[upperRow - row];
				double y = upperRow * cellHeight + minY + cellHeight / 2;
				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					newRow[columnIndex] = createCell(cells[0][columnIndex].getX(), y);
				}
			}
			cells = newCells;
			updateOrigin();
			updateCellCount();
			row = 0;
		}
		// Right and down growth leave the origin alone and pad only up to the requested index,
		// which becomes the last column or row.
		if (column >= cells[0].length) {
			int rowCount = cells.length;
			SpatialCell[][] newCells = new SpatialCell[rowCount][column + 1];
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				SpatialCell[] oldRow = cells[rowIndex];
				SpatialCell[] newRow = newCells[rowIndex];
				System.arraycopy(oldRow, 0, newRow, 0, oldRow.length);
				double y = oldRow[0].getY();
				for (int rightColumn = oldRow.length; rightColumn < newRow.length; rightColumn++) {
					newRow[rightColumn] = createCell(rightColumn * cellWidth + minX + cellWidth / 2, y);
				}
			}
			cells = newCells;
			updateCellCount();
		}
		if (row >= cells.length) {
			int columnCount = cells[0].length;
			SpatialCell[][] newCells = new SpatialCell[row + 1][columnCount];
			System.arraycopy(cells, 0, newCells, 0, cells.length);
			for (int lowerRow = cells.length; lowerRow < newCells.length; lowerRow++) {
				double y = lowerRow * cellHeight + minY + cellHeight / 2;
				SpatialCell[] newRow = newCells[lowerRow];
				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					newRow[columnIndex] = createCell(cells[0][columnIndex].getX(), y);
				}
			}
			cells = newCells;
			updateCellCount();
		}
		return cells[row][column];
	}

	protected final int toColumn(double x) {
		return toIndex(x - minX, cellWidth);
	}

	protected final int toRow(double y) {
		return toIndex(y - minY, cellHeight);
	}

	public final List getDistantNodes(SpatialCell cell) {
		List nodeList = new ArrayList(Math.max(1, cellCount - 4));
		for (int cellIndex = 0; cellIndex < cells.length; cellIndex++) {
			SpatialCell[] row = cells[cellIndex];
			for (int columnIndex = 0; columnIndex < row.length; columnIndex++) {
				SpatialCell candidate;
				// Keeps non-empty cells other than the given one whose center is more than one
				// cell width away in x or more than one cell height away in y, i.e. outside its 3
				// by 3 block; the list holds cells, not nodes.
				if (((candidate = row[columnIndex]).getNodeCount() != 0) && (candidate != cell) && ((!(Math.abs(candidate.getX() - cell.getX()) <= cellWidth)) || (!(Math.abs(candidate.getY() - cell.getY()) <= cellHeight)))) {
					nodeList.add(candidate);
				}
			}
		}
		return nodeList;
	}

	public final List getNeighborCells(SpatialCell cell) {
		// The cell's center maps back to its own column and row, and up to eight surrounding cells
		// are collected.
		int layoutNodeColumn = toColumn(cell.getX());
		int layoutNodeRow = toRow(cell.getY());
		List nodes = new ArrayList(8);
		addCellIfInside(nodes, layoutNodeColumn - 1, layoutNodeRow - 1);
		addCellIfInside(nodes, layoutNodeColumn, layoutNodeRow - 1);
		addCellIfInside(nodes, layoutNodeColumn + 1, layoutNodeRow - 1);
		addCellIfInside(nodes, layoutNodeColumn - 1, layoutNodeRow);
		addCellIfInside(nodes, layoutNodeColumn + 1, layoutNodeRow);
		addCellIfInside(nodes, layoutNodeColumn - 1, layoutNodeRow + 1);
		addCellIfInside(nodes, layoutNodeColumn, layoutNodeRow + 1);
		addCellIfInside(nodes, layoutNodeColumn + 1, layoutNodeRow + 1);
		return nodes;
	}

	/**
	 * Unlike getCellAt, this never grows the grid: indices outside the array are skipped, so
	 * border cells yield fewer than eight neighbors.
	 */
	private void addCellIfInside(List needAddedNodes, int column, int row) {
		if (column < 0) {
			return;
		}
		if (column >= cells[0].length) {
			return;
		}
		if (row < 0) {
			return;
		}
		if (row >= cells.length) {
			return;
		}
		needAddedNodes.add(cells[row][column]);
	}
}
