/*
 * Holds swimlane keys as compile-time String constants with no methods or state, all prefixed SL_.
 * They are the SL_MT and SL_PT keys, the SL_OT_ kinds and the SL_PT_ keys. Callers keep copies of
 * these literals and need recompiling when one changes.
 */
package fentaro;

public final class SwimlaneKeys {
	//Modelle
	public static final String slMt = "SL_MT";

	public static final String slPt = "SL_PT";

	//Objekttypen
	public static final String slOtShape = "SL_OT_SHAPE";
	public static final String slOtBusiness = "SL_OT_BUSINESS";
	public static final String slOtRealEstate = "SL_OT_REAL_ESTATE";
	public static final String slOtFinance = "SL_OT_FINANCE";
	public static final String slOtLogistics = "SL_OT_LOGISTICS";
	public static final String slOtEdge = "SL_OT_EDGE";
	public static final String slOtProcess = "SL_OT_PROCESS";
	public static final String slOtDecission = "SL_OT_DECISSION";
	/**
	 * Each icon variant is its base value plus _ICON, so a prefix test for SL_OT_DECISSION also
	 * matches SL_OT_DECISSION_ICON; the networking pair behaves the same way.
	 */
	public static final String slOtDecissionIcon = "SL_OT_DECISSION_ICON";
	public static final String slOtMarketing = "SL_OT_MARKETING";
	public static final String slOtCommunication = "SL_OT_COMMUNICATION";
	/**
	 * SL_OT_OBJECT_OBJECT starts with the full value of slOtObject, SL_OT_OBJECT, so only exact
	 * comparison tells them apart.
	 */
	public static final String slOtObjectObject = "SL_OT_OBJECT_OBJECT";
	public static final String slOtNetworking = "SL_OT_NETWORKING";
	public static final String slOtNetworkingIcon = "SL_OT_NETWORKING_ICON";
	public static final String slOtGroup = "SL_OT_GROUP";


	/**
	 * The SL_PT_ keys all begin with the value of slPt, so a prefix test for SL_PT matches that
	 * key and every key in this group.
	 */
	public static final String slPtGroup = "SL_PT_GROUP";
	public static final String slPtSource = "SL_PT_SOURCE";
	public static final String slPtDrain = "SL_PT_DRAIN";
	public static final String slPtReturn = "SL_PT_RETURN";
	public static final String slOtFlow = "SL_OT_FLOW";
	public static final String slOtAssociation = "SL_OT_ASSOCIATION";
	public static final String slOtLane = "SL_OT_LANE";
	public static final String slOtObject = "SL_OT_OBJECT";
	public static final String slOtSketch = "SL_OT_SKETCH";
	public static final String slPtLane = "SL_PT_LANE";
	public static final String slPtIncoming = "SL_PT_INCOMING";
	public static final String slPtOutgoing = "SL_PT_OUTGOING";
	public static final String slPtShape = "SL_PT_SHAPE";
	public static final String slPtBold = "SL_PT_BOLD";

}
