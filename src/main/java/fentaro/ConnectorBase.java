/*
 * Answers for its own edge and passes kind, source, state, active flag and mode on to the tile.
 * Profile, candidates, neighbors, payload and owner are null here. setEnabled writes closed, so a
 * new connector reports neither closed nor ready until it is enabled.
 */
package fentaro;

import java.util.Collection;

/**
 * Context of one part of an edge that stands for a whole edge with its own context (the tile):
 * the part is its own edge, reads the mode, kind and source through the tile and has no ports or
 * labels at either end until a subclass hands over those of the tile's end it lies at. closed
 * backs setEnabled, isClosed and the default isReady.
 */
abstract class ConnectorBase implements TileContext {
   final Edge edge;
   final TileContext tile;
   boolean closed;

   ConnectorBase(Edge edgeRef, TileContext context) {
      edge = edgeRef;
      tile = context;
   }

   @Override
   public byte getKind() {
      return tile.getKind();
   }

   @Override
   public Node2 getSource() {
      return tile.getSource();
   }

   @Override
   public Edge getFirstLink() {
      return edge;
   }

   @Override
   public Constraint getProfile() {
      return null;
   }

   @Override
   public Collection getCandidates() {
      return null;
   }

   @Override
   public Constraint getAltProfile() {
      return null;
   }

   @Override
   public Collection getNeighbors() {
      return null;
   }

   @Override
   public Object getPayload() {
      return null;
   }

   @Override
   public Object getOwner() {
      return null;
   }

   @Override
   public Object getState() {
      return tile.getState();
   }

   @Override
   public boolean isActive() {
      return tile.isActive();
   }

   @Override
   public boolean isReady() {
      // Not final, unlike isClosed, so a subclass may tie readiness to more than the closed flag.
      return closed;
   }

   @Override
   public final LayoutOptions getMode() {
      return tile.getMode();
   }

   @Override
   public final void setEnabled(boolean enabled) {
      closed = enabled;
   }

   @Override
   public final boolean isClosed() {
      return closed;
   }
}
