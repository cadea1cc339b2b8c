/*
 * Callback interface whose single method receives one boolean value.
 */
package fentaro;

/**
 * Takes a boolean.
 */
interface BooleanSetter {
    void set(boolean value);
}
