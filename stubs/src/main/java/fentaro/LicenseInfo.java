/*
 * Stand-in for the licence details of the outside licensing runtime (not served by any package
 * registry). The stand-in never issues a licence, so these stay empty.
 */
package fentaro;

public final class LicenseInfo {
    /** Purchase date, epoch milliseconds. */
    public long purchaseDate;
    /** Days of maintenance from the purchase date. */
    public long maintenanceDays;
    /** Time of the last successful check, epoch milliseconds. */
    public long timestamp;
    /** End of validity, epoch milliseconds. */
    public long expiry;
}
