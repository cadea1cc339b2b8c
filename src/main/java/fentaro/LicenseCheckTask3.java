/*
 * Timer task that runs one license check through LicenseChecker on each run and reacts on new
 * threads. A valid result stores the checker's timestamp as the last check time and attaches the
 * owning thread and timer to the result, then starts the valid callback. Any other outcome resets
 * the last check time to 0 and may start the invalid callback. The error callback is never run
 * itself; it only stops the invalid callback from starting on revocation.
 */
package fentaro;

import java.net.InetAddress;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class LicenseCheckTask3 extends TimerTask
{
	private final String licenseKey;
    /**
     * Changes on each run, to the checker timestamp on success and to 0 on failure, and is passed
     * into the next check.
     */
    private long lastCheck;
    private final String email;
    private final String product;
    private final String version;
    private final String extra;
    private final Date expiry;
    private final InetAddress address;
    private final int port;
    private final Task2 onValid;
    private final LayoutStep onInvalid;
    private final Callback2 onError;
    private final Thread owner;
    private final Timer timer;
	
    public LicenseCheckTask3(final String key, final long lastCheckTime, final String email, final String product, final String version, final Date expiry, final InetAddress address, final int port, final Task2 onValid, final LayoutStep onInvalid, final Callback2 onError, final Thread thread, final Timer timer)
	{
		this.licenseKey = key;
        this.lastCheck = lastCheckTime;
        this.email = email;
        this.product = product;
        this.version = version;
        this.expiry = expiry;
        this.extra = null;
        this.address = address;
        this.port = port;
        this.onValid = onValid;
        this.onInvalid = onInvalid;
        this.onError = onError;
        this.owner = thread;
        this.timer = timer;
	}

	@Override
	public final void run()
	{
		try {
			LicenseResult info = null;
			
	        // The current time is taken fresh on every run, while the other arguments stay as
	        // constructed.
	        info = LicenseChecker.check(20, this.licenseKey, this.lastCheck, this.email, this.product, this.version, new Date(), this.expiry, this.extra, this.address, this.port);
            
            // A null result is treated the same as any status other than valid.
            if (info == null || info.status != LicenseStatus.LICENSE_VALID) {
                this.lastCheck = 0;
                
                if (this.onInvalid != null) {
                	// Starting a new thread keeps the callback off the timer's own thread.
                	new Thread(this.onInvalid).start();
                }
            }
            else {
                this.lastCheck = info.info.timestamp;
                info.thread = this.owner;
                info.timer = this.timer;
                
                if (this.onValid != null) {
                	new Thread(this.onValid).start();
                }
            }
        }
        catch (LayoutException2 e2) {
            this.lastCheck = 0;
            
            if (this.onInvalid != null) {
            	new Thread(this.onInvalid).start();
            }
        }
        catch (LayoutException e) {
            this.lastCheck = 0;
            
            if (this.onInvalid != null) {
            	new Thread(this.onInvalid).start();
            }
        }
        catch (LicenseRevokedException e3) {
            // On revocation the invalid callback starts only when no error callback is set.
            this.lastCheck = 0;
            
            if (this.onInvalid != null && this.onError == null) {
            	new Thread(this.onInvalid).start();
            }
        }
	}
}
