/*
 * Wraps another Arrangeable so that a root node is sized to enclose a block's laid-out nodes plus
 * insets. prepare and createResult pass straight through to the inner arrangement. placeSubtree
 * first lets the inner arrangement place the block. It then walks the listed nodes, turns each
 * into block-relative coordinates through computeNodePosition and the shapes in sizes, and unions
 * their boxes. The union, widened by the insets, is merged into the returned shape's borders and
 * becomes the root's size and location, and nodeMap records the block under the root.
 */
package fentaro;

final class InsetsLayouter implements Arrangeable {
  private Insets2 insets;
  private Arrangeable inner;
  /**
   * Each wrapper copies its inner wrapper's base, so this always points at the first arrangement
   * in the chain that is not an InsetsLayouter.
   */
  Arrangeable base;
  private Node2 root;
  private NodeList nodeCursorSource;
  private NodeMap sizes;
  private NodeMap nodeMap;

  private Arrangeable getBase() {
    return base;
  }

  public InsetsLayouter(Arrangeable inner, Node2 root, NodeList nodeCursorSource, NodeMap sizes, NodeMap nodeMap, Insets2 insets) {
    this.inner = inner;
    this.root = root;
    this.sizes = sizes;
    this.nodeCursorSource = nodeCursorSource;
    this.nodeMap = nodeMap;
    if(inner instanceof InsetsLayouter) {
      this.base = ((InsetsLayouter)inner).getBase();
    } else {
      this.base = inner;
    }

    // A null insets argument means no padding on any side.
    if(insets == null) {
      this.insets = new Insets2(0, 0, 0, 0);
    } else {
      this.insets = insets;
    }
  }

  @Override
  public final void prepare(Node2 node, PropertyMap layout) {
    inner.prepare(node, layout);
  }

  @Override
  public final SubtreeShape placeSubtree(PropertyReader nodeSize, PropertyReader targets, LayoutGraph graph, Node2 endOfBlock, byte state) {
    SubtreeShape shape = inner.placeSubtree(nodeSize, targets, graph, endOfBlock, state);
    SubtreeShape shape2 = shape;
    Node2 node2 = endOfBlock;
    LayoutGraph graph2 = graph;
    InsetsLayouter self = this;
    Bounds3 bounds = null;

    // The root is skipped so the box covers only the other nodes; at least one other node must be
    // listed, since bounds is read after the loop without a null check.
    for (NodeIterator it = self.nodeCursorSource.nodes(); it.ok();) {
      Node2 currentNode = it.node();
      if (currentNode != root) {
        Point pLeftTop;
        Node2 representative = null;
        // A node with no graph takes its position from its representative in nodeMap, with its own
        // location added on top.
        if (currentNode.graph == null) {
          representative = (Node2) self.nodeMap.get(currentNode);
          pLeftTop = self.computeNodePosition(representative, node2, graph2, shape2);
          pLeftTop = Point.add(pLeftTop, graph2.getLocation(currentNode));
        }
        else pLeftTop = self.computeNodePosition(currentNode, node2,
                               graph2, shape2);

        Bounds3 nodeBounds = new Bounds3(pLeftTop,
                                               graph2.getSize(currentNode));

        // Keeps a running union of node boxes. Example: (0,0,10,10) joined with (5,-5,20,10) spans
        // x 0..25 and y -5..10, giving (0,-5,25,15).
        if (bounds == null) {
          bounds = nodeBounds;
        } else {
          double minX = Math.min(bounds.originX,
                                 nodeBounds.originX);
          double maxX = Math.max(bounds.originX + bounds.width,
                                 nodeBounds.originX +
                                 nodeBounds.width);
          double minY = Math.min(bounds.originY,
                                 nodeBounds.originY);
          double maxY = Math.max(bounds.originY + bounds.height,
                                 nodeBounds.originY +
                                 nodeBounds.height);

          bounds = new Bounds3(minX, minY, maxX - minX,
                                  maxY - minY);
        }
      }
      it.next();
    }

    // Grows the union outward by the insets: with left 2, top 3, right 4 and bottom 5, the box
    // (0,-5,25,15) becomes (-2,-8,31,23).
    bounds = new Bounds3(bounds.originX - self.insets.left,
                            bounds.originY - self.insets.top,
                            bounds.width + self.insets.left + self.insets.right,
                            bounds.height + self.insets.top + self.insets.bottom);

    shape.setBoxBorders(bounds.originX, bounds.originY, bounds.width, bounds.height);
    nodeMap.set(root, endOfBlock);

    graph.setSize(root, bounds.width, bounds.height);
    // The root's location is stored relative to the shape's x and y.
    graph.setLocation(root, bounds.originX - shape.x, bounds.originY - shape.y);
    return shape;
  }

  private Bounds3 computeBounds(LayoutGraph graph, Node2 block, SubtreeShape blockShape) {
    Bounds3 cumulativeBounds = null;
    NodeIterator nodeIter = nodeCursorSource.nodes();
    while (nodeIter.ok()) {
      Node2 current = nodeIter.node();
      if (current != root) {
        Point topLeft;
        if (current.graph == null) {
          Node2 representative = (Node2) nodeMap.get(current);
          topLeft = computeNodePosition(representative, block, graph, blockShape);
          topLeft = Point.add(topLeft, graph.getLocation(current));
        } else {
          topLeft = computeNodePosition(current, block, graph, blockShape);
        }

        Bounds3 currentBounds = new Bounds3(topLeft, graph.getSize(current));
        cumulativeBounds = unionBounds(cumulativeBounds, currentBounds);
      }
      nodeIter.next();
    }

    return new Bounds3(cumulativeBounds.originX - insets.left,
                       cumulativeBounds.originY - insets.top,
                       cumulativeBounds.width + insets.left + insets.right,
                       cumulativeBounds.height + insets.top + insets.bottom);
  }

  // Adds up the offsets of the subtree shapes on the way from the node up to the block.
  private Point computeNodePosition(Node2 node, Node2 block, LayoutGraph graph, SubtreeShape blockShape) {
    // The block itself sits at its shape's origin.
    if (node == block) {
      return new Point(blockShape.x, blockShape.y);
    }

    double offsetX = 0.0;
    double offsetY = 0.0;
    // Climbs by first in-edges, so the block must be reachable that way; a direct child of the
    // block adds no offset and keeps its layout position. The ancestor just below the block adds
    // x-dx and y-dy, all higher ancestors add dx and dy. Example: for a grandchild of the block
    // whose parent's shape has x 5 and dx 2, the x offset is 3.
    Node2 parent = node.firstIn.source;
    while (parent != block) {
      Node2 grandParent = parent.firstIn.source;
      SubtreeShape parentShape = (SubtreeShape) sizes.get(parent);
      if (grandParent == block) {
        offsetX += parentShape.x - parentShape.dx;
        offsetY += parentShape.y - parentShape.dy;
      } else {
        offsetX += parentShape.dx;
        offsetY += parentShape.dy;
      }
      parent = grandParent;
    }

    Bounds4 nodeBox = graph.getLayout(node);
    return new Point(nodeBox.getX() + offsetX, nodeBox.getY() + offsetY);
  }

  private SubtreeShape shapeOf(Node2 node) {
    return (SubtreeShape) sizes.get(node);
  }

  private static Bounds3 unionBounds(Bounds3 a, Bounds3 b) {
    if (a == null) {
      return b;
    }
    double x1 = Math.min(a.originX, b.originX);
    double x2 = Math.max(a.originX + a.width, b.originX + b.width);
    double y1 = Math.min(a.originY, b.originY);
    double y2 = Math.max(a.originY + a.height, b.originY + b.height);
    return new Bounds3(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Result creation is left entirely to the inner arrangement.
   */
  @Override
  public final LayoutResult createResult(LayoutContext2 context, LayoutGraph graph, Node2 block) {
    return inner.createResult(context, graph, block);
  }
}
