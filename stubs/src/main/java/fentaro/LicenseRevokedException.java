/*
 * Stand-in for the outside licensing runtime's exception for a revoked licence (not served by any
 * package registry).
 */
package fentaro;

public final class LicenseRevokedException extends Exception {
    public LicenseRevokedException() {
    }

    public LicenseRevokedException(String s) {
        super(s);
    }
}
