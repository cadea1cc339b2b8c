/*
 * Listener that receives NodeMoveEvents describing a node's move.
 */
package fentaro;

import java.util.EventListener;

public interface NodeMoveListener extends EventListener
{
    void onNodeMoved(final NodeMoveEvent p0);
}
