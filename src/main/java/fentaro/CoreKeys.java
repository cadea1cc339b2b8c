/*
 * Carries a core layout run's mode and its group shape layouter, plus the key under which group
 * parents are published in mode 1.
 */
package fentaro;

/**
 * Settings of a core layout run shared by its RestrictionFilter: mode 1 publishes each node's
 * group parent under NODE_MAP_KEY while the core runs, mode 2 lays out groups with shape.
 */
final class CoreKeys {
	static final Object NODE_MAP_KEY = "CoreKeys.NODE_MAP_KEY";

	int mode;
	/**
	 * The default layouter is constructed with this object.
	 */
	SubgraphLayouter shape = new CageBoundsProvider(this);
}
