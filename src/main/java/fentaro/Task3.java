/*
 * Marker interface: a Runnable that declares no methods of its own.
 */
package fentaro;

public interface Task3 extends Runnable {
}
