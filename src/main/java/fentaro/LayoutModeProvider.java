/*
 * Single-method interface that reports a layouter's layout mode as a byte.
 */
package fentaro;

/**
 * A core layouter that tells the layout mode it runs in, so a page layout around it can follow
 * the same mode. -1 stands for no mode.
 */
public interface LayoutModeProvider {
    byte getLayoutMode();
}
