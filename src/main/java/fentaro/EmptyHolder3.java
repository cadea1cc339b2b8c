/*
 * Declares an empty final class with no fields, methods or explicit constructor.
 */
package fentaro;

final class EmptyHolder3 {
}
