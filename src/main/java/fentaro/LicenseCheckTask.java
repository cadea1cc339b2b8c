/*
 * A timer task that checks license status on each run and hands the outcome to a LayoutWorker by
 * setting its context, then starts that worker on a new thread. Mode 2 calls LicenseChecker.check
 * and maps its three exception types to statuses. Mode 6 asks a server for a status string and
 * maps the reply to a LicenseStatus. In mode 6, invalid answers are tolerated up to maxFailures
 * times in a row by passing on the last valid result; a valid answer resets the count. Other mode
 * values check nothing but still start the worker.
 */
package fentaro;

import java.net.InetAddress;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class LicenseCheckTask extends TimerTask {
  private final String productName;
  /**
   * Holds the expiry from the last valid mode 2 check, or 0 after a failure; it is passed into the
   * next check.
   */
  private long validUntil;
  private final String customerName;
  private final String organization;
  private final String licenseCode;
  private final String reserved;
  private final InetAddress hostAddress;
  private final int hostPort;
  private LayoutWorker callback;
  private final int mode;
  private final String serverHost;
  private final String serverPort;
  /**
   * Counts invalid mode 6 answers since the last valid one.
   */
  private int failureCount = 0;
  private final int maxFailures;
  /**
   * The last valid mode 6 result, starting with the constructor value; it is handed out while
   * failures are still tolerated.
   */
  private LicenseResult lastResult;
  private final Thread workerThread;
  private final Timer timer;

  public LicenseCheckTask(final String productName, final Long validUntil, final String customerName,
      final String organization, final String licenseCode, final String serverHost, final int maxFailures,
      final String serverPort, final InetAddress hostAddress, final int hostPort, final LayoutWorker callback,
      final int mode, final LicenseResult lastResult, final Thread workerThread, final Timer t) {

    this.productName = productName;
    this.validUntil = validUntil;
    this.customerName = customerName;
    this.organization = organization;
    this.licenseCode = licenseCode;
    this.reserved = null;
    this.serverHost = serverHost;
    this.maxFailures = maxFailures;
    this.serverPort = serverPort;
    this.hostAddress = hostAddress;
    this.hostPort = hostPort;
    this.callback = callback;
    this.mode = mode;
    this.lastResult = lastResult;
    this.workerThread = workerThread;
    this.timer = t;

  }

  @Override
  public final void run() {
    if (mode == 2) {
      try {
        final LicenseResult l = LicenseChecker.check(20, productName, validUntil, customerName,
            organization, licenseCode, new Date(), new Date(), reserved, hostAddress,
            hostPort);
        // A valid result supplies the next expiry and carries this task's worker thread and timer.
        if (l != null && l.status == LicenseStatus.LICENSE_VALID) {
          validUntil = l.license.expiry;
          l.workerThread = workerThread;
          l.timer = timer;
          if (callback != null) {
            callback.context = l;
          }
        } else {
          validUntil = 0;
          if (callback != null) {
            callback.context = l;
          }
        }
        // A null result also falls into the else branch above, which sets the context to null, so
        // here it is replaced with LICENSE_INVALID.
        if (l == null && callback != null) {
          callback.context = new LicenseResult(
              LicenseStatus.LICENSE_INVALID);
        }
      } catch (final LayoutException2 ex) {
        validUntil = 0;
        if (callback != null) {
          callback.context = new LicenseResult(
              LicenseStatus.FLOATING_LICENSE_NOT_FOUND);
        }
      } catch (final LayoutException ex) {
        validUntil = 0;
        if (callback != null) {
          callback.context = new LicenseResult(
              LicenseStatus.FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE);
        }
      } catch (final LicenseRevokedException ex) {
        validUntil = 0;
        if (callback != null) {
          callback.context = new LicenseResult(
              LicenseStatus.FLOATING_LICENSE_SERVER_NOT_AVAILABLE);
        }
      }
    } else if (mode == 6) {
      final String status = LicenseChecker.requestStatus(0, serverHost,
          serverPort);
      LicenseResult lR;
      // A reply longer than one character that starts with "#" is parsed as a full result. Any
      // other reply is matched as a code, and anything unmatched becomes
      // FLOATING_LICENSE_SERVER_NOT_AVAILABLE.
      if (status.length() > 1 && status.startsWith("#")) {
        lR = LicenseChecker.parseResult(status, productName, customerName,
            organization, licenseCode, new Date(), new Date());
      } else {
        if (status.compareToIgnoreCase("0") == 0) {
          lR = new LicenseResult(
              LicenseStatus.FLOATING_LICENSE_NOT_FOUND);
        } else if (status.compareToIgnoreCase("2") == 0) {
          lR = new LicenseResult(
              LicenseStatus.FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE);
        } else if (status.compareToIgnoreCase("3") == 0) {
          lR = new LicenseResult(LicenseStatus.FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED);
        } else if (status.compareToIgnoreCase("4") == 0) {
          lR = new LicenseResult(
              LicenseStatus.VALIDATION_REJECTED_IP_BLOCK_RESTRICTION);
        } else if (status.compareToIgnoreCase("5") == 0) {
          lR = new LicenseResult(
              LicenseStatus.VALIDATION_REJECTED_FEATURE_DISABLED);
        } else if (status.compareToIgnoreCase("6") == 0) {
          lR = new LicenseResult(LicenseStatus.FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED);
        } else if (status.compareToIgnoreCase("7") == 0) {
          lR = new LicenseResult(
              LicenseStatus.LICENSE_EXPIRED);
        } else {
          lR = new LicenseResult(
              LicenseStatus.FLOATING_LICENSE_SERVER_NOT_AVAILABLE);
        }
      }
      // For example, with maxFailures 2, the first two failures pass lastResult and raise the
      // count to 2. The third failure passes the failing result itself, and the count stays at 2.
      if (lR.status != LicenseStatus.LICENSE_VALID) {
        if (failureCount < maxFailures) {
          failureCount += 1;
          if (callback != null) {
            callback.context = lastResult;
          }
        } else {

          if (callback != null) {
            callback.context = lR;
          }
        }
      } else {
        if (lR.status == LicenseStatus.LICENSE_VALID) {
          failureCount = 0;
          lastResult = lR;
          if (callback != null) {
            callback.context = lR;
          }
        }
      }
    }
    // A new thread is started on every run, even when this run left the worker's context
    // unchanged.
    if (callback != null) {
      final Thread t = new Thread(callback);
      t.start();
    }
  }

}
