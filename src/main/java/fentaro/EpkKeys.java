/*
 * Holds the EPK keys as compile-time String constants with no methods or state: element kinds,
 * connector types, EPK_PT_ keys, and organisation and resource kinds. Java copies each value into
 * the classes that read it, so they see a change only after recompiling. Only epkMm leaves the
 * EPK_ prefix; its value MM_EPK starts with MM_, as do the first group of MindMapKeys values.
 */
package fentaro;

public final class EpkKeys {
    //EClasses
	public static final String epkMm = "MM_EPK"; 
    public static final String epkPresentation = "EPK_PRESENTATION";
    public static final String epkEvent = "EPK_EVENT";
    public static final String epkFunction = "EPK_FUNCTION";
    /**
     * The value of epkConnectorType begins with this text, and the connector-type literals extend
     * that with a single underscore, as EPK_CONNECTOR_TYPE_XOR, so a prefix test for EPK_CONNECTOR
     * matches the type key and all three literals.
     */
    public static final String epkConnector = "EPK_CONNECTOR";
    public static final String epkConnectorType = "EPK_CONNECTOR_TYPE";
    public static final String epkProcessInterface = "EPK_PROCESS_INTERFACE";
    public static final String epkControlFlow = "EPK_CONTROL_FLOW"; //no Return
    public static final String epkControlFlowReturn = "EPK_CONTROL_FLOW_RETURN"; //Return
    //ConnectorTypes
	public static final String epkConnectorTypeXor = "EPK_CONNECTOR_TYPE_XOR";
	public static final String epkConnectorTypeOr = "EPK_CONNECTOR_TYPE_OR";
	public static final String epkConnectorTypeAnd = "EPK_CONNECTOR_TYPE_AND";
	public static final String epkPtOutgoing = "EPK_PT_OUTGOING";
	public static final String epkPtIncoming = "EPK_PT_INCOMING";
	public static final String epkPtSource = "EPK_PT_SOURCE";
	public static final String epkPtDrain = "EPK_PT_DRAIN";
	public static final String epkPtLeft = "EPK_PT_LEFT";
	public static final String epkPtRight = "EPK_PT_RIGHT";
	public static final String epkPtFunctions = "EPK_PT_FUNCTIONS";
	public static final String epkOrgHierarchy = "EPK_ORG_HIERARCHY"; 
	public static final String epkDocument = "EPK_DOCUMENT";
	public static final String epkRisk = "EPK_RISK";
	public static final String epkItSystem = "EPK_IT_SYSTEM";
	public static final String epkInformation = "EPK_INFORMATION";
	public static final String epkLocation = "EPK_LOCATION";
	public static final String epkDatabase = "EPK_DATABASE";
	public static final String epkProduct = "EPK_PRODUCT";
	public static final String epkOrgUnit = "EPK_ORG_UNIT";
	public static final String epkOrgRole = "EPK_ORG_ROLE";
	public static final String epkOrgPerson = "EPK_ORG_PERSON";
	/**
	 * The part before the double underscore is the value of epkOrgPosition, declared two lines
	 * below.
	 */
	public static final String epkOrgPositionOrgUnit = "EPK_ORG_POSITION__ORG_UNIT";
	public static final String epkOrgUnitRole = "EPK_ORG_UNIT__ROLE";
	public static final String epkOrgPosition = "EPK_ORG_POSITION";
	public static final String epkPtOrgChart = "EPK_PT_ORG_CHART";
	public static final String epkPtEpk = "EPK_PT_EPK";
}
