/*
 * Reports the status held in the shared context: to standard output when it is LICENSE_VALID,
 * otherwise to standard error, with the same message either way.
 */
package fentaro;

public final class LicenseStatusPrinter extends LayoutWorker {
    @Override
    public final void run() {
        if (context.status == LicenseStatus.LICENSE_VALID) {
            System.out.println(new StringBuilder("License Validation Status: ").append(context.status.toString()).toString());
        } else {
            System.err.println(new StringBuilder("License Validation Status: ").append(context.status.toString()).toString());
        }
    }
}
