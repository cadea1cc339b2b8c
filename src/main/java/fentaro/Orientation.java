/*
 * Names the two axes a mesh edge can run along; it carries no data.
 */
package fentaro;

/**
 * Direction of an edge of the orthogonal mesh: horizontal or vertical.
 */
public enum Orientation {
   HORIZONTAL,
   VERTICAL
}
