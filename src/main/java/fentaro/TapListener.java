/*
 * Receives the released button when the release does not end a drag.
 */
package fentaro;

public interface TapListener {
   void onTapAction(WobbleButton button);
}
