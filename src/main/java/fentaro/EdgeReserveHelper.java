/*
 * forGraph returns a helper only when some edge has labels, so a null result lets callers skip
 * reserve work. The static methods do the work and read the graph they are given, not the helper's
 * field. For each label, the side chosen from its placement bits and the direction of travel gets
 * the label's extent across the segment, and each side keeps the largest value.
 */
package fentaro;

/**
 * Room the labels of an edge take beside the edge, for lanes that must keep it free. A label
 * placed left of the edge (placement bits 0x38 = 16) takes room on the left of the direction of
 * travel, one placed right (32) on the right, any other one half on each side. Across a
 * horizontal segment a label takes its height, across a vertical one its width.
 */
final class EdgeReserveHelper {
   final LayoutGraph graph;

   private EdgeReserveHelper(LayoutGraph graph) {
      this.graph = graph;
   }

   /** A helper when some edge of the graph has labels, null otherwise. */
   static EdgeReserveHelper forGraph(LayoutGraph graph) {
      // Stops at the first edge with at least one label. A graph whose label arrays are all null
      // or empty gives null.
      for (EdgeCursor ec = graph.edges.cursor(); ec.hasCurrent(); ec.advance()) {
         Arc[] labels = graph.getEdgePorts(ec.current());
         if (labels != null && labels.length > 0) {
            return new EdgeReserveHelper(graph);
         }
      }
      return null;
   }

   /**
    * Fills sides with the room the edge's labels take below (0) and above (1) the segment; forward
    * tells that the segment is travelled toward higher coordinates.
    */
   static void computeReserves(LayoutGraph graph, Edge edge, byte direction, double[] sides, boolean horizontal,
      boolean forward) {
      // positions 0 turns off the filter, so every label counts.
      computeReserveSize(graph, edge, direction, sides, horizontal, forward, (byte) 0);
   }

   /**
    * As computeReserves, for the labels whose placement along the edge (bits 0x07) meets
    * positions, all labels when positions is 0. Returns the room across the segment (width) and
    * the longest label along it (height).
    */
   static Size computeReserveSize(LayoutGraph graph, Edge edge, byte direction, double[] sides, boolean horizontal,
      boolean forward, byte positions) {
      // sides is overwritten, not added to, and must have at least two slots.
      sides[0] = 0;
      sides[1] = 0;
      double along = 0;
      Arc[] labels = graph.getEdgePorts(edge);
      if (labels != null) {
         for (int i = 0; i < labels.length; i++) {
            Arc label = labels[i];
            if (label == null || label.box == null) {
               continue;
            }
            int placement = label.getPreferredPlacement();
            // Placement 0x13 has low bits 3. With positions 2, the test gives 3 & 2 = 2, so the
            // label counts. With positions 4 it gives 0, so the label is skipped.
            if (positions != 0 && (placement & 7 & positions) == 0) {
               continue;
            }
            // On a horizontal segment, a 30 by 12 label is 12 across and 30 along.
            double across = horizontal ? label.box.height : label.box.width;
            along = Math.max(along, horizontal ? label.box.width : label.box.height);
            // travelling toward higher coordinates, left is the lower side (y grows downward)
            int left = forward ? 0 : 1;
            // Placement 0x13 has side bits 16. Travelling forward, a label 12 across sets sides[0]
            // to 12; travelling backward it sets sides[1]. Side bits of 0, 8 or 24 split 6 to each
            // side.
            switch (placement & 0x38) {
               case 16:
                  // Each side keeps the maximum, not the sum, so left labels 10 and 12 across
                  // reserve 12.
                  sides[left] = Math.max(sides[left], across);
                  break;
               case 32:
                  sides[1 - left] = Math.max(sides[1 - left], across);
                  break;
               default:
                  sides[0] = Math.max(sides[0], across * .5);
                  sides[1] = Math.max(sides[1], across * .5);
                  break;
            }
         }
      }
      // Width is the total across both sides and height is the longest label along the segment. A
      // left label 12 across plus a centred one 8 across give sides 12 and 4, so width 16.
      return new Size(sides[0] + sides[1], along);
   }
}
