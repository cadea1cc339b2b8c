package fentaro;

import javax.swing.JOptionPane;

/**
 * Shows an optional warning message and then, if specified, exits the JVM.
 */
public final class ExitWarningTask implements Callback2 {
    private ExitWarningTask(String message, boolean exitAfter) {
        this.message = message;
        this.exitAfter = exitAfter;
    }

    @Override
    public final void run() {
        // A null message skips the dialog.
        if (message != null)
            JOptionPane.showMessageDialog(null, message, "Warning", JOptionPane.WARNING_MESSAGE);
        // The modal dialog returns only after it is closed, so the exit waits for the user. The
        // status is 0.
        if (exitAfter) System.exit(0);
    }

    private final String message;
    private final boolean exitAfter;
}
