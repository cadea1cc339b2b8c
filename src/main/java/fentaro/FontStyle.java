/*
 * Immutable pair of a font family name and an integer style code, made through withStyle or taken
 * from DEFAULT (SansSerif, plain). isBold and isItalic read the code. equals and hashCode compare
 * both fields, so equal instances can serve as the same map key.
 */
package fentaro;

/**
 * A font family with a style code: 0 plain, 1 bold, 2 italic, 3 bold italic.
 */
public final class FontStyle {
   public static final String SANS_SERIF = "SansSerif";
   public static final FontStyle DEFAULT = new FontStyle(SANS_SERIF, 0);
   public final String family;
   public final int style;

   private FontStyle(String family, int style) {
      this.family = family;
      this.style = style;
   }

   public static FontStyle withStyle(String family, int style) {
      return new FontStyle(family, style);
   }

   public final boolean isBold() {
      // A code outside 0 to 3 reads as neither bold nor italic.
      return style == 1 || style == 3;
   }

   public final boolean isItalic() {
      return style == 2 || style == 3;
   }

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof FontStyle)) {
         return false;
      }
      FontStyle other = (FontStyle) obj;
      return style == other.style && family.equals(other.family);
   }

   @Override
   public final int hashCode() {
      return family.hashCode() * 31 + style;
   }
}
