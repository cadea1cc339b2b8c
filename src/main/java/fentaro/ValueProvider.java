/*
 * Declares a single accessor that returns an untyped value.
 */
package fentaro;

public interface ValueProvider {
    Object getValue();
}
