/*
 * Holds the two outside actions of the license screens. One opens the purchase page in the system
 * browser. The other composes a support mail carrying the license key, Java and operating system
 * details, hardware ID and host name. Both go through java.awt.Desktop and report errors from the
 * browse or mail call to Log instead of throwing.
 */
package fentaro;

import java.awt.Desktop;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

public final class LicenseScene extends ResizableWindow {
    private void canPop() {
        LicensePage page = new LicensePage();
        page.attachDialog(this);
        pushPane(page, false);
    }


    /**
     * Does nothing when the desktop or its browse action is unsupported.
     */
    public static void getToolBar() {
        if (!Desktop.isDesktopSupported()) {
            return;
        }
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                URI uri = new URI("https://secure.shareit.com:443/shareit/checkout.html?PRODUCT[300670656]=1&hidecoupon=1&DELIVERY[300670656]=EML&stylefrom=300670656&csp=0&usp=0");
                desktop.browse(uri);
            } catch (Throwable e) {
                Log.reportError("error opening URL", e);
            }
        }
    }

    public static void popView() {
        // Joins the available hardware IDs with '||' and skips null or empty ones. For example,
        // primary 'A', no secondary and tertiary 'C' give 'A||C'; no IDs at all give an empty
        // string.
        String hardwareID = "";
        String tmp = HardwareId.getPrimaryId();
        if ((tmp != null) && (tmp.length() > 0)) {
            hardwareID = tmp;
        }
        tmp = HardwareId.getSecondaryId();
        if ((tmp != null) && (tmp.length() > 0)) {
            if (hardwareID.length() > 0) {
                hardwareID = hardwareID + "||";
            }
            hardwareID = hardwareID + tmp;
        }
        tmp = HardwareId.getTertiaryId();
        if ((tmp != null) && (tmp.length() > 0)) {
            if (hardwareID.length() > 0) {
                hardwareID = hardwareID + "||";
            }
            hardwareID = hardwareID + tmp;
        }
        // 'NONE' is used only when there is no license data. A data object with a null key prints
        // as 'null' through string concatenation.
        String licenseKey = "NONE";
        LicenseData licenseData = LicenseManager.getLicenseData();
        if (licenseData != null) {
            licenseKey = licenseData.licenseKey;
        }
        String hostName = "";
        // If the local host cannot be resolved, the host name stays empty and the mail is still
        // composed.
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        String body = "";
        body += "Dear Support Team,\n\nPlease check my license key:\n\n";
        body += "  License Key: " + licenseKey + "\n";
        body += "  Fentaro Version: 5.1.4.0\n";
        body += "  Java Version: " + System.getProperty("java.version") + "\n";
        body += "  Operating System: " + System.getProperty("os.name") + "\n";
        body += "  Operating System Version: " + System.getProperty("os.version") + "\n";
        body += "  Operating System Architecture: " + System.getProperty("os.arch") + "\n";
        body += "  Hardware ID: " + hardwareID + "\n";
        body += "  Host Name: " + hostName + "\n";
        body += "\n\nKind regards\n";

        String subject = "Fentaro for Windows License Support Request";
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.MAIL)) {
            try {
                // The three-argument URI constructor quotes characters that are illegal in a URI,
                // such as the spaces and newlines in the subject and body, so no manual encoding
                // is done here.
                URI uri = new URI("mailto", "support@licensing.example?subject=" + subject + "&body=" + body, null);
                desktop.mail(uri);
            } catch (Throwable e) {
                Log.reportError("error starting mail app", e);
            }
        }
    }
}
