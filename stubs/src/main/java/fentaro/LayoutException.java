/*
 * Stand-in for an exception of the outside licensing runtime (floating licence all in use), under
 * the name the licence code gives it. Not served by any package registry.
 */
package fentaro;

public final class LayoutException extends Exception {
    public LayoutException() {
    }

    public LayoutException(String s) {
        super(s);
    }
}
