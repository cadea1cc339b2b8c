/*
 * A timer task that fetches a license response from a server and validates it against the stored
 * key, public key, version and platform. It counts failed checks in a row, and after enough of
 * them it runs the onInvalid callback on a new thread. A valid result resets the count.
 */
package fentaro;

import java.util.Date;
import java.util.TimerTask;

public final class LicenseCheckTask2 extends TimerTask {
    // failed validations in a row; once more than maxFailures have failed, onInvalid is run
    private int failureCount = 0;
    private final int maxFailures;
    private final LicenseResult config;
    private final String productId;
    private final Date startDate;
    private final String licenseKey;
    private final String version;
    private final Task3 onInvalid;
    private final String platform;
    private final String serverUrl;


    public LicenseCheckTask2(String productId, String serverUrl, LicenseResult config, String version, String platform, Date startDate, String licenseKey, final Task3 onInvalid) {
        this.productId = productId;
        this.licenseKey = licenseKey;
        this.config = config;
        this.startDate = startDate;
        this.version = version;
        this.platform = platform;
        this.serverUrl = serverUrl;
        // The threshold is read from the config once, when the task is built; later changes to the
        // settings are not seen.
        this.maxFailures = config.settings.maxFailures;
        this.onInvalid = onInvalid;
    }

    @Override
    public final void run() {
        LicenseResult result = null;

        String response = LicenseChecker.fetch(0, productId, serverUrl);

        // Only a response of two or more characters that starts with '#' is validated; anything
        // else leaves result null and counts as a failure.
        if (response.length() > 1 && response.startsWith("#")) {
            // The current time is passed on every run, alongside the fixed start date.
            result = LicenseChecker.validate(response, licenseKey, config.settings.publicKey, version, platform, new Date(),
                                             startDate);
        }

        if (result == null || result.status != LicenseStatus.LICENSE_VALID) {
            // The count stops at maxFailures. With maxFailures 2, the third failure in a row and
            // every failure after it start a new thread for onInvalid until a valid result
            // arrives.
            if (failureCount >= maxFailures) {
                // too many failures in a row
                if (onInvalid != null) {
                    // Because the callback runs on a separate thread, the timer thread does not
                    // wait for it.
                    new Thread(onInvalid).start();
                }
            } else {
                // tolerate this failure for now
                failureCount++;
            }
        } else {
            //everything is fine, reset the failureCount
            if (result.status == LicenseStatus.LICENSE_VALID) {
                failureCount = 0;
            }
        }
    }
}
