/*
 * Empty package-private class with no members.
 */
package fentaro;

final class Placeholder5 {}
