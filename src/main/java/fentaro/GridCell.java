/*
 * One pair of ints under three names each: column, x and width hold the first value, row, y and
 * height the second.
 */
package fentaro;

/**
 * A pair of whole numbers of a grid: a cell's column and row, or a size or offset in grid units.
 * The first value reads as column, x and width, the second as row, y and height.
 */
final class GridCell {
  final int column;
  final int row;
  final int x;
  final int y;
  final int width;
  final int height;

  GridCell(int first, int second) {
    column = x = width = first;
    row = y = height = second;
  }
}
