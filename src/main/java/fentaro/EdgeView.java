/*
 * View over a wrapped tile that answers getAltProfile, getNeighbors and getOwner with the tile's
 * getProfile, getCandidates and getPayload, and inverts the tile's isActive. isReady is decided by
 * the tile's getProfile when that profile is allowed or denied.
 */
package fentaro;

import java.util.Collection;

final class EdgeView extends ConnectorBase {
   EdgeView(Edge edgeRef, TileContext context) {
      super(edgeRef, context);
   }

   @Override
   public final Constraint getAltProfile() {
      return tile.getProfile();
   }

   @Override
   public final Collection getNeighbors() {
      return tile.getCandidates();
   }

   @Override
   public final Object getState() {
      return tile.getState();
   }

   @Override
   public final Object getOwner() {
      return tile.getPayload();
   }

   @Override
   public final boolean isActive() {
      // The view reports true exactly when the tile reports false.
      if (!tile.isActive()) {
         return true;
      }
      return false;
   }

   @Override
   public final boolean isReady() {
      Constraint tdToRet;

      // A missing profile, or one that is neither allowed nor denied, leaves the answer to
      // isClosed().
      if ((tdToRet = tile.getProfile()) != null) {
         if (tdToRet.isAllowed()) {
            return true;
         }

         if (tdToRet.isDenied()) {
            return false;
         }
      }

      return isClosed();
   }
}
