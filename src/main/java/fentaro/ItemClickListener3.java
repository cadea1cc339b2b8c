/*
 * Forwards an item click on a list row to the owning ObjectDialog's handleItemClick, passing the
 * row index unchanged.
 */
package fentaro;

final class ItemClickListener3 implements ItemClickListener {
    final ObjectDialog owner;

    ItemClickListener3(ObjectDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(int index) {
        owner.handleItemClick(index);
    }


}
