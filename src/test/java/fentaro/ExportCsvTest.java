/*
 * Opens a bundled sample project, renames the first object of one presentation to a name with
 * quotes and a line break, exports that presentation to CSV and parses the file back. The parser
 * in fields accepts only lines made wholly of double-quoted, comma-separated fields, so any
 * unquoted text fails the test. The file is read as blocks split by blank lines, each block a
 * one-field title line, a header that starts with the localized name and description, and one row
 * per object. The static sample helper is shared with the image and PDF tests, and freshHome runs
 * before any of them.
 */
package fentaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.selvira.fentaro.e3.Presentation;
import de.selvira.fentaro.e3.PresentationObject;
import de.selvira.fentaro.e3.Project;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

/**
 * The editor's CSV export (J53) of a presentation opened from a sample.
 */
public class ExportCsvTest {

	private static File dir;

	@BeforeClass
	public static void freshHome() throws Exception {
		// Points user.home at a new temporary directory, so code that reads that property sees an
		// empty home for this class.
		dir = Files.createTempDirectory("fentaro-csv-test").toFile();
		System.setProperty("user.home", dir.getPath());
	}

	/** Opens a sample the way the home screen does. */
	static Project sample(String name) {
		// A one-element array lets the lambda hand its result out, because a lambda can only
		// capture effectively final locals.
		Project[] out = new Project[1];
		DatabaseSession.getInstance().runInTransaction(() -> {
			try (InputStream in = ExportCsvTest.class.getClassLoader().getResourceAsStream(name)) {
				RegistryMatcher matcher = new RegistryMatcher();
				matcher.bind(Integer.class, IntegerTransform.class);
				out[0] = ProjectXmlImporter.getInstance().readProject(new Persister(matcher),
					ProjectXmlImporter.unwrapGzipStream(in));
			} catch (Exception e) {
				// The transaction body is a lambda that cannot throw checked exceptions, so
				// failures to read or parse are rethrown unchecked.
				throw new RuntimeException(e);
			}
		});
		return out[0];
	}

	/** The fields of a line of quoted fields, with doubled quotes made single. */
	private static List<String> fields(String line) {
		List<String> fields = new ArrayList<String>();
		// One match is a quoted run of non-quote characters or doubled quotes, followed by a comma
		// or the end of the line; for "a","b""c" the loop yields a and b"c.
		Matcher m = Pattern.compile("\"((?:[^\"]|\"\")*)\"(,|$)").matcher(line);
		int end = 0;
		// Requiring each match to start where the last one ended keeps the fields contiguous; a
		// gap or stray text ends the loop early.
		while (m.find() && m.start() == end) {
			fields.add(m.group(1).replace("\"\"", "\""));
			end = m.end();
		}
		// The consumed length must equal the whole line, otherwise the assertion fails with the
		// line itself as the message.
		assertEquals(line, line.length(), end);
		return fields;
	}

	@Test
	public void aBlockPerTypeWithHeaderAndARowPerObject() throws Exception {
		Project project = sample("flow_sample.cubettoxml");
		Presentation presentation = project.getAnyPresentation();
		PresentationObject first = presentation.getPresentationObjects().get(0);
		// The quoted word and the line break exercise quoting and line-break handling in the
		// exporter.
		DatabaseSession.getInstance().runInTransaction(() -> first.getObject().setName("Say \"hi\"\nnow"));

		File file = new File(dir, "flow.csv");
		CsvExporter.exportCsv(presentation, file);
		String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

		int rows = 0;
		for (String block : csv.split("\n\n")) {
			String[] lines = block.split("\n");
			assertEquals(block, 1, fields(lines[0]).size());
			List<String> header = fields(lines[1]);
			assertEquals(Localizer.getString("name"), header.get(0));
			assertEquals(Localizer.getString("description"), header.get(1));
			// Rows start after the title and header; every row must have exactly as many fields as
			// its header.
			for (int i = 2; i < lines.length; i++) {
				assertEquals(lines[i], header.size(), fields(lines[i]).size());
				rows++;
			}
		}
		// Summed over all blocks, the rows must equal the number of objects in the presentation.
		assertEquals(presentation.getPresentationObjects().size(), rows);
		// Quotes in a name are doubled and its line break becomes a space.
		assertTrue(csv, csv.contains("\n\"Say \"\"hi\"\" now\",\""));
	}
}
