/*
 * Wraps one flag given at construction. No setter exists, so it stays fixed for the object's
 * lifetime.
 */
package fentaro;

/**
 * Settings a graph carries under OrderingKeys.SETTINGS_KEY: whether segment nodes are tracked
 * against the layer index while edges are split into segments.
 */
public class OrderingSettings {
	private boolean enabled;

	public OrderingSettings(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return enabled;
	}
}
