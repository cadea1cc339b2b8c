/*
 * Holds two ARGB colour constants with full alpha; the private constructor keeps the class from
 * being instantiated.
 */
package fentaro;

/**
 * Colours of the value stream map symbols (ARGB).
 */
public final class NodeFlags {
   /** Fill of the VSM symbols. */
   public static final int LIGHT_BLUE_COLOR = 0xFFDCE6F2;
   /** Outline of the VSM symbols. */
   public static final int DARK_BLUE_COLOR = 0xFF1F497D;

   private NodeFlags() {
   }
}
