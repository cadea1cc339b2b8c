/*
 * View over a wrapped tile that answers getProfile, getCandidates and getPayload with the tile's
 * getAltProfile, getNeighbors and getOwner, and inverts the tile's isActive. It is the counterpart
 * of EdgeView.
 */
package fentaro;

import java.util.Collection;

final class InvertedEdgeView extends ConnectorBase {
   InvertedEdgeView(Edge edgeRef, TileContext context) {
      super(edgeRef, context);
   }

   @Override
   public final Constraint getProfile() {
      return tile.getAltProfile();
   }

   @Override
   public final Collection getCandidates() {
      return tile.getNeighbors();
   }

   @Override
   public final Object getState() {
      return tile.getState();
   }

   @Override
   public final Object getPayload() {
      return tile.getOwner();
   }

   @Override
   public final boolean isReady() {
      Constraint tdToRet;

      // The tile's alt profile decides when it is allowed or denied; if it is missing or gives
      // neither verdict, the answer comes from isClosed().
      if ((tdToRet = tile.getAltProfile()) != null) {
         if (tdToRet.isAllowed()) {
            return true;
         }

         if (tdToRet.isDenied()) {
            return false;
         }
      }

      return isClosed();
   }

   @Override
   public final boolean isActive() {
      if (!tile.isActive()) {
         return true;
      }
      return false;
   }
}
