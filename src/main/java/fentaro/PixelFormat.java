/*
 * Lists the pixel layouts a bitmap can have; only one is defined.
 */
package fentaro;

/**
 * Pixel layouts of a bitmap.
 */
public enum PixelFormat {
   ARGB_8888
}
