/*
 * Exposes the layouter's rotatePoint and unrotatePoint as toRotated and toOriginal, which
 * applyLayout uses to map partition positions both ways.
 */
package fentaro;

public final class PointTransformer
  {
    final PartitionOrientationLayouter layouter;

    PointTransformer( PartitionOrientationLayouter layouter )
    {
      this.layouter = layouter;
    }


    public final Point toOriginal( Point p )
    {
      return layouter.unrotatePoint( p );
    }


    public final Point toRotated( Point p )
    {
      return layouter.rotatePoint( p );
    }
  }
