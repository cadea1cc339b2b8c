/*
 * Runs a license check with the stored connection details each time the timer fires. When the
 * check fails or throws LicenseRevokedException, it resets lastSeen to zero and starts onFailure
 * on a new thread, so the timer thread is not held up.
 */
package fentaro;

import java.net.InetAddress;
import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {

	private long lastSeen;
	private final String hostName;
	private final String clientId;
	private final String authToken;
	private final InetAddress address;
	private final int port;
	private final Callback2 onFailure;
	
	public HeartbeatTask(Long lastSeen, String hostName, String clientId, String authToken, InetAddress address, int port, Callback2 onFailure) {
		this.lastSeen = lastSeen;
		this.hostName = hostName;
		this.clientId = clientId;
		this.authToken = authToken;
		this.address = address;
		this.port = port;
		this.onFailure = onFailure;
	}
	
	@Override
	public final void run() {
		boolean pass = false;
		try {
			pass = LicenseChecker.check(21, lastSeen, hostName, clientId, authToken, address, port);
		} catch(LicenseRevokedException e) {
			// Once lastSeen is zeroed, later runs pass 0 to the check.
			lastSeen = 0;
			if(onFailure != null) {
				new Thread(onFailure).start();
			}
		}
		if(!pass && onFailure != null) {
			lastSeen = 0;
			new Thread(onFailure).start();
		}
	}

}
