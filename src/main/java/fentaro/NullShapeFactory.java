package fentaro;

/**
  * ShapeFactory without a geometry of its own.
  */
public final class NullShapeFactory extends IconPainter
{
}
