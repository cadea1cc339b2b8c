/*
 * Three horizontal alignments, each holding a fixed int code from 0 to 2.
 */
package fentaro;

/**
 * Horizontale Ausrichtung.
 */
public enum Alignment {
    LEFT(0), CENTER(1), RIGHT(2);

    final int code;

    Alignment(int code) {
        this.code = code;
    }
}
