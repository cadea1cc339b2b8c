/*
 * Declares a final, package-private class with no fields, methods or constructors.
 */
package fentaro;

final class EmptyHolder4 {
}
