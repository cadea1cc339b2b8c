/*
 * Holds string keys under the VSM_ prefix as compile-time constants: a model type key and a
 * property type key, object type keys marked VSM_OT_, property keys marked VSM_PT_, and plain
 * value keys for transport, kanban, push and pull choices, time units and percent. Since these
 * constants are inlined into callers, changing a value requires recompiling every class that uses
 * it.
 */
package fentaro;

public final class VsmKeys {
  /**
   * This model type key ends in _MT, whereas other model type keys in these key classes begin with
   * MM_ or MT_.
   */
  public static final String modelType = "VSM_MT";
  /**
   * This value is the prefix that every property key here begins with, without the trailing
   * underscore.
   */
  public static final String propertyType = "VSM_PT";
  public static final String customerObjectType = "VSM_OT_CUSTOMER";
  public static final String inventoryObjectType = "VSM_OT_INVENTORY";
  public static final String kanbanPostObjectType = "VSM_OT_KANBAN_POST";
  public static final String loadLevelingObjectType = "VSM_OT_LOAD_LEVELING";
  public static final String processObjectType = "VSM_OT_PROCESS";
  public static final String safetyStockObjectType = "VSM_OT_SAFETY_STOCK";
  public static final String supermarketObjectType = "VSM_OT_SUPERMARKET";
  public static final String supplierObjectType = "VSM_OT_SUPPLIER";
  public static final String timeLineObjectType = "VSM_OT_TIME_LINE";
  public static final String productionControlObjectType = "VSM_OT_PRODUCTION_CONTROL";
  public static final String kaizenBurstObjectType = "VSM_OT_KAIZEN_BURST";
  public static final String kaizenBurstElementPropertyType = "VSM_PT_KAIZEN_BURST_ELEMENT";
  /**
   * These short property names stay as they stand; each value is VSM_PT_ followed by the same
   * letters in upper case.
   */
  public static final String hsProperty = "VSM_PT_HS";
  public static final String bsProperty = "VSM_PT_BS";
  public static final String sdProperty = "VSM_PT_SD";
  public static final String maProperty = "VSM_PT_MA";
  public static final String oaProperty = "VSM_PT_OA";
  public static final String fpyProperty = "VSM_PT_FPY";
  public static final String dataBoxProperty = "VSM_PT_DATA_BOX";
  public static final String typeProperty = "VSM_PT_TYPE";
  public static final String amountProperty = "VSM_PT_AMOUNT";
  /**
   * Plain value keys without an OT or PT segment begin here with the transport and inventory keys.
   */
  public static final String fifo = "VSM_FIFO";
  public static final String externalTransport = "VSM_EXTERNAL_TRANSPORT";
  public static final String manualTransport = "VSM_MANUAL_TRANSPORT";
  public static final String inventory = "VSM_INVENTORY";
  /**
   * The kanban type exists both as a property key and as an object type key, and five kanban value
   * keys follow them.
   */
  public static final String kanbanTypeProperty = "VSM_PT_KANBAN_TYPE";
  public static final String kanbanTypeObjectType = "VSM_OT_KANBAN_TYPE";
  public static final String kanbanWithdrawal = "VSM_KANBAN_WITHDRAWAL";
  public static final String kanbanProduction = "VSM_KANBAN_PRODUCTION";
  public static final String kanbanSignal = "VSM_KANBAN_SIGNAL";
  public static final String kanbanBatch = "VSM_KANBAN_BATCH";
  public static final String kanbanWithdrawalBatch = "VSM_KANBAN_WITHDRAWAL_BATCH";
  public static final String gosee = "VSM_GOSEE";
  public static final String numberOfWorkersProperty = "VSM_PT_NUMBER_OF_WORKERS";
  public static final String numberOfResourcesProperty = "VSM_PT_NUMBER_OF_RESOURCES";
  public static final String sourceProperty = "VSM_PT_SOURCE";
  public static final String drainProperty = "VSM_PT_DRAIN";
  /**
   * This is a property key, while push and pull below are plain value keys.
   */
  public static final String pushProperty = "VSM_PT_PUSH";
  public static final String pull = "VSM_PULL";
  public static final String push = "VSM_PUSH";
  public static final String materialFlowObjectType = "VSM_OT_MATERIAL_FLOW";
  public static final String informationFlowObjectType = "VSM_OT_INFORMATION_FLOW";
  public static final String incomingProperty = "VSM_PT_INCOMING";
  public static final String outgoingProperty = "VSM_PT_OUTGOING";
  /**
   * The time unit keys run from milliseconds to years, followed by percent, and none of them
   * carries an OT or PT segment.
   */
  public static final String milliSeconds = "VSM_MILLI_SECONDS";
  public static final String seconds = "VSM_SECONDS";
  public static final String minutes = "VSM_MINUTES";
  public static final String hours = "VSM_HOURS";
  public static final String days = "VSM_DAYS";
  public static final String weeks = "VSM_WEEKS";
  public static final String months = "VSM_MONTHS";
  public static final String years = "VSM_YEARS";
  public static final String percent = "VSM_PERCENT";
  /**
   * The three cycle-related property names keep their letters as they stand; their values repeat
   * those letters after VSM_PT_.
   */
  public static final String ctProperty = "VSM_PT_CT";
  public static final String nvaCtProperty = "VSM_PT_NVA_CT";
  public static final String vaCtProperty = "VSM_PT_VA_CT";
  public static final String valueAddedTimeProperty = "VSM_PT_VALUE_ADDED_TIME";
  public static final String leadTimeProperty = "VSM_PT_LEAD_TIME";
  public static final String customerDemandProperty = "VSM_PT_CUSTOMER_DEMAND";
  public static final String taktTimeProperty = "VSM_PT_TAKT_TIME";
}
