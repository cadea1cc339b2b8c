package fentaro;

/**
 * Callback run on its own thread when a licence check fails.
 */
public interface Callback2 extends Runnable {
}
