/*
 * Renders a sample presentation on the JavaFX thread through a PresentationScrollPane, once at its
 * default size written to a PNG and once at twice the layout bounds as print does. The PNG must be
 * at least the bounds plus a margin, transparent in its corner and not empty inside a 10-pixel
 * border, and the print image must be square and larger than the PNG.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's image export (J52) and the print rendering (J55) of a presentation opened from a
 * sample, through PresentationScrollPane.renderImage as the Export menu calls it.
 */
public class ExportImageTest {

	private static File dir;

	@BeforeClass
	public static void freshHome() throws Exception {
		dir = Files.createTempDirectory("fentaro-image-test").toFile();
		System.setProperty("user.home", dir.getPath());
		// Starts the JavaFX platform, which onFxThread needs; this also resets user.home to that
		// method's own temporary directory.
		ExportPdfTest.freshHome();
	}

	@Test
	public void pngIsTheDrawingWithATransparentMarginAndPrintRendersAtTwice() throws Exception {
		Presentation presentation = ExportCsvTest.sample("flow_sample.cubettoxml").getAnyPresentation();
		File file = new File(dir, "flow.png");
		// A one-element array carries the layout bounds out of the FX-thread lambda.
		FloatRect[] bounds = new FloatRect[1];
		Image print = ExportPdfTest.onFxThread(() -> {
			PresentationScrollPane pane = new PresentationScrollPane(null);
			pane.canvas.setPresentation(presentation);
			bounds[0] = pane.canvas.presentation.getBounds();
			// A null size gives the default rendering, which is converted to an AWT image so
			// ImageIO can write it.
			ImageIO.write(SwingFXUtils.fromFXImage(pane.renderImage(null), null), "png", file);
			return pane.renderImage(new Size2(bounds[0].getWidth() * 2, bounds[0].getHeight() * 2));
		});

		BufferedImage png = ImageIO.read(file);
		// The drawing may reach past the layout bounds (strokes, labels), never fall short of them.
		assertTrue(png.getWidth() >= bounds[0].getWidth() + 20 - 4);
		assertTrue(png.getHeight() >= bounds[0].getHeight() + 20 - 4);
		// The alpha byte is the top byte of the ARGB value, so 0 here means the corner pixel is
		// fully transparent.
		assertEquals(0, png.getRGB(0, 0) >>> 24);
		boolean drawn = false;
		// The scan stops at the first pixel with any opacity.
		for (int x = 10; x < png.getWidth() - 10 && !drawn; x++) {
			for (int y = 10; y < png.getHeight() - 10 && !drawn; y++) {
				drawn = (png.getRGB(x, y) >>> 24) != 0;
			}
		}
		assertTrue(drawn);
		// Printing renders a square image at a finer scale than the exported one.
		assertEquals(print.getWidth(), print.getHeight(), 1);
		assertTrue(print.getWidth() > Math.max(png.getWidth(), png.getHeight()));
	}
}
