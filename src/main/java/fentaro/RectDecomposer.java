/*
 * Keeps no state besides the two constraint graphs and its rule list; the only rule is handed this
 * decomposer when it is built.
 */
package fentaro;

/**
 * Reduces a stack of decomposition entries with its rules and collects the separation
 * constraints the rules find: along x in xConstraints, along y in yConstraints.
 */
final class RectDecomposer {
	final ConstraintGraph xConstraints = new ConstraintGraph();
	final ConstraintGraph yConstraints = new ConstraintGraph();
	private final DecompRule[] rules = { new RectDecompRule(this) };

	RectDecomposer() {
	}

	/** Pushes entry and applies the rules until none matches any more. */
	final void push(LinkedNodeList entries, RectEntry entry) {
		entries.add(entry);
		boolean changed = true;
		// Full passes over the rules repeat while any rule reports a match, so one rule can act on
		// entries that another rule has changed.
		while (changed) {
			changed = false;
			for (int i = 0; i < rules.length; i++) {
				if (rules[i].apply(entries)) {
					changed = true;
				}
			}
		}
	}
}
