/*
 * Declares a package-private class with no members.
 */
package fentaro;

final class EmptyHelper {
}
