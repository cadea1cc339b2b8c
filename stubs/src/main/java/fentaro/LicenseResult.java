/*
 * Stand-in for a check result of the outside licensing runtime (not served by any package
 * registry): a status, the licence details and the activation state.
 */
package fentaro;

import java.util.Timer;

public final class LicenseResult {

    /** Check settings the floating-licence task reads. */
    public static final class Settings {
        public int maxFailures;
        public String publicKey;
    }

    public LicenseStatus status;
    public LicenseInfo license;
    public LicenseInfo info;
    public Settings settings = new Settings();
    public Thread thread;
    public Thread workerThread;
    public Timer timer;
    private ActivationState activationState;
    private String activationData;

    public LicenseResult(LicenseStatus status) {
        this.status = status;
    }

    public LicenseResult(LicenseStatus status, ActivationState activationState, String activationData) {
        this.status = status;
        this.activationState = activationState;
        this.activationData = activationData;
    }

    public ActivationState getActivationState() {
        return activationState;
    }

    public String getActivationData() {
        return activationData;
    }

    public LicenseInfo getLicense() {
        return license;
    }
}
