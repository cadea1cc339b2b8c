/*
 * Lets a stored value give out its PortSide through one getter.
 */
package fentaro;

/**
 * A value that carries the port candidate of a node, stored in place of the candidate itself.
 */
public interface PortHolder
{
  PortSide getPort();
}
