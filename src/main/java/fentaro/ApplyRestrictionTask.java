/*
 * Wraps one call of a Filter's layout on a fixed LayoutGraph as a Runnable, so it can be handed to
 * any thread or executor.
 */
package fentaro;

final class ApplyRestrictionTask implements Runnable {
	final LayoutGraph layout;

	final Filter coreLayouter;

	ApplyRestrictionTask(Filter coreLayouter1, LayoutGraph layout1) {
		coreLayouter = coreLayouter1;
		layout = layout1;
	}

	@Override
	public final void run() {
		coreLayouter.layout(layout);
	}
}
