/*
 * Rules rewrite the passed list in place; false means it is left unchanged.
 */
package fentaro;

/**
 * A reduction rule of the rectangle decomposition: looks at the newest entries of the list and,
 * when they match, replaces them and records constraints. Returns whether it changed the list.
 */
public interface DecompRule {
	boolean apply(LinkedNodeList entries);
}
