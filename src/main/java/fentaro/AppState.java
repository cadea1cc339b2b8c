/*
 * Keeps one shared instance, created on first request, whose public enabled flag other code reads
 * and writes directly.
 */
package fentaro;

/**
 * Application-wide flags. enabled is false while the editor switches presentations.
 */
public final class AppState {
   private static AppState instance;
   public boolean enabled = true;

   private AppState() {
   }

   public static AppState getInstance() {
      // The instance is made on the first call and every later call returns that same object.
      if (instance == null) {
         instance = new AppState();
      }
      return instance;
   }
}
