package fentaro;

/**
 * Internal helper class for node meta information. An instance can either
 * indicate only a normal node or a head/tail node.
 */
final class SequenceNodeInfo {
	Node2 node = null;
	/**
	 * Any other state value makes both isStart and isEnd false.
	 */
	byte state = 0; /* none: 0, head: 1, tail: 2 */
	int index = -1;

	final boolean isStart() {
		return 1 == state;
	}

	final boolean isEnd() {
		return 2 == state;
	}
}
