/*
 * Holds cached text-layout data for one LineLayout, fixed at construction: characters, font, runs,
 * lines, size, glyph indices and advances, plus a dirty flag.
 */
package fentaro;

import com.sun.javafx.font.PGFont;
import com.sun.javafx.text.TextLine;
import com.sun.javafx.text.TextRun;

final class LayoutCache {
    final LineLayout layout;
    boolean dirty;
    int length;
    char[] chars;
    PGFont font;
    TextRun[] runs;
    int lineCount;
    TextLine[] lines;
    float width;
    float height;
    int[] glyphIndices;
    float[] glyphAdvances;

    LayoutCache( LineLayout layout ) {
        this.layout = layout;
    }
}
