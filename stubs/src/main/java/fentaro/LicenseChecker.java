/*
 * Stand-in for the checking core of the outside licensing runtime (not served by any package
 * registry). There is no licence server here: every check refuses, no key is valid, nothing is
 * activated.
 */
package fentaro;

import java.net.InetAddress;
import java.util.Date;

public final class LicenseChecker {

    private LicenseChecker() {
    }

    /** Key or floating-licence check: always refused. */
    public static LicenseResult check(int command, String key, long lastCheck, String user, String product,
            String version, Date now, Date start, String extra, InetAddress address, int port)
            throws LayoutException2, LayoutException, LicenseRevokedException {
        return new LicenseResult(LicenseStatus.LICENSE_INVALID, ActivationState.ACTIVATION_REQUIRED, null);
    }

    /** Heartbeat or release request: never passes. */
    public static boolean check(int command, long lastSeen, String host, String clientId, String token,
            InetAddress address, int port) throws LicenseRevokedException {
        return false;
    }

    /** Floating-licence server status: no server, so an empty reply. */
    public static String requestStatus(int command, String host, String port) {
        return "";
    }

    /** Online validation reply: no server, so an empty reply. */
    public static String fetch(int command, String productId, String serverUrl) {
        return "";
    }

    public static LicenseResult parseResult(String reply, String product, String user, String organization,
            String key, Date now, Date start) {
        return new LicenseResult(LicenseStatus.LICENSE_INVALID, ActivationState.ACTIVATION_REQUIRED, null);
    }

    public static LicenseResult validate(String reply, String key, String publicKey, String version,
            String platform, Date now, Date start) {
        return new LicenseResult(LicenseStatus.LICENSE_INVALID, ActivationState.ACTIVATION_REQUIRED, null);
    }
}
