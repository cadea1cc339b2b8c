/*
 * Configures a staged layout for grid placement: the constructor installs a default pre-stage, an
 * enabled grid core layout, a scaling placer and a ratio post-stage, then applies the size and
 * scale defaults. The private reset methods reapply those same defaults. Each setting is applied
 * only after an instanceof check, so a stage of another type is left untouched.
 */
package fentaro;

public final class CellGridView
		extends StagedLayout {
	double scale;
	int maxSize;
	int rowCount;
	int columnCount;

	public CellGridView() {
		preStage = new DefaultPreStage();

		// The grid core layout is bounded to between 4 and 20, the latter matching maxSize.
		int minimumSize = 4;
		GridCoreLayout coreLayout;
		(coreLayout = new GridCoreLayout()).enabled = true;
		coreLayout.setMinSize(minimumSize);
		setCoreLayout(coreLayout);

		placer = new ScalingPlacer();
		postStage = new RatioPostStage();
		scale = 1;
		if (placer instanceof ScalingPlacer) {
			((ScalingPlacer) placer).settings.setScale(1, 1);
		}
		if (postStage instanceof RatioPostStage) {
			((RatioPostStage) postStage).ratio = 0.125;
		}

		maxSize = 20;
		if (getCoreLayout() instanceof GridCoreLayout) {
			((GridCoreLayout) getCoreLayout()).setMaxSize(20);
		}

		if (placer instanceof ScalingPlacer) {
			ScalingPlacer scalingPlacer;
			(scalingPlacer = (ScalingPlacer) placer).settings.maxDistance = 40;
			scalingPlacer.settings.minDistance = 20;
		}
		// The limit is maxSize capped at 10, so the default 20 gives 10.
		if (postStage instanceof LimitPostStage) {
			((LimitPostStage) postStage).settings.setLimit(Math.min(maxSize, 10));
		}
		if (postStage instanceof RatioPostStage) {
			((RatioPostStage) postStage).ratio = 0.125;
		}
    }

	private int getMaxSize() {
		return maxSize;
	}

	private void resetSize() {
		int maximumSize;
		maxSize = maximumSize = 20;

		if (getCoreLayout() instanceof GridCoreLayout) {
			((GridCoreLayout) getCoreLayout()).setMaxSize(maximumSize);
		}

		if (placer instanceof ScalingPlacer) {
			ScalingPlacer scalingPlacer;
			(scalingPlacer = (ScalingPlacer) placer).settings.maxDistance = 40;
			scalingPlacer.settings.minDistance = 20;
		}
		if (postStage instanceof LimitPostStage) {
            ((LimitPostStage) postStage).settings.setLimit(Math.min(maximumSize, 10));
        }
		if (postStage instanceof RatioPostStage) {
			((RatioPostStage) postStage).ratio = 0.125;
		}
	}

	private double getScale() {
		return scale;
	}

	private void resetScale() {
		scale = 1;
		int scale1;

		if (placer instanceof ScalingPlacer) {
			((ScalingPlacer) placer).settings.setScale(scale1 = 1, scale1);
		}
		if (postStage instanceof RatioPostStage) {
			((RatioPostStage) postStage).ratio = 0.125;
		}
	}
}
