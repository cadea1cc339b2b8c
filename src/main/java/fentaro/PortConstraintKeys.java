package fentaro;

/**
 * Data provider keys for port constraints.
 */
public abstract interface PortConstraintKeys {
  /**
   * A {@link PropertyStore data property} key used to specify constraints on
   * the <em>source</em> node, i.e. the source node's <i>side</i> the connection
   * is attached to.
   */
  public static final Object sourcePortConstraintKey = sourcePortConstraintKeyValue();
  /**
   * A {@link PropertyStore data property} key used to specify constraints on
   * <em>target</em> node, i.e. the target node's <i>side</i> the connection is
   * attached to.
   */
  public static final Object targetPortConstraintKey = targetPortConstraintKeyValue();
  /**
   * A {@link PropertyStore data property} key used to retrieve the optional
   * source port group id.
   */
  public static final Object sourceGroupIdKey = sourceGroupIdKeyValue();
  /**
   * A {@link PropertyStore data property} key used to retrieve the optional
   * target port group id.
   */
  public static final Object targetGroupIdKey = targetGroupIdKeyValue();

  /**
   * The values come from methods, so the fields are not compile-time constants and are not copied
   * into classes that read them. Each key has its own string, so no two keys collide.
   */
  static Object sourcePortConstraintKeyValue() {
    return "y.layout.PortConstraintKeys.PortConstraintKeys.SPC_KEY";
  }

  static Object targetPortConstraintKeyValue() {
    return "y.layout.PortConstraintKeys.PortConstraintKeys.TPC_KEY";
  }

  static Object sourceGroupIdKeyValue() {
    return "y.layout.PortConstraintKeys.SOURCE_GROUPID_KEY";
  }

  static Object targetGroupIdKeyValue() {
    return "y.layout.PortConstraintKeys.TARGET_GROUPID_KEY";
  }
}
