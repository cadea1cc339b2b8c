/*
 * Abstract thread whose run is left to subclasses; it carries a LicenseResult context that code in
 * this package can read.
 */
package fentaro;

public abstract class LayoutWorker extends Thread
{
    private void setContext(final LicenseResult context) {
        this.context = context;
    }

    private LicenseResult getContext() {
        return this.context;
    }

    @Override
    public abstract void run();

    LicenseResult context;
}
