package fentaro;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * String localizer.
 * 
 */
public final class Localizer {
	/**
	 * Stores all supported locales with their corresponding native language
	 * names.
	 */
	private static Map<Locale, String> languageNames =
			new HashMap<Locale, String>();

	/**
	 * Set up the language names for locales.
	 */
	static {
		// Keys are language-only locales, so lookups must strip the country first. The map is a
		// HashMap, so the key set has no defined order.
		languageNames.put(new Locale("en"), "English");
		languageNames.put(new Locale("de"), "Deutsch");
		languageNames.put(new Locale("zh-Hans"), "中文（简体中文）");
		languageNames.put(new Locale("ru"), "русский");
		languageNames.put(new Locale("es"), "español");
		languageNames.put(new Locale("fr"), "français");
		languageNames.put(new Locale("ja"), "日本語");
		languageNames.put(new Locale("nl"), "Nederlands");
		languageNames.put(new Locale("it"), "italiano");
		languageNames.put(new Locale("pt"), "português");
		languageNames.put(new Locale("pt-PT"), "português (Portugal)");
		languageNames.put(new Locale("da"), "dansk");
		languageNames.put(new Locale("fi"), "suomi");
		languageNames.put(new Locale("nb"), "norsk bokmål");
		languageNames.put(new Locale("sv"), "svenska");
		languageNames.put(new Locale("ko"), "한국어");
		languageNames.put(new Locale("zh-Hant"), "中文（繁體中文）");
		languageNames.put(new Locale("pl"), "polski");
		languageNames.put(new Locale("tr"), "Türkçe");
		languageNames.put(new Locale("uk"), "українська");
		languageNames.put(new Locale("ar"), "العربي");
		languageNames.put(new Locale("hr"), "hrvatski");
		languageNames.put(new Locale("cs"), "čeština");
		languageNames.put(new Locale("el"), "Ελληνικά");
		languageNames.put(new Locale("he"), "עברית");
		languageNames.put(new Locale("ro"), "română");
		languageNames.put(new Locale("sk"), "slovenčina");
		languageNames.put(new Locale("th"), "ไทย");
		languageNames.put(new Locale("id"), "Bahasa Indonesia");
		languageNames.put(new Locale("ms"), "Bahasa Melayu");
		languageNames.put(new Locale("en-GB"), "English (United Kingdom)");
		languageNames.put(new Locale("ca"), "català");
		languageNames.put(new Locale("hu"), "magyar");
		languageNames.put(new Locale("vi"), "Tiếng Việt");

		// These two entries use the codes key and icon rather than a language code.
		languageNames.put(new Locale("key"), "Fentaro Key");
		languageNames.put(new Locale("icon"), "Fentaro Icon");
	}

	/**
	 * @return The list of supported locales for the application
	 */
	private static Set<Locale> getSupportedLocales() {
		return languageNames.keySet();
	}

	/**
	 * @return The name of the language for the locale.
	 */
	private static String getLanguageName(Locale locale) {
		if (locale.getCountry() != null)
			locale = new Locale(locale.getLanguage());
		// Returns null for any language not put in the map above.
		return languageNames.get(locale);
	}

	/**
	 * @return The default locale the system is set to.
	 */
	public static Locale getDefaultLocale() {
		// Read on every call, so it follows whatever the JVM default is at that moment.
		return Locale.getDefault();
	}

	/**
	 * Bundle for the custom properties resource.
	 */
	private static ResourceBundle bundle = null;

	/**
	 * Date formatter.
	 */
	private static DateFormat dateFormat = null;

	/**
	 * Time formatter.
	 */
	private static DateFormat timeFormat = null;

	/**
	 * Name of the resource bundle.
	 */
	private static final String bundleName = "localizable";

	/**
	 * @return Custom properties resource bundle.
	 */
	private static ResourceBundle getBundle() {
		// The bundle is loaded once and cached for the life of the class, so a later change to the
		// default locale does not reload it. Loading reads UTF-8 text through
		// EncodingResourceControl rather than the ISO-8859-1 default of plain property bundles.
		if (bundle == null) {
			// Create control class for encoding UTF-8.
			EncodingResourceControl control =
					new EncodingResourceControl("UTF-8");

			// Read required resource bundle.
			bundle =
					ResourceBundle.getBundle(bundleName,
							Localizer.getDefaultLocale(), control);

			// Log loaded locale.
			System.out.println("resource bundle '" + bundleName + "' locale '"
					+ bundle.getLocale() + "'");
		}

		return bundle;
	}

	/**
	 * Looks up the translation for a key, loading the bundle on first use.
	 * 
	 * @param key The key to look up the translation for.
	 * @return The translation for the key.
	 */
	public static String getString(String key) {
		// ResourceBundle.getString throws MissingResourceException when the key is in neither the
		// loaded bundle nor its parents, so callers receive an exception, never null.
		return getBundle().getString(key);
	}
}
