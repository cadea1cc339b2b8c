/*
 * Keeps one LicenseData object, created on first use from a file under the app.data.home system
 * property and the fixed key constants, and offers checks over it. createLicenseInstance replaces
 * that object, which drops any key or license set on it in memory. isLicensed requires both a
 * valid status and an activated state. activateLicense validates a new key and, on failure, resets
 * the instance. restoreLicense fills in the default key only when no key is set.
 */
package fentaro;

public final class LicenseManager
{
	public static final String PUBLIC_KEY = "30819f300d06092a864886f70d010101050003818d003081893032301006072a8648ce3d02002EC311215SHA512withECDSA106052b81040006031e0004cdb3adc1299f7f63cf72cfb3018f1a5e69e4c26c2ccce9d523006ef4G02818100927cbb4a50873d94ae27b088063c15450bc7195d3c44b7908cfee38140c7ae65b82f89b07798e44010aab78a5a020e460c1c4e6936dbaecfa9995cb91be57648b9a0aecfcecbe469306c03511bd7f9698662cc85f0db628d0b1ee54ab910529a03RSA4102413SHA512withRSA31fddc748fabb9cd93bfa67df68a9cdf438270d1a1b2b6141d96e4c93475d34b0203010001";
	public static final String LICENSE_KEY = "PLACEHOLDER_LICENSE_KEY";
	public static final String APP_SECRET = "PLACEHOLDER_APP_SECRET";
	public static final String PACKAGE_NAME = "de.selvira.fentaro";
	private static LicenseData instance;

	public static LicenseData getInstance() {
		// Returns the same object on every call until createLicenseInstance replaces it.
		if (instance != null) {
			return instance;
		}
		createLicenseInstance();
		return instance;
	}

	public static LicenseData getLicenseData() {
		return getInstance();
	}

	private static boolean activateLicense(String key) {
		LicenseData license = getInstance();
		// A key equal to the current one returns true at once, without validating again.
		if (key != null && key.equals(license.key)) {
			return true;
		}
		license.setKey(key);
		license.license = null;
		LicenseResult result;
		// For a valid key, the stored license is loaded and persisted when loadStored returns a
		// result. An invalid key resets the whole instance, which drops the key just set.
		if ((result = license.validateKey()) != null && result.status == LicenseStatus.LICENSE_VALID) {
			LicenseResult result2;
			if ((result2 = license.loadStored()) != null) {
				license.license = result2.getLicense();
				license.persist();
			}
			return true;
		} else {
			createLicenseInstance();
			return false;
		}
	}

	@SuppressWarnings("unused")
	private static void saveLicense() {
		LicenseData license;
		LicenseResult result;

		if ((result = (license = getInstance()).loadStored()) != null) {
			license.license = result.getLicense();
		}
		license.persist();
	}

	public static void createLicenseInstance() {
		// If app.data.home is unset, System.getProperty returns null and the path becomes
		// null/fentaro.license.
		instance = new LicenseData(System.getProperty("app.data.home") + "/fentaro.license",
				PUBLIC_KEY,
				LICENSE_KEY, APP_SECRET, PACKAGE_NAME);
	}

	@SuppressWarnings("unused")
	private static boolean hasStoredLicense() {
		LicenseData license;
		// True when the primary key equals its default or the secondary key equals its default.
		return ((license = getInstance()).key != null
				&& license.key.equals(license.defaultKey)) ||
				(license.secondaryKey != null
						&& license.secondaryKey.equals(license.secondaryDefault));
	}

	public static boolean isLicensed() {
		LicenseResult result;
		// A null result from checkLicense counts as not licensed.
		return (result = getInstance().checkLicense()) != null
				&& result.status == LicenseStatus.LICENSE_VALID
				&& result.getActivationState() == ActivationState.ACTIVATED;
	}

	public static void restoreLicense() {
		LicenseData license;
		// Acts only when neither key is set, so an existing key is never overwritten; it persists
		// only when loadStored returns a result.
		if ((license = getInstance()).key == null && license.secondaryKey == null) {
			license.setKey(license.defaultKey);
			LicenseResult result;
			if ((result = license.loadStored()) != null) {
				license.license = result.getLicense();
				license.persist();
			}
		}
	}
}
