/*
 * Plain enum of three constants, without fields or methods.
 */
package fentaro;

/**
 * How an image or gradient fill continues outside its bounds: CLAMP repeats the edge colours.
 */
public enum TileMode {
   CLAMP,
   REPEAT,
   MIRROR
}
