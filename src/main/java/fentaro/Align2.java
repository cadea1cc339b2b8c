/*
 * Holds three integer alignment constants, numbered 0 to 2, start to end.
 */
package fentaro;

public final class Align2 {
	public static final int START = 0;
	public static final int CENTER = 1;
	public static final int END = 2;
}
