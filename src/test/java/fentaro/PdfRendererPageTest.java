package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The drawing code's PDF adapter on a page: shapes through their path sinks, and text in the
 * embedded font at the size the matrix gives, as a presentation page is drawn.
 */
public class PdfRendererPageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void shapesAndScaledTextLandOnThePage() throws Exception {
		File file = tmp.newFile("page.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfRenderer renderer = new PdfRenderer(pdf, new PdfContent(pdf, new float[] {300, 200}));
		RenderState fill = new RenderState();
		fill.paint = FillMode.FILL;
		fill.layer = 0xffffcc00;
		renderer.drawGlyphs(ShapeFactory.roundedRect(new FloatRect(20, 20, 120, 80), 10), fill);
		RenderState key = new DefaultKey();
		key.cap = FontStyle.withStyle(FontStyle.SANS_SERIF, 0);
		key.opacity = 12;
		key.layer = 0xff000000;
		renderer.drawString("Small", 30, 180, key);
		renderer.matrix.translate(150, 150);
		renderer.matrix.scale(2, 2);
		renderer.drawString("Large", 0, 0, key);
		pdf.finish();

		BufferedImage page = PdfLayerTest.render(file, 1);
		Assume.assumeTrue(page != null);
		assertEquals(0xffcc00, page.getRGB(70, 50) & 0xffffff);
		assertEquals(0xffffff, page.getRGB(70, 100) & 0xffffff);
		String words = PdfLayerTest.poppler("pdftotext", "-bbox", file.getPath(), "-");
		float small = height(words, "Small"), large = height(words, "Large");
		assertEquals(2 * small, large, 0.5f);
		assertEquals(180, top(words, "Small") + small * 0.8f, 4);
	}

	@Test
	public void aMessageEnvelopesFlapIsAVAsOnScreen() throws Exception {
		File file = tmp.newFile("message.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfRenderer renderer = new PdfRenderer(pdf, new PdfContent(pdf, new float[] {100, 60}));
		MessageRenderer message = new MessageRenderer(null, null);
		message.initialize();
		message.setBounds(new FloatRect(10, 10, 90, 50));
		message.draw(renderer, false);
		pdf.finish();

		BufferedImage page = PdfLayerTest.render(file, 1);
		Assume.assumeTrue(page != null);
		// The flap's halves run from the top corners to (50, 27.2), so a quarter in they pass y 18.6;
		// a stroked box would draw its bottom edge along y 27.2 instead.
		assertTrue(Integer.toHexString(page.getRGB(30, 18)), (page.getRGB(30, 18) & 0xff) < 0x60);
		assertEquals(page.getRGB(30, 40), page.getRGB(30, 27));
	}

	@Test
	public void aConversationLinkIsAWideLineWithAThinWhiteOneOnTop() throws Exception {
		File file = tmp.newFile("link.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfRenderer renderer = new PdfRenderer(pdf, new PdfContent(pdf, new float[] {40, 30}));
		ConversationLinkEdge link = new ConversationLinkEdge(null, null);
		link.initialize();
		renderer.matrix.translate(0, 0.5f);
		link.draw(renderer, false);
		pdf.finish();

		BufferedImage page = PdfLayerTest.render(file, 1);
		Assume.assumeTrue(page != null);
		// The default line, moved to y 15.5, is 4 wide in black with a 1 wide white one down its middle.
		assertEquals(0, page.getRGB(17, 14) & 0xffffff);
		assertEquals(0xffffff, page.getRGB(17, 15) & 0xffffff);
		assertEquals(0, page.getRGB(17, 16) & 0xffffff);
	}

	@Test
	public void aShadowedShapeIsRasterizedAtTheMatrixScale() throws Exception {
		DiagramRendererRulesTest.freshHome();
		File file = tmp.newFile("shadow.pdf");
		PdfDocument pdf = new PdfDocument(new FileOutputStream(file));
		PdfRenderer renderer = new PdfRenderer(pdf, new PdfContent(pdf, new float[] {200, 160}));
		Brush brush = new Brush(1, 0xff000000, FillMode.FILL);
		brush.setRotation(0xff0000ff);
		brush.setSize(2, 2, 0, 0xff808080);
		renderer.lineTo(2, 2);
		ExportPdfTest.onFxThread(() -> {
			renderer.drawGlyphs(ShapeFactory.rect(new FloatRect(20, 20, 60, 50)), brush);
			return null;
		});
		pdf.finish();

		BufferedImage page = PdfLayerTest.render(file, 1);
		Assume.assumeTrue(page != null);
		// The 40 by 30 rect at (20, 20), doubled, covers (40, 40) to (120, 100) on the page, in blue
		// (pale, as the shadow's effect draws it); unscaled it would end at (80, 70).
		for (int rgb : new int[] {page.getRGB(45, 45), page.getRGB(110, 90)}) {
			assertTrue(Integer.toHexString(rgb), (rgb & 0xff) - (rgb >> 16 & 0xff) > 0x20);
		}
	}

	private static Matcher word(String bbox, String word) {
		Matcher m = Pattern.compile("yMin=\"([0-9.]+)\" xMax=\"[0-9.]+\" yMax=\"([0-9.]+)\">" + word + "<").matcher(bbox);
		assertTrue(bbox, m.find());
		return m;
	}

	private static float height(String bbox, String word) {
		Matcher m = word(bbox, word);
		return Float.parseFloat(m.group(2)) - Float.parseFloat(m.group(1));
	}

	private static float top(String bbox, String word) {
		return Float.parseFloat(word(bbox, word).group(1));
	}
}
