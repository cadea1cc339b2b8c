package fentaro;

/**
 * Node state with a finished flag: getFlag sets it, and getNode reads it.
 */
public class Settled extends NodeState3 {
	boolean finished;
	
	private boolean getNode() {
		return this.finished;
	}
	
	private void getFlag() {
		this.finished = true;
	}
	
}
