package fentaro;

// Notified when a list item is clicked.
public interface ItemClickListener
{

    /**
     * Gets the row index captured when the handler was bound.
     */
    public abstract void onItemClick( int i );
}
