package fentaro;

import java.util.List;

/**
 * A simple shadow collector that converts every reported shadow segment
 * directly into a rectangle and adds it to the given list.
 */
final class RectangleCollector extends ShadowSweep
{
  final List rects;
  final BusChannelRouter owner;
  RectangleCollector(BusChannelRouter owner,List rects)
  {
    super(owner);
    this.owner = owner;
    this.rects = rects;
  }

  @Override
  protected final void drawSegment(
    double x,
    double y,
    double depth,
    double arrivalDepth)
  {
    // depth is passed as the width and arrivalDepth as the height of the rectangle.
    rects.add(new Rectangle3(x, y, depth, arrivalDepth));
  }
}
