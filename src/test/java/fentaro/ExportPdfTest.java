/*
 * Exports a sample project, extended with a nested view holding its own presentation, to a PDF on
 * the JavaFX thread. It then inspects the file with the poppler tools through PdfLayerTest: three
 * pages, the nested presentation on page 1, the main one with project name and an object label on
 * page 2, and dark pixels in the bottom rows of page 2's rendering. When pdfinfo gives no result
 * the test is skipped rather than failed. freshHome and onFxThread are also used by
 * ExportImageTest.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;
import de.selvira.fentaro.e3.View;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's project PDF export (J50) of a project opened from a sample, run on the JavaFX
 * thread as the Export menu runs it.
 */
public class ExportPdfTest {

	private static File dir;

	@BeforeClass
	public static void freshHome() throws Exception {
		dir = Files.createTempDirectory("fentaro-pdf-test").toFile();
		System.setProperty("user.home", dir.getPath());
		// Platform.startup throws IllegalStateException when the toolkit is already running in
		// this JVM, so swallowing it makes this method safe to call from several test classes.
		try {
			Platform.startup(() -> { });
		} catch (IllegalStateException e) {
			// already started
		}
	}

	/**
	 * Queues work on the FX application thread and blocks the caller until it finishes; any
	 * Throwable, assertion errors included, completes the future exceptionally, so get rethrows it
	 * wrapped in an ExecutionException. Called from the FX thread itself, the queued task could
	 * not run while get blocks, and the call would end in a TimeoutException after 60 seconds.
	 */
	static <T> T onFxThread(java.util.concurrent.Callable<T> work) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				result.complete(work.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	@Test
	public void aPagePerPresentationNestedViewsFirstWithTheFooter() throws Exception {
		Project project = ExportCsvTest.sample("flow_sample.cubettoxml");
		Presentation main = project.getAnyPresentation();
		DatabaseSession.getInstance().runInTransaction(() -> {
			project.setName("Order handling");
			main.setName("Overview");
			// A view nested under the main view, of the same type, gets a presentation named
			// Detail; the count below expects three presentations in all.
			View nested = View.create(main.getView(), main.getView().getViewType());
			Presentation.create(nested, main.getPresentationType()).setName("Detail");
		});
		assertEquals(3, project.countPresentations());

		File file = new File(dir, "project.pdf");
		onFxThread(() -> {
			PresentationExporter.exportProject(new AttributeHolder(), project,
				new BufferedOutputStream(new FileOutputStream(file)), true).finish();
			return null;
		});

		String info = PdfLayerTest.poppler("pdfinfo", file.getPath());
		Assume.assumeTrue(info != null);
		// (?s) lets .* span line breaks; the line must read Pages: followed by spaces and exactly
		// 3.
		assertTrue(info, info.matches("(?s).*Pages: +3\\n.*"));
		// -f and -l limit extraction to page 1, and "-" sends the text to standard output; the
		// nested presentation is expected to come first.
		String nested = PdfLayerTest.poppler("pdftotext", "-f", "1", "-l", "1", file.getPath(), "-");
		assertTrue(nested, nested.contains("Detail"));
		String overview = PdfLayerTest.poppler("pdftotext", "-f", "2", "-l", "2", file.getPath(), "-");
		assertTrue(overview, overview.contains("Overview") && overview.contains("Order handling"));
		// The objects' labels are drawn as text too.
		String label = null;
		// The first object with a non-empty name supplies the label; if none has one, label stays
		// null and String.contains(null) throws a NullPointerException.
		for (PresentationObject po : main.getPresentationObjects()) {
			String name = po.getObject().getName();
			if (label == null && name != null && name.length() > 0) {
				label = name;
			}
		}
		assertTrue(overview, overview.contains(label));
		// The footer is drawn opaque: the project name's line under the drawing shows dark pixels.
		BufferedImage page = PdfLayerTest.render(file, 2);
		// darkest keeps the smallest low byte (the blue channel) over the bottom 28 rows of page
		// 2; a value under 192 means something darker than light grey was drawn there.
		int darkest = 255;
		for (int y = page.getHeight() - 28; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				darkest = Math.min(darkest, page.getRGB(x, y) & 0xff);
			}
		}
		assertTrue("darkest " + darkest, darkest < 192);
	}
}
