/*
 * Reads and writes the licence-agreement flag in the package's user Preferences node and combines
 * it with the licence check.
 */
package fentaro;

import java.util.prefs.Preferences;

/**
 * First-start state kept in the user Preferences node of the package, next to the window bounds
 * and the tip switches.
 */
public final class UserSettings {

	static final String EULA_ACCEPTED = "eulaAccepted";

	private UserSettings() {
	}

	/**
	 * Set up means the licence agreement was accepted and the program holds a valid, activated
	 * licence.
	 */
	public static boolean isSetUp() {
		// The licence check runs only once the agreement has been accepted.
		return isEulaAccepted() && LicenseManager.isLicensed();
	}

	public static boolean isEulaAccepted() {
		// A key that was never set reads as false.
		return Preferences.userNodeForPackage(UserSettings.class).getBoolean(EULA_ACCEPTED, false);
	}

	public static void setEulaAccepted(boolean accepted) {
		Preferences.userNodeForPackage(UserSettings.class).putBoolean(EULA_ACCEPTED, accepted);
	}
}
