/*
 * Holds one Point, set once by the constructor and read directly by package code.
 */
package fentaro;

/**
 * A point the edges from a parent to its children pass through, given to their connectors.
 */
final class PathConstraint {
    final Point point;

    PathConstraint(Point point) {
        this.point = point;
    }
}
