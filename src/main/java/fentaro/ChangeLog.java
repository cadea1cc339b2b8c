/*
 * Has no fields or methods, so all instances are alike.
 */
package fentaro;

/**
 * Marks a change run; it holds no state.
 */
public final class ChangeLog {
   public ChangeLog() {
   }
}
