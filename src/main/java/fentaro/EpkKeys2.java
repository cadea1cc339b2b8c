/*
 * Holds string keys under the EPK_ prefix as compile-time constants; the two property keys carry
 * EPK_PT_, and a double underscore joins an owning part to its related part.
 */
package fentaro;

public final class EpkKeys2 {
  public static final String orgHierarchy = "EPK_ORG_HIERARCHY";
  public static final String orgUnit = "EPK_ORG_UNIT";
  public static final String orgRole = "EPK_ORG_ROLE";
  public static final String orgPerson = "EPK_ORG_PERSON";
  public static final String orgPositionOrgUnit = "EPK_ORG_POSITION__ORG_UNIT";
  public static final String orgUnitRole = "EPK_ORG_UNIT__ROLE";
  public static final String orgPosition = "EPK_ORG_POSITION";
  public static final String ptSource = "EPK_PT_SOURCE";
  public static final String ptDrain = "EPK_PT_DRAIN";
  public static final String orgChart = "EPK_ORG_CHART";
}
