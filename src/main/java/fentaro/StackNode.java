/*
 * A singly linked entry whose next is null until it is linked to the entry below.
 */
package fentaro;

/**
 * One entry of a {@link NodeStack}: the sweep node it holds and the entry below it.
 */
final class StackNode
{
  final SweepNode item;
  StackNode next = null;

  StackNode(SweepNode item)
  {
    this.item = item;
  }
}
