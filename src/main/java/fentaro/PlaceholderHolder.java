/*
 * Declares an empty package-private final class with no members.
 */
package fentaro;

final class PlaceholderHolder {
}
