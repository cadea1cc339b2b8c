/*
 * Holds the string key under which the ordering settings are looked up.
 */
package fentaro;

/**
 * Data provider key of the ordering settings.
 */
public interface OrderingKeys
{
	public static final Object SETTINGS_KEY = "OrderingKeys.SETTINGS_KEY";
}
