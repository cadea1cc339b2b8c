/*
 * Tile context that can flip its direction and set the port of one end.
 */
package fentaro;

interface PortSwitchable extends TileContext {
   void reverse(boolean flag);

   TileContext setPort(boolean isSource, Constraint constraint);
}
