/*
 * Holds one paragraph's text pieces in order in a mutable public list.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;

/**
 * The text pieces of one paragraph, laid out one after the other by TextLayout.
 */
public final class Paragraph {
	public List<PdfText> texts = new ArrayList<PdfText>();
}
