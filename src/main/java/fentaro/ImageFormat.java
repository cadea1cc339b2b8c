/*
 * Enumerates the two choices, PNG and JPEG, for writing a Bitmap.
 */
package fentaro;

/**
 * Image file formats a Bitmap can be written in.
 */
public enum ImageFormat {
   PNG,
   JPEG
}
