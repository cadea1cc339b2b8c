/*
 * Checked exception for layout failures, with an optional message.
 */
package fentaro;

public final class LayoutException2 extends Exception
{
    public LayoutException2() {
    }
    
    public LayoutException2(final String s) {
        super(s);
    }
}
