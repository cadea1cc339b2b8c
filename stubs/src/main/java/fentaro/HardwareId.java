/*
 * Stand-in for the hardware identification of the outside licensing runtime (not served by any
 * package registry): ids read from this machine, shown in the licence support mail.
 */
package fentaro;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class HardwareId {

    private HardwareId() {
    }

    /** Hardware address of the first network interface that has one, as hex. */
    public static String getPrimaryId() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** Host name of this machine. */
    public static String getSecondaryId() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "";
        }
    }

    /** Operating system and architecture. */
    public static String getTertiaryId() {
        return System.getProperty("os.name") + "/" + System.getProperty("os.arch");
    }
}
