/*
 * Three constants, MITER, ROUND and BEVEL, each storing its fixed package-visible int code 0, 1 or
 * 2.
 */
package fentaro;

public enum JoinStyle {

  MITER(0), ROUND(1), BEVEL(2);
  final int code;

  JoinStyle(final int code) {
    this.code = code;
  }
}
