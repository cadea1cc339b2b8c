/*
 * It has one abstract method, so a lambda can implement it.
 */
package fentaro;

/**
 * Gives a boolean.
 */
interface BooleanGetter {
    boolean get();
}
