/*
 * Switchable edge holder that also carries a source and a target group, which getPayload and
 * getOwner return instead of the inherited labels. The ports stay in fixed slots and are read
 * through the reversed flag. The groups are instead swapped and rewritten whenever reverse changes
 * the direction.
 */
package fentaro;

import java.util.Collection;

final class GroupedEdgeHolder extends SwitchableEdgeHolder {
   Object sourceGroup;
   Object targetGroup;

   GroupedEdgeHolder(Edge edgeRef, LayoutOptions opts, Object srcGroup,
        Object tgtGroup, Constraint source, Collection list, Constraint constraint,
        Collection list2) {
      super(edgeRef, opts, source, list, constraint, list2);
      sourceGroup = srcGroup;
      targetGroup = tgtGroup;
   }

   @Override
   public final Object getPayload() {
      return sourceGroup;
   }

   @Override
   public final Object getOwner() {
      return targetGroup;
   }

   @Override
   public final void reverse(boolean flag) {

      // Only a real change of direction rewrites the groups, so calling reverse again with the
      // same flag leaves them as they are.
      if (reversed != flag) {
          // Going back to the forward direction, each group takes the mirror of the opposite
          // group, so any non-null group must be a NodePair here or the cast throws.
          if (reversed) {
              Object oldSource = sourceGroup;
              sourceGroup = (targetGroup != null)
                      ? ((NodePair) targetGroup).mirror
                      : null;
              targetGroup = (oldSource != null)
                      ? ((NodePair) oldSource).mirror
                      : null;
          } else {
              Object oldSource = sourceGroup;
              sourceGroup = (targetGroup != null)
                      ? NodePair
                              .withPrefix(
                                      "HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX",
                                      targetGroup)
                      : null;
              targetGroup = (oldSource != null)
                      ? NodePair
                              .withPrefix(
                                      "HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX",
                                      oldSource)
                      : null;
          }

      }
      // Must run last, because both branches above test the old value of reversed.
      super.reverse(flag);
   }

   @Override
   public final TileContext setPort(boolean isSource, Constraint constraint) {
      if (isSource) {
         if (reversed) {
            targetPort = constraint;
            return this;
         }
         sourcePort = constraint;
         return this;
      }
      if (reversed) {
         sourcePort = constraint;
         return this;
      }
      targetPort = constraint;
      return this;
   }
}
