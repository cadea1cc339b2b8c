/*
 * Task2 adds no members of its own to Runnable.
 */
package fentaro;

public interface Task2 extends Runnable {
}
