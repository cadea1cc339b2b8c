/*
 * Collects the points and style of one subpath, then replays them into a PdfContent as PDF path
 * operators between a save and a restore, so its colour, width, cap, join and dash never leak into
 * later drawing.
 */
package fentaro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One subpath of a VectorPath as a list of points, with the style PdfRenderer copies onto it.
 * Two control points followed by an end point form a cubic curve.
 */
public final class PathSink {
   public final List<PathPoint> points = new ArrayList<PathPoint>();
   public boolean closed;
   /**
    * ARGB colour; filled says whether it fills or strokes.
    */
   public int paint;
   public boolean filled;
   public String dashPattern;
   public int cap;
   public int join;
   public float lineWidth = 1.0F;

   /**
    * Points keep insertion order; the first becomes the move-to and later ones the segments.
    */
   public final void addPoint(PathPoint point) {
      points.add(point);
   }

   /**
    * Writes the subpath with its style into the page. A colour with alpha 0 writes nothing.
    */
   public final void writeTo(PdfContent pdf) throws IOException {
      // The alpha test reads the top byte, e.g. 0x00FF0000 is skipped while 0x80FF0000 is drawn
      // half transparent.
      if (points.isEmpty() || (paint >>> 24) == 0) {
         return;
      }
      pdf.saveState();
      // Line width, cap, join and dash are set only for strokes, since a fill does not use them.
      if (filled) {
         pdf.setFillColor(paint);
      } else {
         pdf.setStrokeColor(paint);
         pdf.setLineWidth(lineWidth);
         pdf.setCapStyle(cap);
         pdf.setJoinStyle(join);
         if (dashPattern != null) {
            pdf.setDashPattern(dashPattern);
         }
      }
      PathPoint first = points.get(0);
      pdf.moveTo(first.x, first.y);
      for (int i = 1; i < points.size(); i++) {
         PathPoint p = points.get(i);
         // A control point, another control point and one more point make a cubic curve; the loop
         // then skips the two points it consumed.
         if (p.isControlPoint() && i + 2 < points.size() && points.get(i + 1).isControlPoint()) {
            PathPoint c2 = points.get(i + 1);
            PathPoint end = points.get(i + 2);
            pdf.curveTo(p.x, p.y, c2.x, c2.y, end.x, end.y);
            i += 2;
         } else if (p.isControlPoint() && i + 1 < points.size()) {
            PathPoint end = points.get(i + 1);
            pdf.curveTo(p.x, p.y, p.x, p.y, end.x, end.y);
            i += 1;
         } else {
            pdf.lineTo(p.x, p.y);
         }
      }
      // Closing comes before painting so a stroked closed shape gets its last side joined back to
      // the first point.
      if (closed) {
         pdf.closePath();
      }
      if (filled) {
         pdf.fillPath();
      } else {
         pdf.strokePath();
      }
      pdf.restoreState();
   }
}
