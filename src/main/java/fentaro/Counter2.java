/*
 * Holds an int value that starts at zero, with private accessors.
 */
package fentaro;

public final class Counter2 extends Object {
	int value = 0;
	
	private int getValue() {
		return this.value;
	}
	private void setValue(int value) {
		this.value = value;
	}
	
}
