/*
 * Stand-in for the activation states of the outside licensing runtime (not served by any package
 * registry). Only the states the program reads.
 */
package fentaro;

public enum ActivationState {
    ACTIVATED, ACTIVATED_ELSEWHERE, ACTIVATION_REQUIRED, MAX_ACTIVATIONS_REACHED, SERVER_ERROR
}
