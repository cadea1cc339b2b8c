/*
 * Holds one shared constant; the private constructor keeps the class from being instantiated.
 */
package fentaro;

/**
 * Default codes of the text boxes: 0 means no special wrapping.
 */
public final class DefaultConstants {
   public static final int DEFAULT_VALUE = 0;

   private DefaultConstants() {
   }
}
