/*
 * Subclass of PrismTextLayout that adds only a public no-argument constructor calling the
 * parent's.
 */
package fentaro;

import com.sun.javafx.text.PrismTextLayout;

/**
 * The JavaFX text layout that wraps a string into lines at a width.
 */
public final class LineLayout extends PrismTextLayout {
   public LineLayout() {
      super();
   }
}
