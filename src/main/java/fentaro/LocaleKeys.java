/*
 * Holds two plain keys and six language tags as String constants; zhHans is the only tag with a
 * script part, zh-Hans.
 */
package fentaro;

public final class LocaleKeys {
	public static final String key = "key";
	public static final String icon = "icon";
	//ISO-Sprachcodes	
	public static final String de="de"; 
	public static final String en="en"; 
	public static final String ru="ru"; //russisch
	public static final String zhHans="zh-Hans"; //chinesisch
	public static final String es="es"; //spanisch
	public static final String fr="fr"; //französisch	
}
