/*
 * An empty final class that declares no fields, constructors or methods.
 */
package fentaro;

final class EmptyLayoutHolder {
}
