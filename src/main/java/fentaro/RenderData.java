/*
 * Holds only the final renderer reference, so one instance stays tied to one renderer for its
 * whole life.
 */
package fentaro;

import de.selvira.fentaro.renderer.PresentationObjectRenderer;

/**
 * Per-paint data of a renderer, made anew whenever its bounds change.
 */
public class RenderData {
   public final PresentationObjectRenderer renderer;

   public RenderData(PresentationObjectRenderer renderer) {
      this.renderer = renderer;
   }
}
