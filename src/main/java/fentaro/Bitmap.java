/*
 * write converts the JavaFX image to an AWT BufferedImage through SwingFXUtils, then encodes it
 * with ImageIO. JPEG gets an opaque RGB copy, and every other format is written as PNG.
 */
package fentaro;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;
import javax.imageio.ImageIO;

/**
 * Holds a JavaFX image; the byte constructor leaves it empty for the caller to set.
 */
public final class Bitmap {
   public Image image;

   public Bitmap(byte marker) {
   }

   public Bitmap(Image image) {
      this.image = image;
   }

   /**
    * JPEG has no alpha channel, so the image is drawn on white first.
    */
   public final void write(ImageFormat format, OutputStream out) throws IOException {
      BufferedImage img = SwingFXUtils.fromFXImage(image, null);
      if (format == ImageFormat.JPEG) {
         BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
         // Drawing with a white background colour fills transparent pixels with white instead of
         // leaving them undefined in the RGB copy.
         rgb.createGraphics().drawImage(img, 0, 0, java.awt.Color.WHITE, null);
         ImageIO.write(rgb, "jpg", out);
      } else {
         // Any format other than JPEG ends up here as PNG, which keeps the alpha channel.
         ImageIO.write(img, "png", out);
      }
   }
}
