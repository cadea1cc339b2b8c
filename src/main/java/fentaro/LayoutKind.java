package fentaro;

/**
 * Has no constants; FIRST and SECOND are plain int codes 1 and 2.
 */
public enum LayoutKind {
   ;
   public static final int FIRST;
   public static final int SECOND;
   /** Hit test against the drawn shape. */
   public static final int HIT_TEST = 1;
   /** Hit test against the bounds grown by 10, as dragging and snapping use. */
   public static final int DRAG = 2;
   public static final int BOUNDS = 2;
   public static final int EDGE = 2;
   private static final int[] VALUES;

   private static int[] valueArray() {
      return VALUES.clone();
   }

   private LayoutKind(String name, int ordinal) {
   }

   static {
      FIRST = 1;
      SECOND = 2;
      VALUES = new int[]{FIRST, SECOND};
   }
}
