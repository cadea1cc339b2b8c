package fentaro;

// Reorders a string read from its end: runs of Arabic characters are copied
// as they come, runs of other characters are reversed back into their
// original order.
public final class ArabicText
{
   /**
    * For "xy" followed by Arabic letters p and q, the result is q, p, x, y. The Arabic run comes
    * out mirrored, while the other run keeps its order.
    */
   private static String reverseLatinRuns(String ducttape)
   {
      StringBuilder duckbuilder = new StringBuilder();
      StringBuilder tapebuilder = new StringBuilder();
      int i = ducttape.length() - 1;
      boolean zedmode = true;
      for(; i >= 0; i--)
      {
         char zed = ducttape.charAt(i);
         if(zedmode)
         {
            if(isArabic(zed))
               duckbuilder.append(zed);
            else
            {
               tapebuilder.append(zed);
               zedmode = false;
            }
         }
         else
         {
            if(isArabic(zed))
            {
               zedmode = true;
               // Reversing restores the run's original order before it is appended.
               duckbuilder.append(tapebuilder.reverse());
               tapebuilder.setLength(0);
               duckbuilder.append(zed);
            }
            else
               tapebuilder.append(zed);
         }
      }
      // A non-Arabic run at the start of the string is only flushed here.
      if(tapebuilder.length() > 0)
         duckbuilder.append(tapebuilder.reverse());
      return duckbuilder.toString();
   }
   
   // Only the basic Arabic block U+0600..U+06FF is recognised.
   private static boolean isArabic(char z)
   {
      if(z >= 0x600 && z <= 0x6ff)
         return true;
      else return false;
   }
}
