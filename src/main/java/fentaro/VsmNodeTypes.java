/*
 * Byte type codes used by the layout classes, with two predicates that sort some codes into
 * container and leaf sets. The placer stage picks partition cells by these codes, and the edge
 * cost calculator tests edges against TYPE_FOUR.
 */
package fentaro;

/**
 * Enumeration of artifact types in a BPMN/VSM diagram.
 * 
 */
public final class VsmNodeTypes {

	public static final byte TYPE_ZERO = 0;

	public static final byte TYPE_FOUR = 4;

	public static final byte TYPE_FIVE = 5;

	public static final byte TYPE_TWO = 2;

	public static final byte TYPE_THREE = 3;

	public static final byte TYPE_SIX = 6;

	private static boolean isNonZero(int type) {
		return type != TYPE_ZERO;
	}

	public static final byte TYPE_TWENTY_ONE = 21;

	public static final byte TYPE_TWENTY_TWO = 22;

	public static final byte TYPE_TWENTY_THREE = 23;

	public static final byte TYPE_TWENTY_FOUR = 24;

	public static final byte TYPE_TWENTY_FIVE = 25;

	public static final byte TYPE_TWENTY_SIX = 26;

	public static final byte TYPE_TWENTY_SEVEN = 27;

	public static final byte TYPE_TWENTY_EIGHT = 28;

	public static final byte TYPE_TWENTY_NINE = 29;

	public static final byte TYPE_THIRTY = 30;

	/**
	 * Containers are codes 3, 23, 24 and 25; leaves are 21, 22, 26, 27 and 28, so no code is in
	 * both and 29 or 30 is in neither.
	 */
	public static boolean isContainerType(int t) {
		return t == TYPE_THREE || t == TYPE_TWENTY_FOUR || t == TYPE_TWENTY_THREE || t == TYPE_TWENTY_FIVE;
	}

	public static boolean isLeafType(int t) {
		return t == TYPE_TWENTY_ONE || t == TYPE_TWENTY_TWO || t == TYPE_TWENTY_SIX || t == TYPE_TWENTY_EIGHT
				|| t == TYPE_TWENTY_SEVEN;
	}

}
