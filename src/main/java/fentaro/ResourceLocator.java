/*
 * Three independent static lookups for a settings location, each turning failure into null instead
 * of an exception.
 */
package fentaro;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Finds the URL of a settings file: in the user's home directory, as a written URL, or as a
 * resource on the class path. Each lookup returns null when nothing is found.
 */
final class ResourceLocator {
	private ResourceLocator() {
	}

	/**
	 * The named file in the user's home directory, if it exists.
	 */
	static URL findProfile(final String name) {
		final File f = new File(System.getProperty("user.home"), name);
		// Missing paths and directories both fail isFile and yield null.
		if (!f.isFile()) {
			return null;
		}
		try {
			return f.toURI().toURL();
		} catch (final MalformedURLException e) {
			return null;
		}
	}

	static URL findUrl(final String spec) {
		try {
			// Only the syntax is checked; nothing tells whether the URL can be opened.
			return new URL(spec);
		} catch (final MalformedURLException e) {
			return null;
		}
	}

	static URL findResource(final String name) {
		return ResourceLocator.class.getClassLoader().getResource(name);
	}
}
