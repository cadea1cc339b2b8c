package fentaro;

/**
 * Has no constants; FIRST and SECOND are plain int codes 1 and 2.
 */
public enum LayoutKind {
   ;
   public static final int FIRST;
   public static final int SECOND;
   private static final int[] VALUES;

   private static int[] valueArray() {
      return (int[])VALUES.clone();
   }

   private LayoutKind(String name, int ordinal) {
   }

   static {
      FIRST = 1;
      SECOND = 2;
      VALUES = new int[]{FIRST, SECOND};
   }
}
