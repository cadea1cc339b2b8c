/*
 * Groups string keys under the FC_ prefix as compile-time constants that callers read directly;
 * since such constants are inlined, a changed value reaches other classes only once they are
 * recompiled.
 */
package fentaro;

public final class FcKeys {
  public static final String processLandscape = "FC_PROCESS_LANDSCAPE";
  /**
   * Property keys here use FC_PT_ followed by the owner and the member, joined by a double
   * underscore.
   */
  public static final String abstractProcessOrgUnit = "FC_PT_ABSTRACT_PROCESS__ORG_UNIT";
  public static final String abstractProcessRefinement = "FC_PT_ABSTRACT_PROCESS__REFINEMENT";
  public static final String mainProcess = "FC_MAIN_PROCESS";
  public static final String mainProcessPredecessor = "FC_PT_MAIN_PROCESS__PREDECESSOR";
  public static final String mainProcessTargets = "FC_PT_MAIN_PROCESS__TARGETS";
  public static final String mainProcessSupportProcesses = "FC_PT_MAIN_PROCESS__SUPPORT_PROCESSES";
  public static final String target = "FC_TARGET";
  public static final String targetProcesses = "FC_PT_TARGET__PROCESSES";
  public static final String supportProcess = "FC_SUPPORT_PROCESS";
  public static final String supportProcessProcesses = "FC_PT_SUPPORT_PROCESS__PROCESSES";
}
