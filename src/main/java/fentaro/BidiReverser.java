/*
 * Right-to-left characters (Hebrew 0x0591 to 0x05F4, Arabic 0x0600 to 0x06FF) are emitted one by
 * one from the end of the input. Each run of other characters is collected backwards and flipped
 * again before it is emitted, so the run keeps its reading order.
 */
package fentaro;

/**
 * Reverses strings that contain Hebrew or Arabic characters.
 */
public final class BidiReverser {

  // reverses the string while runs of other characters keep their order
  private static String reverseRtlRuns(final String input) {
    StringBuilder reversion = new StringBuilder();
    StringBuilder oesite = new StringBuilder();

    for (int i = input.length() - 1; i >= 0; i--) {
      char input_i = input.charAt(i);
      if (isHebrew(input_i) || isArabic(input_i)) {
        if (oesite.length() > 0) {
          reversion.append(oesite.reverse());
          oesite.setLength(0);
        }
        reversion.append(input_i);
      } else {
        oesite.append(input_i);
      }
    }
    // Example: with X and Y Hebrew, "abXY" gives "YXab"; this final flush emits the run that began
    // the input.
    reversion.append(oesite.reverse());

    return reversion.toString();
  }

  
  private static boolean isHebrew(final char inp) {
    if (inp >= 0x0591 && inp <= 0x05F4)
      return true;
    
    return false;
  }

  private static boolean isArabic(final char inp) {
    if (inp >= 0x0600 && inp <= 0x06FF)
      return true;
    
    return false;
  }

}
