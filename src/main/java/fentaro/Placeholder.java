/*
 * An empty class with no fields or methods.
 */
package fentaro;

public class Placeholder {

}
