package fentaro;

import org.simpleframework.xml.transform.Transform;

/**
 * Integer transform that treats empty strings as null.
 */
public class IntegerTransform implements Transform {
    /**
     * Parses the stored string into an integer or null when empty.
     */
    private static Integer parseInteger(String obj) {
        // Both null and "" read as null. Any other text goes to Integer.parseInt, so non-numeric
        // or out-of-range text such as "2147483648" throws NumberFormatException.
        if(obj == null) {
            return null;
        } else if(obj.isEmpty()) {
            return null;
        }

        return Integer.parseInt(obj);
    }

    /**
     * Formats the integer or returns null when unset.
     */
    private static String formatInteger(Integer obj) {
        if(obj != null) {
            return obj.toString();
        }

        return null;
    }

    @Override
    public String write(Object obj) {
        // Null writes as null, so a value read from "" writes back as null rather than "".
        final Integer myInt = (Integer) obj;
        final String s;

        if (myInt != null) {
            s = myInt.toString();
        } else {
            s = null;
        }

        return s;
    }

    @Override
    public Object read(String obj) {
        // This applies the same rules as parseInteger.
        final String s = obj;
        final Integer myInt;

        if (s == null) {
            myInt = null;
        } else if (s.isEmpty()) {
            myInt = null;
        } else {
            myInt = Integer.parseInt(obj);
        }

        return myInt;
    }
}
