/*
 * Called with the probe interval's payload, then each matching stored payload.
 */
package fentaro;

public
interface PairCallback
{
  void visit(Object context, Object data);
}
