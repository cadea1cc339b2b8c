/*
 * Turns a thread interrupt into the unchecked LayoutInterruptedException. Layout loops call beat,
 * which only reads the current thread's flag. Code that catches InterruptedException, which clears
 * that flag, calls restoreInterrupt so that a later beat still sees it.
 */
package fentaro;

/**
 * Lets long-running layout loops notice an interrupt of their thread.
 */
public final class Heartbeat {

    private Heartbeat() {
    }

    /**
     * Called from the loops of the layout phases. An interrupted thread stops the layout with a
     * LayoutInterruptedException; the interrupt flag stays set for the caller.
     */
    public static void beat() {
        if (Thread.currentThread().isInterrupted()) {
            // Unchecked, so the loops that call beat need no throws clause.
            throw new LayoutInterruptedException();
        }
    }

    /**
     * Puts back the interrupt flag that catching an InterruptedException cleared.
     */
    public static void restoreInterrupt() {
        Thread.currentThread().interrupt();
    }

    /**
     * Thrown by beat when the layout thread was interrupted.
     */
    public static final class LayoutInterruptedException extends RuntimeException {
        LayoutInterruptedException() {
            super("layout interrupted");
        }
    }
}
