/*
 * An empty package-private final class with no fields or methods.
 */
package fentaro;

final class PlanarUtils {
}
