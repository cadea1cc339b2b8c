/*
 * Holds a subtree's computed width and height, plus two span values.
 */
package fentaro;

final class SubtreeExtent {
    double width;
    double height;
    double spanX;
    double spanY;
}
