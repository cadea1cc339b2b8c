/*
 * Stand-in for the licence store of the outside licensing runtime (not served by any package
 * registry). It keeps the entered key and activation data in the licence file, and checks keys
 * through the program's LicenseCheckTask against the stand-in LicenseChecker, which refuses every
 * key and every activation. Nothing here makes a licence valid.
 */
package fentaro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class LicenseData {

    /** The current key; the program reads it as key and as licenseKey. */
    public String key;
    public String licenseKey;
    /** A second key; unused by this program, kept for the licence code that reads it. */
    public String secondaryKey;
    public String secondKey;
    /** The key applied when none is stored (shown as trial). */
    public final String defaultKey;
    public final String trialLicenseKey;
    public final String secondaryDefault = null;
    public final String trialSecondKey = null;
    public LicenseInfo license;
    public String activationData;

    private final File file;
    private final String publicKey;
    private final String appSecret;
    private final String packageName;
    private LicenseResult lastResult;

    public LicenseData(String fileName, String publicKey, String defaultKey, String appSecret, String packageName) {
        this.file = new File(fileName);
        this.publicKey = publicKey;
        this.defaultKey = defaultKey;
        this.trialLicenseKey = defaultKey;
        this.appSecret = appSecret;
        this.packageName = packageName;
        if (file.isFile()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
                setKey(p.getProperty("key"));
                activationData = p.getProperty("activation");
            } catch (Exception e) {
                Log.reportError("error reading license file", e);
            }
        }
    }

    public void setKey(String key) {
        this.key = key;
        this.licenseKey = key;
    }

    public void setLicenseKey(String key) {
        setKey(key);
    }

    /** Checks the current key once (mode 2, local check) and keeps the result. */
    public LicenseResult validate() {
        LicenseStatusPrinter printer = new LicenseStatusPrinter();
        new LicenseCheckTask(packageName, 0L, null, null, key, null, 0, null, null, 0, printer, 2, null,
                Thread.currentThread(), null).run();
        lastResult = printer.context;
        return lastResult;
    }

    public LicenseResult validateKey() {
        return validate();
    }

    public LicenseResult checkLicense() {
        return validate();
    }

    public LicenseResult getLastResult() {
        return lastResult;
    }

    /** The stored licence: the check of the key kept in the licence file, or null when none is stored. */
    public LicenseResult loadStored() {
        if (!file.isFile()) {
            return null;
        }
        return validate();
    }

    /** Online activation: there is no activation server, so it is refused. */
    public LicenseResult activate() {
        LicenseResult result = validate();
        lastResult = new LicenseResult(result != null ? result.status : LicenseStatus.LICENSE_INVALID,
                ActivationState.SERVER_ERROR, null);
        return lastResult;
    }

    /** Writes the key and activation data to the licence file. */
    public void save() {
        Properties p = new Properties();
        if (key != null) {
            p.setProperty("key", key);
        }
        if (activationData != null) {
            p.setProperty("activation", activationData);
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            p.store(out, packageName);
        } catch (Exception e) {
            Log.reportError("error writing license file", e);
        }
    }

    public void persist() {
        save();
    }
}
