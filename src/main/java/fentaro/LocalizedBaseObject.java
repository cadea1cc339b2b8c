/*
 * Abstract base that adds nothing to LocalizedObject2 itself.
 */
package fentaro;

public abstract class LocalizedBaseObject extends LocalizedObject2 { }
