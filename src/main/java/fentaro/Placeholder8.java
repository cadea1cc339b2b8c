/*
 * Declares an empty final class visible only inside the package.
 */
package fentaro;

final class Placeholder8 {
}
