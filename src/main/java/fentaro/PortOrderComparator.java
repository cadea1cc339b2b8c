/*
 * Compares label parts by their flags byte: the low three bits first, then the bits under 0x38.
 * With reversed false, parts with low bits 1 sort first and 2 last, and within equal low bits 16
 * comes before 32 before the rest; reversed true gives the opposite order.
 */
package fentaro;

import java.util.Comparator;

/**
 * Compares two label parts, first by their origin and then by their position.
 */
final class PortOrderComparator implements Comparator {
    boolean reversed;

    PortOrderComparator(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public final int compare(Object obj0, Object obj1) {
        byte a0, a1;
        // Swapping which argument feeds a0 and a1 is all that reversed changes.
        if (this.reversed) {
            a0 = ((EdgeLabelLayout) obj0).flags;
            a1 = ((EdgeLabelLayout) obj1).flags;
        } else {
            a1 = ((EdgeLabelLayout) obj0).flags;
            a0 = ((EdgeLabelLayout) obj1).flags;
        }
        int tmp = a0 & 7;
        int tmp0 = a1 & 7;
        int a01 = a0 & 0x38;
        int b01 = a1 & 0x38;
        if (tmp == tmp0) {
            if (a01 == b01)
                return 0;
            if (b01 == 16)
                return (-1);
            if (a01 == 16)
                return (1);
            if (b01 == 32)
                return (-1);
            if (a01 == 32)
                return (1);
        } else {
            if (tmp0 == 1)
                return (-1);
            if (tmp0 == 2)
                return (1);
            if (tmp == 1)
                return (1);
            if (tmp == 2)
                return (-1);
        }
        // Pairs that no rule separates, such as low bits 0 against 4, compare equal.
        return 0;
    }
}
