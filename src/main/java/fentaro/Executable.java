/*
 * Declares a single action with no arguments and no result, run by calling execute.
 */
package fentaro;

public interface Executable {
    void execute();
}
