/*
 * Lays out a tree bottom-up, one node at a time, and expects every child to already have a shape
 * that getShape can return. For each inner node, layoutSubtree puts the node shape and the child
 * shapes on opposite sides of a reference line at coordinate zero. It then packs the children side
 * by side and moves the node to the chosen alignment against that packed block. A second pass
 * rebuilds the bends of each outgoing edge through placeChildLabel, and placeLabel adds detour
 * bends to the node's first incoming edge according to its direction constraint. Orientation,
 * alignment, display mode and the two spacings are instance state that every step reads, so they
 * must be set before a layout runs.
 */
package fentaro;

import java.util.Comparator;

/**
 * Orientation values 0 and 2 pack children along x and move the parent in y. Every other
 * orientation value packs children along y and moves the parent in x.
 */
public final class TreeLayout extends AbstractLayout implements Arrangeable, Cloneable {
   /**
    * displayMode is compared with these values: 1 routes each child edge through the zero line
    * with two bends, 2 uses a single corner bend, 3 leaves child edge bends untouched and makes
    * getPlacement report -2, and 0 clears the bends without adding points.
    */
   public static final byte MODE_SINGLE = 1;
   public static final byte MODE_TRIPLE = 3;
   public static final byte MODE_DOUBLE = 2;
   public static final byte MODE_NONE = 0;
   /**
    * The alignment switches in layoutSubtree use exactly these values as cases, and any other
    * value falls to the default, which behaves like ALIGN_MIDDLE.
    */
   public static final byte ALIGN_NEAR = 0;
   public static final byte ALIGN_FIRST = 1;
   public static final byte ALIGN_MIDDLE = 2;
   public static final byte ALIGN_LAST = 3;
   public static final byte ALIGN_FAR = 4;
   public static final byte ALIGN_SPREAD = 5;
   public static final byte ALIGN_STRETCH = 6;
   public static final byte ALIGN_CENTER = 7;
   public static final byte POSITION_TOP = 1;
   public static final byte POSITION_BOTTOM = 2;
   public static final byte POSITION_LEFT = 3;
   public static final byte POSITION_RIGHT = 4;
   private static final int NO_SIDE = 0;
   private static final int FIRST_SIDE = 1;
   private static final int SECOND_SIDE = 2;
   private static final int THIRD_SIDE = 3;
   /**
    * The two gaps swap roles with orientation. When children are packed along x, vSpacing
    * separates siblings and hSpacing separates the parent from its children; in the other branch
    * the roles are reversed.
    */
   double hSpacing;
   double vSpacing;
   /**
    * These initial values are overwritten, because every constructor delegates to the
    * five-argument one, which assigns orientation, alignment and displayMode.
    */
   byte orientation = 0;
   byte alignment = 1;
   byte displayMode = 1;
   /**
    * Java runs static initializers in textual order, so DESCENDING_ORDER is only assigned by the
    * static block at the end of the class; getComparator chooses between the two comparators.
    */
   private static final Comparator ASCENDING_ORDER = new DirectionComparator(true);
   private static final Comparator DESCENDING_ORDER;

   /**
    * Defaults are orientation 0, alignment ALIGN_MIDDLE and a gap of 40 in both directions.
    */
   public TreeLayout() {
      this((byte)0, (byte)2, 40.0D, 40.0D, (byte)0);
   }

   private TreeLayout(byte place, double hSpace, double vSpace) {
      this(place, (byte)2, hSpace, vSpace, (byte)0);
   }

   private TreeLayout(byte place, byte align, double hSpace, double vSpace) {
      this(place, align, hSpace, vSpace, (byte)0);
   }

   /**
    * The fifth argument is never stored, and displayMode starts at 1 whatever is passed.
    */
   public TreeLayout(byte place, byte align, double hSpace, double vSpace, byte obsolete) {
      this.orientation = place;
      this.alignment = align;
      this.displayMode = 1;
      this.hSpacing = hSpace;
      this.vSpacing = vSpace;
   }

   /**
    * Places an already-created node shape against the shapes of its children and returns the
    * merged shape. Leaves only get a fresh shape, and every node with an incoming edge also goes
    * through placeLabel.
    */
   @Override
   protected final SubtreeShape layoutSubtree(Node2 node, byte label_placement) {
      // These are the node's own layout bounds from the context, and only placeLabel uses them, to
      // measure clearances around the node box.
      Bounds4 labelNodeBounds = this.context.getNodeLayout((Object)node);
      SubtreeShape nodeShape = null;
      // A node without outgoing edges has no children to place, so its shape is only created here
      // and may still get label bends below.
      if(node.degree() == 0) {
         nodeShape = this.createShape(node);
      } else {
         SubtreeShape subtreeShape = null;
         nodeShape = this.createShape(node);
         // The alignment switch measures the node's extent from these bounds when it computes the
         // offset that lines the node up with its children.
         Bounds2 nodePortBounds = nodeShape.getBounds();
         if(this.orientation == 2 || this.orientation == 0) {
            // The interval spans the whole double range at coordinate 0 and serves as the shared
            // reference line; both the node and its children are measured against it with
            // distanceTo.
            Interval virtualOffsetInterval = new Interval(-1.7976931348623157E308D, Double.MAX_VALUE, 0.0D);
            boolean bottom2top = this.orientation == 0;
            Interval border = null;
            double first_child_y = 0.0D;
            int child_idx = 0;
            // index of the median child (the first of the two middle ones for an even count)
            int desired_child = node.degree() % 2 == 1?(node.degree() - 1) / 2:node.degree() / 2 - 1;
            boolean two_desired_children = node.degree() % 2 == 0;
            if(bottom2top) {
               nodeShape.translate(0.0D, nodeShape.borderLines[2].distanceTo(virtualOffsetInterval) - this.hSpacing * 0.5D);
            } else {
               nodeShape.translate(0.0D, -virtualOffsetInterval.distanceTo(nodeShape.borderLines[0]) + this.hSpacing * 0.5D);
            }

            // The port range starts at the node centre, so even when every source point lies on
            // one side of it, the range still includes the centre.
            double minPortY = this.context.getCenterY(node);
            double maxPortY = minPortY;

            // child_idx advances in the loop header, and out advances at the end of the body, so
            // both stay in step for the median test.
            for(Edge out = node.firstOut; out != null; ++child_idx) {
               SubtreeShape childShape = this.getShape(out.target);
               Point p = this.context.getSourcePoint(out);
               if(minPortY > p.y) {
                  minPortY = p.y;
               }

               if(maxPortY < p.y) {
                  maxPortY = p.y;
               }

               if(bottom2top) {
                  childShape.translate(0.0D, -virtualOffsetInterval.distanceTo(childShape.borderLines[0]) + this.hSpacing * 0.5D);
               } else {
                  childShape.translate(0.0D, childShape.borderLines[2].distanceTo(virtualOffsetInterval) - this.hSpacing * 0.5D);
               }

               // The child's outline gets a segment from its end point to the point on the
               // reference line with the same x, which is the column where its edge arrives.
               childShape.setSegmentBorders(childShape.getEndX(), childShape.getEndY(), childShape.getEndX(), 0.0D);
               // The first child fixes the running border. Each later child is moved along x by
               // its distance to that border plus vSpacing, and its border is then merged in, so
               // the next sibling packs against all earlier ones.
               if(border == null) {
                  border = childShape.borderLines[1];
               } else {
                  childShape.translate(-border.distanceTo(childShape.borderLines[3]) + this.vSpacing, 0.0D);
                  border.merge(childShape.borderLines[1], true, false);
               }

               double node_y = childShape.getEndX();
               double vOffset = childShape.getEndX();
               // The first child's shape object becomes the accumulator for the children's
               // outline, and later children copy their border lines into it.
               if(subtreeShape == null) {
                  subtreeShape = childShape;
               } else {
                  subtreeShape.copyBorderLinesFrom(childShape);
               }

               // For an even count, the two middle end x values are averaged. For example, ends at
               // 0, 100, 200 and 300 give desired_child 1 and first_child_y (100+200)/2 = 150.
               if(two_desired_children) {
                  if(child_idx == desired_child) {
                     first_child_y = node_y;
                  } else if(child_idx == desired_child + 1) {
                     first_child_y = (first_child_y + node_y) * 0.5D;
                  }
               } else if(child_idx == desired_child) {
                  first_child_y = node_y;
               }

               this.resetItemState(out);
               out = out.nextOut;
            }

            // offsetY stays zero except for alignments 6 and 7, which also move the node across
            // the reference line to follow the ports.
            double offsetY = 0.0D;
            double offsetX;
            switch(this.alignment) {
            case 0:
               // The node's right edge is placed vSpacing to the left of the packed children.
               offsetX = subtreeShape.getLeft() - nodePortBounds.getMaxX() - this.vSpacing;
               break;
            case 1:
               offsetX = subtreeShape.getLeft() - nodePortBounds.getX();
               break;
            case 2:
            default:
               // Example: children spanning 0 to 200 and a node at x 10 to 50 give offsetX 100-30
               // = 70, which moves the node to 80 to 120, centred at 100.
               offsetX = (subtreeShape.getRight() + subtreeShape.getLeft()) * 0.5D - nodePortBounds.getCenterX();
               break;
            case 3:
               // The node centre is placed over the median child's end x, or over the average of
               // the two middle ends.
               offsetX = first_child_y - nodePortBounds.getCenterX();
               break;
            case 4:
               offsetX = subtreeShape.getRight() - nodePortBounds.getMaxX();
               break;
            case 5:
               // The node's left edge is placed vSpacing to the right of the packed children.
               offsetX = subtreeShape.getRight() - nodePortBounds.getX() + this.vSpacing;
               break;
            case 6:
               offsetX = subtreeShape.getRight() - nodePortBounds.getX() + this.vSpacing;
               // Besides the x placement of case 5, the node gets a y offset chosen from its
               // centre and the port range by selectOffset.
               offsetY = this.selectOffset(this.context.getCenterY(node), minPortY, maxPortY);
               break;
            case 7:
               offsetX = subtreeShape.getLeft() - nodePortBounds.getMaxX() - this.vSpacing;
               offsetY = this.selectOffset(this.context.getCenterY(node), minPortY, maxPortY);
            }

            nodeShape.translate(offsetX, offsetY);
            // The node's outline absorbs the children's outline, so the parent's layout treats
            // this whole subtree as one shape.
            nodeShape.copyBorderLinesFrom(subtreeShape);
         } else {
            // Every orientation other than 0 and 2 lands here. This branch mirrors the one above
            // with the axes swapped: children stack along y with hSpacing between them, and the
            // node keeps half of vSpacing from the reference line.
            boolean left2right = this.orientation == 1;
            Interval border = null;
            double first_child_y = 0.0D;
            int child_idx = 0;
            // index of the median child (the first of the two middle ones for an even count)
            int desired_child = node.degree() % 2 == 1?(node.degree() - 1) / 2:node.degree() / 2 - 1;
            boolean two_desired_children = node.degree() % 2 == 0;
            Interval virtualOffsetInterval = new Interval(-1.7976931348623157E308D, Double.MAX_VALUE, 0.0D);
            if(left2right) {
               nodeShape.translate(-virtualOffsetInterval.distanceTo(nodeShape.borderLines[3]) + this.vSpacing * 0.5D, 0.0D);
            } else {
               nodeShape.translate(nodeShape.borderLines[1].distanceTo(virtualOffsetInterval) - this.vSpacing * 0.5D, 0.0D);
            }

            // As in the other branch, the x range of the source points starts at the node centre.
            double minPortX = this.context.getCenterX(node);
            double maxPortX = minPortX;

            for(Edge out = node.firstOut; out != null; ++child_idx) {
               SubtreeShape childShape = this.getShape(out.target);
               Point p = this.context.getSourcePoint(out);
               if(minPortX > p.x) {
                  minPortX = p.x;
               }

               if(maxPortX < p.x) {
                  maxPortX = p.x;
               }

               if(left2right) {
                  childShape.translate(childShape.borderLines[1].distanceTo(virtualOffsetInterval) - this.vSpacing * 0.5D, 0.0D);
               } else {
                  childShape.translate(-virtualOffsetInterval.distanceTo(childShape.borderLines[3]) + this.vSpacing * 0.5D, 0.0D);
               }

               // The segment runs from the child's end point to the reference line at the same y.
               childShape.setSegmentBorders(childShape.getEndX(), childShape.getEndY(), 0.0D, childShape.getEndY());
               if(border == null) {
                  border = childShape.borderLines[2];
               } else {
                  // Each later child is moved down by its distance to the running bottom border
                  // plus hSpacing, and then merged into it.
                  childShape.translate(0.0D, -border.distanceTo(childShape.borderLines[0]) + this.hSpacing);
                  border.merge(childShape.borderLines[2], true, false);
               }

               if(subtreeShape == null) {
                  subtreeShape = childShape;
               } else {
                  subtreeShape.copyBorderLinesFrom(childShape);
               }

               // This is the same median rule as above, applied to end y values.
               if(two_desired_children) {
                  if(child_idx == desired_child) {
                     first_child_y = childShape.getEndY();
                  } else if(child_idx == desired_child + 1) {
                     first_child_y = (first_child_y + childShape.getEndY()) * 0.5D;
                  }
               } else if(child_idx == desired_child) {
                  first_child_y = childShape.getEndY();
               }

               this.resetItemState(out);
               out = out.nextOut;
            }

            double offsetX = 0.0D;
            double offsetY;
            // This mirrors the x switch above along y with hSpacing. Cases 6 and 7 take their x
            // offset from selectReverseOffset.
            switch(this.alignment) {
            case 0:
               offsetY = subtreeShape.getTop() - nodePortBounds.getMaxY() - this.hSpacing;
               break;
            case 1:
               offsetY = subtreeShape.getTop() - nodePortBounds.getY();
               break;
            case 2:
            default:
               offsetY = (subtreeShape.getBottom() + subtreeShape.getTop()) * 0.5D - nodePortBounds.getCenterY();
               break;
            case 3:
               offsetY = first_child_y - nodePortBounds.getCenterY();
               break;
            case 4:
               offsetY = subtreeShape.getBottom() - nodePortBounds.getMaxY();
               break;
            case 5:
               offsetY = subtreeShape.getBottom() - nodePortBounds.getY() + this.hSpacing;
               break;
            case 6:
               offsetY = subtreeShape.getBottom() - nodePortBounds.getY() + this.hSpacing;
               offsetX = this.selectReverseOffset(this.context.getCenterX(node), minPortX, maxPortX);
               break;
            case 7:
               offsetY = subtreeShape.getTop() - nodePortBounds.getMaxY() - this.hSpacing;
               offsetX = this.selectReverseOffset(this.context.getCenterX(node), minPortX, maxPortX);
            }

            nodeShape.translate(offsetX, offsetY);
            nodeShape.copyBorderLinesFrom(subtreeShape);
         }

         // This second pass runs only after every child has its final position, so the rebuilt
         // bends and the node's collected edge bends use settled coordinates.
         for(Edge out = node.firstOut; out != null; out = out.nextOut) {
            SubtreeShape childShape = this.getShape(out.target);
            this.placeChildLabel(childShape, out);
            nodeShape.addEdgeBends(this.context, out);
         }
      }

      // Only the first incoming edge gets detour bends, and a node with no incoming edge skips
      // this step.
      if(node.firstIn != null) {
         this.context.getEdgeLayout((Object)node.firstIn);
         this.placeLabel(this.context, labelNodeBounds, nodeShape, node.firstIn, label_placement);
      }

      return nodeShape;
   }

   /**
    * Returns a negated coordinate. With displayMode 1, or with orientation 1 or 3, it is the node
    * centre, so centre 50 gives -50. Otherwise orientation 0 uses the third argument and
    * orientation 2 the second; layoutSubtree passes the maximum port y as the third argument and
    * the minimum as the second.
    */
   private double selectOffset(double sideOffset, double outPortOffset, double inPortOffset) {
      return 1 == this.displayMode?-sideOffset:(this.orientation != 0 && this.orientation != 2?-sideOffset:(this.orientation == 0?-inPortOffset:-outPortOffset));
   }

   /**
    * This mirrors selectOffset on x. Outside displayMode 1, orientation 1 uses the second argument
    * (the minimum port x) and orientation 3 the third (the maximum).
    */
   private double selectReverseOffset(double sideOffset, double outPortOffset, double inPortOffset) {
      return 1 == this.displayMode?-sideOffset:(this.orientation != 1 && this.orientation != 3?-sideOffset:(this.orientation == 1?-outPortOffset:-inPortOffset));
   }

   /**
    * Label placements -1 and -2 add no bends, and getPlacement reports -2 whenever displayMode is
    * 3. An edge without a stored constraint gets a default one created with code 0, so the
    * direction tests below still have an object to query.
    */
   private void placeLabel(LayoutGraph context, Bounds4 labelNodeBounds, SubtreeShape nodeShape, Edge l, byte label_placement) {
      if(label_placement != -2 && label_placement != -1) {
         Constraint constrPush = Constraint.getConstraint(context, l);
         if(constrPush == null) {
            constrPush = Constraint.create((byte)0);
         }

         // These are the right and bottom edges of the node's own box, used as the start for east
         // and south clearances.
         double maxNodeX = labelNodeBounds.getX() + labelNodeBounds.getWidth();
         double maxNodeY = labelNodeBounds.getY() + labelNodeBounds.getHeight();
         // With the default gaps of 40, the clearances are 20, 20, 10 and 10.
         double pushSegmentHalfWidth = this.hSpacing * 0.5D;
         double pushLeaveClearanceLength = this.vSpacing * 0.5D;
         double attachSegmentHalfWidth = this.hSpacing * 0.25D;
         double attachToleranceDist = this.vSpacing * 0.25D;
         // The switch nests on orientation and then on label_placement. In each arm, only the
         // first matching direction test adds bends, in the order shown. Combinations that are not
         // listed add nothing, but updateBendLines still runs.
         switch(this.orientation) {
         case 0:
            switch(label_placement) {
            case 0:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + attachSegmentHalfWidth);
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
               }
               break;
            case 1:
               if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + attachSegmentHalfWidth);
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getTop() - pushSegmentHalfWidth);
               }
               break;
            case 2:
            case 3:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + pushLeaveClearanceLength, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getTop() - pushSegmentHalfWidth);
               } else if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + attachSegmentHalfWidth);
               }

               // Placement 2 adds two more bends that run past the subtree's left side, at a
               // clearance, from the end y down to the subtree's bottom.
               if(label_placement == 2) {
                  nodeShape.addBendPoint(nodeShape.getLeft() - pushLeaveClearanceLength, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getLeft() - pushLeaveClearanceLength, nodeShape.getBottom());
               }
               break;
            default:
               break;
            }
            break;
         case 1:
            switch(label_placement) {
            case 0:
            case 3:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(nodeShape.getRight() + pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + pushSegmentHalfWidth);
                  nodeShape.addBendPoint(nodeShape.getRight() + pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - attachToleranceDist, nodeShape.getEndY());
               }

               // Placement 3 adds two bends along the subtree's top, offset by half of hSpacing,
               // from the end x back to the left edge.
               if(label_placement == 3) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getTop() - pushSegmentHalfWidth);
                  nodeShape.addBendPoint(nodeShape.getLeft(), nodeShape.getTop() - pushSegmentHalfWidth);
               }
               break;
            case 1:
               if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + pushSegmentHalfWidth);
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - attachToleranceDist, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
               }
               break;
            case 2:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(nodeShape.getRight() + pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
                  nodeShape.addBendPoint(nodeShape.getRight() + pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - attachToleranceDist, nodeShape.getEndY());
               }
               break;
            default:
               break;
            }
            break;
         case 2:
            switch(label_placement) {
            case 0:
            case 3:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + pushLeaveClearanceLength, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getBottom() + pushSegmentHalfWidth);
               } else if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - attachSegmentHalfWidth);
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + pushSegmentHalfWidth);
               }

               // Placement 0 adds two bends past the subtree's left side, from the end y up to its
               // top.
               if(label_placement == 0) {
                  nodeShape.addBendPoint(nodeShape.getLeft() - pushLeaveClearanceLength, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getLeft() - pushLeaveClearanceLength, nodeShape.getTop());
               }
               break;
            case 1:
               if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - attachSegmentHalfWidth);
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getBottom() + pushSegmentHalfWidth);
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getBottom() + pushSegmentHalfWidth);
               }
               break;
            case 2:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - attachSegmentHalfWidth);
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
               }
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(label_placement) {
            case 0:
            case 1:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + attachToleranceDist, nodeShape.getEndY());
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + pushSegmentHalfWidth);
                  nodeShape.addBendPoint(nodeShape.getLeft() - pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(labelNodeBounds.getX() - pushLeaveClearanceLength, nodeShape.getEndY());
               }

               // Placement 1 adds two bends along the subtree's top, from the end x across to its
               // right edge.
               if(label_placement == 1) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), nodeShape.getTop() - pushSegmentHalfWidth);
                  nodeShape.addBendPoint(nodeShape.getRight(), nodeShape.getTop() - pushSegmentHalfWidth);
               }
               break;
            case 2:
               if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + attachToleranceDist, nodeShape.getEndY());
               } else if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
                  nodeShape.addBendPoint(nodeShape.getLeft() - pushLeaveClearanceLength, nodeShape.getEndY());
               } else if(constrPush.isWest()) {
                  nodeShape.addBendPoint(nodeShape.getLeft() - attachToleranceDist, nodeShape.getEndY());
               }
               break;
            case 3:
               if(constrPush.isNorth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
               } else if(constrPush.isSouth()) {
                  nodeShape.addBendPoint(nodeShape.getEndX(), maxNodeY + pushSegmentHalfWidth);
               } else if(constrPush.isEast()) {
                  nodeShape.addBendPoint(maxNodeX + attachToleranceDist, nodeShape.getEndY());
                  nodeShape.addBendPoint(nodeShape.getEndX(), labelNodeBounds.getY() - pushSegmentHalfWidth);
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         // Called once after any bends were added, so the shape's bend lines match the new bend
         // points.
         nodeShape.updateBendLines();
      }
   }

   /**
    * Empties the bend list that the context holds for the edge. The first pass calls this for each
    * outgoing edge, so no stale bends remain before placeChildLabel refills the list.
    */
   private void resetItemState(Edge l) {
      this.context.getEdgeLayout((Object)l).clear();
   }

   /**
    * In display mode 3 the edge's bends are left alone. Otherwise the list is cleared, refilled
    * for modes 1 and 2, and then handed to the child shape through copyBendsTo.
    */
   private void placeChildLabel(SubtreeShape childShape, Edge out) {
      if(this.displayMode != 3) {
         BendList b;
         (b = this.context.getEdgeLayout((Object)out)).clear();
         switch(this.displayMode) {
         case 1: {
            Point p = this.context.getSourcePoint(out);
            if(this.orientation != 2 && this.orientation != 0) {
               // The edge leaves its source port, reaches the reference line at coordinate zero
               // between parent and children, and turns toward the child. For example, a port at y
               // 30 and a child end at y 120 give the bends (0,30) and (0,120).
               b.addPoint(0.0D, p.y);
               b.addPoint(0.0D, childShape.getEndY());
            } else {
               // This is the same route with the axes swapped, along the horizontal reference line
               // y = 0.
               b.addPoint(p.x, 0.0D);
               b.addPoint(childShape.getEndX(), 0.0D);
            }
            break;
         }
         case 2: {
            Point p = this.context.getSourcePoint(out);
            if(this.orientation != 2 && this.orientation != 0) {
               // A single corner bend joins the port's coordinate on one axis to the child's end
               // coordinate on the other.
               b.addPoint(p.x, childShape.getEndY());
            } else {
               b.addPoint(childShape.getEndX(), p.y);
            }
            break;
         }
         default:
            break;
         }

         childShape.copyBendsTo(b);
      }
   }

   private byte getOrientation() {
      return this.orientation;
   }

   private void setOrientation(byte mode) {
      this.orientation = mode;
   }

   private byte getAlignment() {
      return this.alignment;
   }

   private void setAlignment(byte mode) {
      this.alignment = mode;
   }

   @Override
   protected final byte getPlacement() {
      // In display mode 3 this returns -2, which placeLabel treats as no detour. Otherwise it
      // returns the orientation.
      return this.displayMode == 3?-2:this.orientation;
   }

   private byte getDisplayMode() {
      return this.displayMode;
   }

   private void setDisplayMode(byte mode) {
      this.displayMode = mode;
   }

   private double getHSpacing() {
      return this.hSpacing;
   }

   private void setHSpacing(double spacing) {
      this.hSpacing = spacing;
   }

   private double getVSpacing() {
      return this.vSpacing;
   }

   private void setVSpacing(double spacing) {
      this.vSpacing = spacing;
   }

   private Comparator getComparator() {
      // Orientations 0 and 2 use the descending comparator, and every other value uses the
      // ascending one.
      return this.orientation != 0 && this.orientation != 2?ASCENDING_ORDER:DESCENDING_ORDER;
   }

   static {
      // DESCENDING_ORDER is final, so it must be assigned exactly once, and this block assigns it
      // after ASCENDING_ORDER has been initialized.
      DESCENDING_ORDER = new DirectionComparator(false);
   }
}
