/*
 * Connector renderer whose listChildren reports no children: each call returns a new, empty,
 * modifiable list.
 */
package fentaro;

import de.selvira.fentaro.e3.PresentationObject;

import java.util.ArrayList;
import java.util.List;

public class ChildListNode extends ConnectorRenderer2 {
   public ChildListNode(Node2 tree, PresentationObject node) {
      super(tree, node);
   }

   public List<ConnectorRenderer2> listChildren(Layouter2 controller) {
      return new ArrayList<>();
   }
}
