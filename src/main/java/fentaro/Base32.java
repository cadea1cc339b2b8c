/*
 * Converts bytes to Base32 text and back, five bits per character. encode moves a byte index and a
 * bit offset through the input, cutting each 5-bit group from one byte or across two and looking
 * it up in ALPHABET; decode moves the same kind of cursor through an output array, ORing in each
 * character's 5-bit value from DECODE_TABLE.
 */
package fentaro;

public final class Base32 {
    public static String encode(byte[] data) {
        int outIndex = 0;
        int inShift = 0;
        int paddingChars = 0;

        // Padding follows the whole input length: 1, 2, 3 or 4 bytes give 6, 4, 3 or 1 '='
        // characters, and any other length, 0 included, gives none; the switch after the loop
        // appends the same counts.
        switch (data.length) {
            case 1:
                paddingChars = 6;
                break;
            case 2:
                paddingChars = 4;
                break;
            case 3:
                paddingChars = 3;
                break;
            case 4:
                paddingChars = 1;
                break;
        }

        // Only an initial capacity; + binds tighter than <<, so this is (length+7)*8/5 plus
        // padding, e.g. 1 byte gives 64/5 = 12 plus 6 = 18.
        StringBuffer result = new StringBuffer((data.length + 7 << 3) / 5 + paddingChars);
        
        while (outIndex < data.length) {
            // Java bytes are signed, so negatives get 256 added: -1 becomes 255.
            int firstByte = data[outIndex] >= 0 ? data[outIndex] : data[outIndex] + 256;
            int secondByte = 0;
            int encodedValue;
            
            // An offset above 3 leaves fewer than 5 bits in this byte, so the group joins its low
            // 8-inShift bits with the top of the next byte, or zeros past the end; e.g. at offset
            // 5 the mask is 7, the offset becomes 2 and the value is low3 << 2 | next >> 6.
            if (inShift > 3) {
                if (outIndex + 1 < data.length) {
                    secondByte = data[outIndex + 1] >= 0 ? data[outIndex + 1] : data[outIndex + 1] + 256;
                }

                firstByte &= 255 >> inShift;
                inShift = (inShift + 5) % 8;
                encodedValue = firstByte << inShift | secondByte >> 8 - inShift;
                outIndex++;
            } else {
                // Otherwise the group sits inside this byte, e.g. the top five bits (>> 3) at
                // offset 0 or the low five at offset 3; the index advances only when the offset
                // wraps to 0.
                encodedValue = firstByte >> 8 - (inShift + 5) & 31;
                inShift = (inShift + 5) % 8;
                
                if (inShift == 0) {
                    outIndex++;
                }
            }

            result.append(ALPHABET.charAt(encodedValue));
        }

        switch (data.length) {
            case 1:
                result.append("======");
                break;
            case 2:
                result.append("====");
                break;
            case 3:
                result.append("===");
                break;
            case 4:
                result.append("=");
        }

        return result.toString();
    }

    public static byte[] decode(String encoded) {
        // Output length is chars*5/8, not counting trailing '=' padding. Example: 8 chars give 5
        // bytes. Characters outside the table's range, or whose entry is 255, add no bits.
        int dataLength = encoded.length();
        while (dataLength > 0 && encoded.charAt(dataLength - 1) == '=') {
            dataLength--;
        }
        byte[] decoded = new byte[dataLength * 5 / 8];
        int inShift = 0;
        int outIndex = 0;

        for (int charIndex = 0; charIndex < encoded.length(); charIndex++) {
            int lookupIndex = encoded.charAt(charIndex) - 48;
            
            if (lookupIndex >= 0 && lookupIndex <= 79) {
                int value = DECODE_TABLE[lookupIndex];
                
                if (value != 255) {
                    // Here the 5 bits overflow the current byte: value >>> newOffset fills its low
                    // end and value << 8-newOffset puts the rest at the top of the next byte, the
                    // byte cast in |= dropping the shifted-out bits.
                    if (inShift > 3) {
                        inShift = (inShift + 5) % 8;
                        decoded[outIndex] |= value >>> inShift;
                        outIndex++;
                        
                        // Stopping once the array is full keeps the index in range and drops the
                        // last character's spare bits; e.g. two characters size 1 byte, values 31
                        // then 28 give 31 << 3 = 248, then 248 | 28 >>> 2 = 255, and the method
                        // returns.
                        if (outIndex >= decoded.length) {
                            return decoded;
                        }

                        decoded[outIndex] |= value << 8 - inShift;
                    } else {
                        inShift = (inShift + 5) % 8;
                        
                        if (inShift == 0) {
                            decoded[outIndex] |= value;
                            outIndex++;
                            
                            if (outIndex >= decoded.length) {
                                return decoded;
                            }
                        } else {
                            decoded[outIndex] |= value << 8 - inShift;
                        }
                    }
                }
            }
        }

        return decoded;
    }

    private static final int[] DECODE_TABLE = new int[] {
        255, 255, 26, 27, 28, 29, 30, 31, 255, 255, 255, 255, 255, 255, 255, 255,
        255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
        23, 24, 25, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
        13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255
    };
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
}
