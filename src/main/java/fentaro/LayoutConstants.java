/*
 * An empty final class with no members.
 */
package fentaro;

final class LayoutConstants {
}
