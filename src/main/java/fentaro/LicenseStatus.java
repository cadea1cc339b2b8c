package fentaro;

/**
 * Represents the possible states of a license.
 */
public enum LicenseStatus {
    /**
     * copyValues returns the constants in this order, and ordinal() follows it, so reordering
     * changes both.
     */
    LICENSE_VALID, LICENSE_INVALID, LICENSE_EXPIRED, LICENSE_MAINTENANCE_EXPIRED, MISMATCH_PRODUCT_ID, MISMATCH_PRODUCT_EDITION, MISMATCH_PRODUCT_VERSION, MISMATCH_HARDWARE_ID, FLOATING_LICENSE_SERVER_NOT_AVAILABLE, FLOATING_LICENSE_CLIENT_REJECTED, FLOATING_LICENSE_NOT_FOUND, FLOATING_LICENSE_NOT_AVAILABLE_ALL_IN_USE, FLOATING_LICENSE_ALLOWED_USE_COUNT_REACHED, FLOATING_LICENSE_ALLOWED_USE_TIME_REACHED, INCORRECT_SYSTEM_TIME, VALIDATION_REJECTED_IP_BLOCK_RESTRICTION, VALIDATION_REJECTED_FEATURE_DISABLED;

    /**
     * Returns an array containing the constants of this enum type, in the order they're declared.
     *
     * @return an array containing the constants of this enum type, in the order they're declared
     *
     * @see #values()
     */
    public static LicenseStatus[] copyValues() {
        // Each call hands out an array that the caller may modify without affecting later calls.
        return (LicenseStatus[]) values().clone();
    }

    /**
     * Returns the enum constant of this type with the specified name. The string must match exactly
     * an identifier used to declare an enum constant in this type.
     *
     * @throws IllegalArgumentException if this enum type has no constant with the specified name
     * @throws NullPointerException     if the argument is null
     */
    private static LicenseStatus fromName(final String name) {
        return (LicenseStatus) Enum.valueOf(LicenseStatus.class, name);
    }
}
