/*
 * Holds metadata keys as compile-time String constants with no methods or state, split by prefix
 * into META_OT_ kinds, META_PT_ keys and META_STATE_ values.
 */
package fentaro;

public final class MetaKeys {
    public static final String metaOtState = "META_OT_STATE";
    /**
     * The three state values carry no OT or PT part, so they are distinct from metaOtState and
     * metaPtState even though all five contain STATE.
     */
    public static final String metaStateDraft = "META_STATE_DRAFT";
    public static final String metaStateApproval = "META_STATE_APPROVAL";
    public static final String metaStateApproved = "META_STATE_APPROVED";
    public static final String metaOtPerson = "META_OT_PERSON";
    public static final String metaOtInformation = "META_OT_INFORMATION";
    public static final String metaPtCommon = "META_PT_COMMON";
    public static final String metaPtAuthor = "META_PT_AUTHOR";
    public static final String metaPtValidUntil = "META_PT_VALID_UNTIL";
    public static final String metaPtCreatedBy = "META_PT_CREATED_BY";
    public static final String metaPtCreatedOn = "META_PT_CREATED_ON";
    public static final String metaPtVersion = "META_PT_VERSION";
    public static final String metaPtState = "META_PT_STATE";
    public static final String metaPtApprovedOn = "META_PT_APPROVED_ON";
    public static final String metaPtApproval = "META_PT_APPROVAL";
    public static final String metaPtApprovedBy = "META_PT_APPROVED_BY";
    public static final String metaPtCheckedOn = "META_PT_CHECKED_ON";
    /**
     * META_PT_CHECK is a prefix of META_PT_CHECKED_ON and META_PT_CHECKED_BY, while
     * META_PT_APPROVAL is not a prefix of the approved keys, because the text differs after
     * APPROV; only exact comparison treats the two groups alike.
     */
    public static final String metaPtCheck = "META_PT_CHECK";
    public static final String metaPtCheckedBy = "META_PT_CHECKED_BY";    
}
