/*
 * Empty package-private class that declares no members.
 */
package fentaro;

final class Placeholder4 {
}
