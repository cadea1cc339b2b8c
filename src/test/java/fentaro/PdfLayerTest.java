/*
 * Writes small PDF documents through the PDF layer into a temporary folder and checks them with
 * the poppler tools pdfinfo, pdftotext, pdffonts and pdftoppm. A helper runs a tool and returns
 * its output, or null when the tool cannot be started. Each check then either falls back to a raw
 * byte check or is skipped by an assumption. PdfRendererPageTest reuses the tool runner and the
 * page renderer.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PDF layer writes files a reader opens: pages, text in the embedded font, paths, colours and
 * images, checked with poppler's tools.
 */
public class PdfLayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static PdfFont font(PdfDocument pdf, String resource, float size) throws IOException {
		// Fonts come from the fonts/ folder on the class path; each is loaded before its size is
		// set.
		PdfFont font = new PdfFont(pdf, PdfLayerTest.class.getClassLoader().getResourceAsStream("fonts/" + resource));
		font.load();
		font.setSize(size);
		return font;
	}

	/** Output of a poppler tool, or null if it is not installed. */
	static String poppler(String... command) throws Exception {
		try {
			// Standard error is merged into the output, which is read to its end before waiting so
			// the process cannot block on a full pipe. A non-zero exit code fails the assertion
			// with that output as the message.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(out, 0, p.waitFor());
			return out;
		} catch (IOException e) {
			// An IOException, such as the tool not being found, returns null, which callers take
			// as the tool not being installed.
			return null;
		}
	}

	/** The page rendered at 72 dpi, one pixel per point, or null without pdftoppm. */
	static BufferedImage render(File pdf, int page) throws Exception {
		String prefix = new File(pdf.getParentFile(), "page" + page).getPath();
		// With -singlefile, pdftoppm writes exactly prefix.png, and -f and -l with the same number
		// render just that page. 72 dpi maps one point to one pixel, so pixel coordinates equal
		// page coordinates.
		if (poppler("pdftoppm", "-r", "72", "-f", "" + page, "-l", "" + page, "-singlefile", "-png", pdf.getPath(), prefix) == null) {
			return null;
		}
		return ImageIO.read(new File(prefix + ".png"));
	}

	@Test
	public void aPagePerContentWithExtractableText() throws Exception {
		File file = tmp.newFile("two.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfFont light = font(pdf, "roboto_light_ttf.stream", 12);
		PdfText first = new PdfText(light, "Prozess Übersicht");
		first.setPosition(20, 60);
		// The content is created with a page size of 200 by 100 points, which pdfinfo must report.
		first.draw(new PdfContent(pdf, new float[] {200, 100}));
		PdfContent second = new PdfContent(pdf, new float[] {300, 150});
		// A second font object of the same file is embedded once.
		second.drawString(font(pdf, "roboto_light_ttf.stream", 20), "Second page", 10, 50);
		pdf.finish();

		String info = poppler("pdfinfo", file.getPath());
		if (info == null) {
			// Without poppler, the raw bytes are read as ISO-8859-1 so each byte maps to one char.
			// They must show a page count of 2 and end with the end-of-file marker.
			String raw = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(raw.contains("/Count 2") && raw.endsWith("%%EOF\n"));
			return;
		}
		assertTrue(info, info.matches("(?s).*Pages: +2\\n.*"));
		assertTrue(info, info.matches("(?s).*Page size: +200 x 100 pts.*"));
		assertEquals("Prozess Übersicht", poppler("pdftotext", "-f", "1", "-l", "1", file.getPath(), "-").trim());
		assertEquals("Second page", poppler("pdftotext", "-f", "2", "-l", "2", file.getPath(), "-").trim());
		String fonts = poppler("pdffonts", file.getPath());
		// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
		// the number of matches: exactly one embedded CID TrueType entry for the font.
		assertEquals(fonts, 1, fonts.split("Roboto-Light +CID TrueType +Identity-H +yes", -1).length - 1);
	}

	@Test
	public void charactersTheFontLacksComeFromTheFallback() throws Exception {
		File dejavu = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// Skipped unless DejaVu Sans is installed at this path.
		Assume.assumeTrue(dejavu.exists());
		File file = tmp.newFile("fallback.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfFont light = font(pdf, "roboto_light_ttf.stream", 10);
		PdfFont fallback = new PdfFont(pdf, new FileInputStream(dejavu));
		fallback.load();
		fallback.setSize(10);
		int check = 0x2713;
		// Glyph index 0 shows the light font has no glyph for this code point, so the fallback
		// must supply it.
		assertEquals(0, light.glyph(check));
		String text = "ok \u2713";
		// The width with fallback must equal the light font's width of the first three characters
		// plus the fallback's width of the last one.
		assertEquals(light.stringWidth("ok ") + fallback.stringWidth("\u2713"), light.stringWidthWithFallback(fallback, text), 0.001f);
		new PdfText(light, text).setFallbackFont(fallback).setLocation(10, 20).draw(new PdfContent(pdf, new float[] {100, 40}));
		pdf.finish();

		String extracted = poppler("pdftotext", file.getPath(), "-");
		Assume.assumeTrue(extracted != null);
		assertEquals(text, extracted.trim());
	}

	@Test
	public void drawingIsPlacedFromTheTopLeftWithItsColours() throws Exception {
		File file = tmp.newFile("drawing.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfContent page = new PdfContent(pdf, new float[] {200, 100});
		// Colours are ARGB ints with alpha in the top byte. The red rectangle at 0,0 must show at
		// the top left of the rendered page, sampled at pixel 10,10.
		page.setFillColor(0xffff0000);
		page.fillRect(0, 0, 50, 20);
		// A half transparent fill, then an opaque one inside a saved state, then after restoring
		// the state an opaque one again: it must not keep the half transparency.
		page.setFillColor(0x800000ff);
		page.saveState();
		page.setFillColor(0xff0000ff);
		page.restoreState();
		page.setFillColor(0xff00ff00);
		// This closed path covers y 80 to 100, the bottom strip, sampled at 10,90; the band
		// between y 20 and 80 stays white.
		page.moveTo(0, 80);
		page.lineTo(50, 80);
		page.lineTo(50, 100);
		page.lineTo(0, 100);
		page.closePath();
		page.fillPath();
		// The image is 20 by 10 pixels, but only the left 10 columns are set to opaque blue; the
		// right half keeps the zero, fully transparent pixels of a new ARGB image.
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				image.setRGB(x, y, 0xff0000ff);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		PdfImage pdfImage = new PdfImage(pdf, new ByteArrayInputStream(png.toByteArray()));
		// Placed at x 100, the blue half covers page x 100 to 110 and the transparent half x 110
		// to 120, sampled at 105 and 115.
		pdfImage.setPosition(100, 0);
		pdfImage.draw(page);
		pdf.finish();

		BufferedImage shown = render(file, 1);
		// Skipped when pdftoppm is missing.
		Assume.assumeTrue(shown != null);
		assertEquals(0xff0000, shown.getRGB(10, 10) & 0xffffff);
		assertEquals(0x00ff00, shown.getRGB(10, 90) & 0xffffff);
		assertEquals(0xffffff, shown.getRGB(10, 50) & 0xffffff);
		assertEquals(0x0000ff, shown.getRGB(105, 5) & 0xffffff);
		// The transparent half of the image shows the white page.
		assertEquals(0xffffff, shown.getRGB(115, 5) & 0xffffff);
	}
}
