/*
 * Empty package-private class with no fields or methods.
 */
package fentaro;

final class ReservedMarker
{
}
