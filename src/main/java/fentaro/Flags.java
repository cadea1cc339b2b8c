/*
 * Bit flags above bit 19; MODE_THREE sets both mode bits.
 */
package fentaro;

public final class Flags {
	public static final int NONE = 0;
	public static final int MODE_ONE = 1 << 20;
	public static final int MODE_TWO = 1 << 21;
	public static final int MODE_THREE = MODE_ONE | MODE_TWO;
}
