/*
 * Two-valued winding choice; no other value can be passed.
 */
package fentaro;

/**
 * Winding of a closed shape added to a path: clockwise or counter-clockwise.
 */
public enum RotationDirection {
   CW,
   CCW
}
