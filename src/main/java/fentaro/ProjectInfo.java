/*
 * Holds a revision number, starting at 1, and an origin string.
 */
package fentaro;

public final class ProjectInfo extends Object {
	public int revision = 1;
	public String origin = "example.vendor.fentaro.java";
}
