/*
 * Forwards a disclosure click on a list row to the owning ObjectDialog's openLink, passing the row
 * index unchanged.
 */
package fentaro;

final class DisclosureListener2 implements DisclosureListener {

    final ObjectDialog owner;

    DisclosureListener2(ObjectDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onDisclosureClick(int index) {
        this.owner.openLink(index);
    }

}
