/*
 * Marks a layout phase as a Runnable, adding no methods of its own.
 */
package fentaro;

public interface LayoutStep extends Runnable {
}
