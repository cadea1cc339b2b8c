package fentaro;

/**
 * This utility class provides the keys under which sequence constraint data
 * is stored on a <code>Graph</code>.
 */
class SequenceConstraintKeys {

	/**
	 * Property key for details of identifier-to-node mapping.
	 */
	static final Object idToNodeKey;

	/**
	 * Property key for the head/tail flags.
	 */
	static final Object headTailKey;

	static {
		// These keys are assigned once and shared by every builder and by any reader looking up
		// the same data.
		idToNodeKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.ID_2_NODE_DPKEY";
		headTailKey = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.HEAD_TAIL_DPKEY";
	}

}
