/*
 * Holds the core filter that a wrapping stage delegates to. The core is set through the
 * constructor or setDelegate, and getDelegate returns it, or null until it is set.
 */
package fentaro;

/**
 * Base of a layout stage that wraps a core layouter: the stage does its own work in doLayout and
 * runs the core through getFilter(). Calls under the other names of the Filter ring reach
 * doLayout and canLayout of the subclass.
 */
public abstract class AbstractLayoutFilter implements Filter {
	private Filter core;

	protected AbstractLayoutFilter() {
	}

	protected AbstractLayoutFilter(Filter core) {
		this.core = core;
	}

	@Override
	public Filter getDelegate() {
		return core;
	}

	@Override
	public void setDelegate(Filter core) {
		this.core = core;
	}
}
