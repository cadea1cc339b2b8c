/*
 * Has a single method, so a lambda taking the PdfContent page can implement it.
 */
package fentaro;

/**
 * Something that draws itself on a PDF page.
 */
public interface Drawable {
	void draw(PdfContent page);
}
