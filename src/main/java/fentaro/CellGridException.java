/*
 * Checked exception for cell grid errors, with optional message.
 */
package fentaro;

public final class CellGridException
		extends Exception {
	public CellGridException() {
	}

	public CellGridException(String message) {
		super(message);
	}
}
