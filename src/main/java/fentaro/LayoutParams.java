/*
 * Plain holder of two spacing values, both 0 until a caller sets them.
 */
package fentaro;

/**
 * The spacings a node placer works out the distances between neighbouring nodes of a layer from:
 * nodeSpacing between two real nodes, edgeSpacing where an edge bend is involved.
 */
final class LayoutParams {
    double nodeSpacing;
    double edgeSpacing;
}
