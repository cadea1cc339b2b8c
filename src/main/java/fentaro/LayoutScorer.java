/*
 * Holds per-candidate score arrays indexed by the position of each Cell in the array given to the
 * constructor; indices maps a cell back to that position.
 */
package fentaro;

import java.util.HashMap;

/**
 * Scores of the label candidates of one labeling run: each candidate's index, and per index the
 * summed overlap of the candidate with node boxes (horizontalFit) and with edge paths
 * (verticalFit).
 */
final class LayoutScorer {
	final HashMap indices = new HashMap();
	final double[] horizontalFit;
	final double[] verticalFit;

	LayoutScorer(final Cell[] cells) {
		for (int i = 0; i < cells.length; i++) {
			// A cell that appears twice keeps its later index.
			indices.put(cells[i], Integer.valueOf(i));
		}
		// Both arrays start at 0.0 and have one slot per cell.
		horizontalFit = new double[cells.length];
		verticalFit = new double[cells.length];
	}
}
