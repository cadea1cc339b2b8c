/*
 * Two distinct string constants, one for each edge end, used as data provider keys.
 */
package fentaro;

/**
 * Data provider keys of the port rules at the source and target ends.
 */
public interface PortRuleKeys
{
	public static final Object SOURCE_RULE_KEY = "PortRuleKeys.SOURCE_RULE_KEY";
	public static final Object TARGET_RULE_KEY = "PortRuleKeys.TARGET_RULE_KEY";
}
