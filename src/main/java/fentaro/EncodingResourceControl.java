package fentaro;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Resource bundle control class for decoding .properties files with encoding.
 * 
 */
final class EncodingResourceControl extends ResourceBundle.Control {
	/**
	 * The encoding used for .properties files.
	 */
	private final String encoding;

	/**
	 * Constructor method.
	 */
	EncodingResourceControl(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Overrides method in parent class.
	 */
	@Override
	public final ResourceBundle newBundle(String baseName, Locale locale,
			String format, ClassLoader loader, boolean reload)
			throws java.io.IOException, java.lang.IllegalAccessException,
			java.lang.InstantiationException {
		// Try to retrieve properties resource bundle.
		URL url =
				loader.getResource(toResourceName(toBundleName(baseName,
						locale), "properties"));

		// Check if bundle found.
		if (url == null) {
			// No resource bundle found for required locale. Try to use
			// fallback (English).
			url =
					loader.getResource(toResourceName(toBundleName(baseName,
							Locale.ENGLISH), "properties"));
		}

		// Check if a bundle was found.
		if (url != null) {
			// Set up property bundle by encoding.
			try {

				// An unknown encoding name raises an IOException here, which is caught below.
				return new PropertyResourceBundle(new InputStreamReader(url
						.openStream(), encoding));
			} catch (Exception e) {
				// The failure is only logged; loading then continues with the default
				// implementation.
				Log.reportException("exception thrown during bundle initialization", e);
			}
		}

		// Fall back to the default implementation.
		return super.newBundle(baseName, locale, format, loader, reload);
	}
}
