/*
 * A background thread that passes its stored timestamp, three strings, address and port to
 * LicenseChecker.check, with 30 as the first argument. A LicenseRevokedException thrown there is
 * caught and simply ends run.
 */
package fentaro;

import java.net.InetAddress;

final class RequestThread extends Thread {
	RequestThread(
		long stamp,
		String productCode,
		String version,
		String company,
		InetAddress addr,
		int responsePort) {
		this.timestamp = stamp;
		this.source = productCode;
		this.target = version;
		this.token = company;
		this.address = addr;
		this.port = responsePort;
	}
	public final void run() {
		try {
			LicenseChecker.check(30, timestamp, source, target, token, address, port);
		} catch (LicenseRevokedException shouldNotHappen) {
		}
	}
	
	private long timestamp;
	private String source;
	private String target;
	private String token;
	private InetAddress address;
	private int port;
}
