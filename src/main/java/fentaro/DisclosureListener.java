/*
 * Receives the flat row index of a cell whose right image was clicked.
 */
package fentaro;

public interface DisclosureListener
{

    public abstract void onDisclosureClick( int i );
}
