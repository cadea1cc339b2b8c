/*
 * Wraps the delegate filter so that, while it runs, each edge carries a source and a target
 * Constraint under the PortKeysHolder keys. apply fills two temporary stores from any Constraint
 * already stored under those keys, and falls back to a lone PortSide candidate under the PortSide
 * keys. It then runs the delegate, restores the prior properties and disposes the temporary
 * stores. The mode read from an AbstractLayouter delegate drives every PortSide conversion.
 */
package fentaro;

import java.util.Collection;

final class ConstraintPass extends AbstractDelegatingFilter {

   /**
    * Starts at 0 and is overwritten only when the delegate is an AbstractLayouter, so otherwise
    * the last value read is kept between calls.
    */
   private byte mode = 0;

   @Override
   public final boolean accept(LayoutGraph g) {
      return true;
   }

   @Override
   public final void apply(LayoutGraph g) {
      if (getFilter() instanceof AbstractLayouter) {
         mode = ((AbstractLayouter) getFilter()).getMode();
      }
      PropertyReader origSrc = g.getProperty(PortSide.SOURCE_KEY);
      PropertyReader origTgt = g.getProperty(PortSide.TARGET_KEY);
      // With no PortSide candidates there is nothing to convert, so the delegate runs on the graph
      // as it is.
      if (origSrc == null && origTgt == null) {
         getFilter().apply(g);
         return;
      }
      PropertyReader origSrcP = g.getProperty(PortKeysHolder.SOURCE_KEY);
      PropertyReader origTgtP = g.getProperty(PortKeysHolder.TARGET_KEY);
      PropertyStore srcM = g.createPropertyStore();
      g.setProperty(PortKeysHolder.SOURCE_KEY, srcM);
      PropertyStore tgtM = g.createPropertyStore();
      g.setProperty(PortKeysHolder.TARGET_KEY, tgtM);
      EdgeCursor c = g.edges.cursor();
      while (c.hasCurrent()) {
         Edge ref = c.current();
         srcM.put(ref,
                  computeTarget(ref, true, origSrcP, origTgtP,
                                origSrc, origTgt, g));
         tgtM.put(ref,
                  computeTarget(ref, false, origSrcP, origTgtP,
                                origSrc, origTgt, g));
         c.advance();
      }
      // Each key gets back its prior reader, or is removed if there was none, before its store is
      // disposed, so the graph never keeps a disposed store under the key.
      getFilter().apply(g);
      if (origSrcP != null) {
         g.setProperty(PortKeysHolder.SOURCE_KEY, origSrcP);
      } else {
         g.removeProperty(PortKeysHolder.SOURCE_KEY);
      }
      g.disposeEdgeMap(srcM);
      if (origTgtP != null) {
         g.setProperty(PortKeysHolder.TARGET_KEY, origTgtP);
      } else {
         g.removeProperty(PortKeysHolder.TARGET_KEY);
      }
      g.disposeEdgeMap(tgtM);
   }

   /**
    * An existing Constraint wins. Otherwise a collection holding exactly one PortSide yields that
    * port's Constraint, and a fixed port also moves the edge's end point before the delegate runs.
    * Missing, empty or multi-entry collections give null.
    */
   private Constraint computeTarget(Edge e, boolean src,
                                    PropertyReader srcCns, PropertyReader tgtCns,
                                    PropertyReader srcI, PropertyReader tgtI,
                                    LayoutGraph g) {
      Constraint tmp = null;
      if (src && srcCns != null) {
         tmp = (Constraint) srcCns.getValue(e);
      } else if (!src && tgtCns != null) {
         tmp = (Constraint) tgtCns.getValue(e);
      }
      if (tmp == null) {
         Collection l;
         if (src && srcI != null) {
            if ((l = (Collection) srcI.getValue(e)) != null && l.size() == 1) {
               PortSide port = (PortSide) l.iterator().next();
               if (port.fixed) {
                  double lx = port.xOf(mode);
                  double ly = port.yOf(mode);
                  g.setSourcePoint(e, new Point(lx, ly));
               }
               tmp = port.toConstraint(mode);
            }
         } else if (!src && tgtI != null) {
            if ((l = (Collection) tgtI.getValue(e)) != null && l.size() == 1) {
               PortSide port = (PortSide) l.iterator().next();
               if (port.fixed) {
                  double lx = port.xOf(mode);
                  double ly = port.yOf(mode);
                  g.setTargetPoint(e, new Point(lx, ly));
               }
               tmp = port.toConstraint(mode);
            }
         }
      }
      return tmp;
   }
}
