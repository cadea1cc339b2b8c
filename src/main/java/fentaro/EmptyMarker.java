/*
 * An empty final class with no fields or methods.
 */
package fentaro;

final class EmptyMarker {}
