/*
 * Static geometry helpers: hit-testing a vector path against a rectangle through JavaFX shape
 * intersection, a rotation-plus-translation matrix built from two points, and two-colour fills
 * derived from one colour in HSB space. Point-list simplification edits the list it receives in
 * place and returns that same list, each pass changing at most one spot per call. Bounds helpers
 * compute min/max boxes, with EMPTY_BOUNDS marking a null or empty point list.
 */
package fentaro;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

public final class ShapeUtils {
   /**
    * All -1 values mark the bounds of a null or empty point list.
    */
   public static final FloatRect EMPTY_BOUNDS = new FloatRect(-1.0F, -1.0F, -1.0F, -1.0F);
   /**
    * Same value as the 19 used as the largest step the simplify passes remove.
    */
   private static final int MAX_GAP = 19;
   private static final Matrix COARSE_SCALE = new Matrix();
   private static final Matrix FINE_SCALE;

   public static boolean intersects(FloatRect bounds, VectorPath vectorPath, boolean checkFill) {
      Path fxPath;
      (fxPath = vectorPath.toFxPath()).setStrokeWidth(1.0D);
      // With checkFill the path is filled, so its interior takes part in the intersection.
      if(checkFill) {
         fxPath.setFill(Color.BLACK);
      }

      Rectangle rect = new Rectangle((double)bounds.left, (double)bounds.top, (double)bounds.getWidth(), (double)bounds.getHeight());
      ((Shape)rect).setFill(Color.BLACK);
      Shape intersection = Shape.intersect(fxPath, (Shape)rect);
      Bounds sectionBounds;
      // Any positive width or height of the intersection counts as overlap.
      return (sectionBounds = intersection.getBoundsInLocal()).getHeight() > 0.0D || sectionBounds.getWidth() > 0.0D;
   }

   public static Matrix rotateAndTranslate(float x1, float y1, float x2, float y2, float txOffset, float tyOffset) {
      // Equal points return an identity matrix, which also avoids 0/0 in the angle.
      if(x2 == x1 && y1 == y2) {
         return new Matrix();
      } else {
         double dx = (double)(x2 - x1);
         double dy = (double)(y2 - y1);
         // turns a negative zero into a positive one
         if(dx == 0.0D) {
            dx = 0.0D;
         }

         // Direction angle minus 90°: (0,0)→(0,5) gives atan(+∞) − π/2 = 0, and (0,0)→(5,0) gives
         // −90°; when dx < 0, 180° is added, so (0,0)→(−5,0) gives 90°.
         double angleToX = Math.atan(dy / dx) - 1.5707963267948966D;
         if(dx < 0.0D) {
            angleToX += 3.141592653589793D;
         }

         float angleDeg = (float)(angleToX / 3.141592653589793D * 180.0D);
         Matrix step = new Matrix();
         float cos = (float)Math.cos(Math.toRadians((double)angleDeg));
         float sin = (float)Math.sin(Math.toRadians((double)angleDeg));
         // Pure rotation by angleDeg; postTranslate then appends the offsets.
         step.setValues(new float[]{cos, -sin, 0.0F, sin, cos, 0.0F, 0.0F, 0.0F, 1.0F});
         step.postTranslate(txOffset, tyOffset);
         return step;
      }
   }

   public static void addTintedFill(PaintAdapter target, BaseElement shape, int color) {
      float[] colorHSB = new float[3];
      ColorUtil.toHsb(color, colorHSB);
      float h = colorHSB[0];
      float s = colorHSB[1];
      float b = colorHSB[2];
      // Alpha comes from the input colour; only hue, saturation and brightness change.
      int alpha = color >>> 24;
      // Top is paler and brighter, bottom more saturated: for saturation 0.5 and brightness 0.95,
      // top gets 0.05 and 1.0 (capped from 1.05), bottom 0.4 and 0.98.
      int topColor = ColorUtil.hsbToArgb(alpha, new float[]{h, 0.1F * s, Math.min(1.0F, 0.1F + b)});
      int bottomColor = ColorUtil.hsbToArgb(alpha, new float[]{h, 0.8F * s, Math.min(1.0F, 0.03F + b)});
      Brush brush = new Brush();
      TileMode tileMode = TileMode.CLAMP;
      // The two colours are stored directly in the brush's joint.
      brush.joint = new IntPair(topColor, bottomColor);
      target.drawGlyphs(shape, brush);
   }

   public static void addBoundedTintedFill(PaintAdapter target, BaseElement shape, int color) {
      FloatRect shapeBounds = new FloatRect();
      shape.applyBounds(shapeBounds);
      float[] colorHSB = new float[3];
      ColorUtil.toHsb(color, colorHSB);
      float h = colorHSB[0];
      float s = colorHSB[1];
      float b = colorHSB[2];
      int alpha = color >>> 24;
      int topColor = ColorUtil.hsbToArgb(alpha, new float[]{h, 0.1F * s, Math.min(1.0F, 0.1F + b)});
      int bottomColor = ColorUtil.hsbToArgb(alpha, new float[]{h, 0.8F * s, Math.min(1.0F, 0.03F + b)});
      Brush brush;
      (brush = new Brush()).setImage(shapeBounds, topColor, bottomColor, TileMode.CLAMP);
      target.drawGlyphs(shape, brush);
   }

   private static void addFill(PaintAdapter target, BaseElement shape, int topColor, int bottomColor) {
      // A null shape draws nothing.
      if(shape == null) {
         return;
      }

      FloatRect shapeBounds = new FloatRect();
      shape.applyBounds(shapeBounds);
      Brush brush;
      (brush = new Brush()).setImage(shapeBounds, topColor, bottomColor, TileMode.CLAMP);
      target.drawGlyphs(shape, brush);
   }

   public static MutablePoint interpolatePoint(MutablePoint start, MutablePoint end, float distance) {
      float dx = end.x - start.x;
      float dy = end.y - start.y;
      float magnitude = (float)Math.sqrt((double)(dx * dx + dy * dy));
      // Unit direction times distance: from (0,0) toward (3,4) with distance 10 gives (6,8), so
      // distance may exceed the segment; coincident points divide by zero and give NaN.
      return new MutablePoint(start.x + dx / magnitude * distance, start.y + dy / magnitude * distance);
   }

   private static List<MutablePoint> simplifyHorizontal(List<MutablePoint> points) {
      for(int i = 0; i < points.size(); ++i) {
         // A five-point window is needed, so lists with fewer than five points come back
         // unchanged.
         if(points.size() <= i + 4) {
            return points;
         }

         MutablePoint beforePreviousPoint = points.get(i);
         MutablePoint previousPoint = points.get(i + 1);
         if(beforePreviousPoint.y == previousPoint.y) {
            MutablePoint currentPoint = points.get(i + 2);
            MutablePoint nextPoint = points.get(i + 3);
            if(currentPoint.y == nextPoint.y && previousPoint.x == currentPoint.x) {
               MutablePoint afterNextPoint;
               // Matches horizontal, vertical, horizontal, vertical with a step of at most 19:
               // (0,0),(10,0),(10,5),(30,5),(30,40) becomes (0,0),(30,0),(30,40).
               if((afterNextPoint = points.get(i + 4)).x == nextPoint.x && !(Math.abs(beforePreviousPoint.y - nextPoint.y) > 19.0F)) {
                  points.set(i + 1, new MutablePoint(afterNextPoint.x, beforePreviousPoint.y));
                  points.remove(i + 2);
                  points.remove(i + 2);
                  // Stops after the first change; further jogs need another call.
                  break;
               }
            }
         }
      }

      return points;
   }

   private static List<MutablePoint> simplifyVertical(List<MutablePoint> points) {
      for(int i = 0; i < points.size(); ++i) {
         if(points.size() <= i + 4) {
            return points;
         }

         MutablePoint beforePreviousPoint = points.get(i);
         MutablePoint previousPoint = points.get(i + 1);
         if(beforePreviousPoint.x == previousPoint.x) {
            MutablePoint currentPoint = points.get(i + 2);
            MutablePoint nextPoint = points.get(i + 3);
            // Mirror case: (0,0),(0,10),(5,10),(5,30),(40,30) becomes (0,0),(0,30),(40,30), since
            // the offset 5 is within 19.
            if(currentPoint.x == nextPoint.x && previousPoint.y == currentPoint.y && points.get(i + 4).y == nextPoint.y && !(Math.abs(beforePreviousPoint.x - nextPoint.x) > 19.0F)) {
               points.set(i + 3, new MutablePoint(beforePreviousPoint.x, nextPoint.y));
               points.remove(i + 1);
               points.remove(i + 1);
               break;
            }
         }
      }

      return points;
   }

   private static List<MutablePoint> snapAlignedPoints(List<MutablePoint> line) {
      for(int i = 0; i < line.size(); ++i) {
         if(line.size() <= i + 2) {
            return line;
         }

         MutablePoint previousPoint = line.get(i);
         MutablePoint currentPoint = line.get(i + 1);
         MutablePoint nextPoint = line.get(i + 2);
         // Both later points must lie within 1 of the first: (0,0),(5,0.4),(10,0.8) becomes
         // (0,0),(10,0); the third point object itself is edited, so anyone holding it sees the
         // snapped value.
         if(isNearlyEqual(previousPoint.y, currentPoint.y, nextPoint.y)) {
            nextPoint.y = previousPoint.y;
            line.remove(i + 1);
            break;
         }

         if(isNearlyEqual(previousPoint.x, currentPoint.x, nextPoint.x)) {
            nextPoint.x = previousPoint.x;
            line.remove(i + 1);
            break;
         }
      }

      return line;
   }

   private static boolean isNearlyEqual(float first, float second, float third) {
      // Second and third are compared only against first, with a strict limit below 1.
      return Math.abs(first - second) < 1.0F && Math.abs(first - third) < 1.0F;
   }

   public static List<MutablePoint> simplifyPath(List<MutablePoint> path) {
      // Runs the same passes as simplifyVertical, simplifyHorizontal and snapAlignedPoints, in
      // that order, each making at most one change, so later passes see the list already edited by
      // earlier ones.
      for(int i = 0; i < path.size(); ++i) {
         if(path.size() <= i + 4) {
            break;
         }

         MutablePoint beforePreviousPoint = path.get(i);
         MutablePoint previousPoint = path.get(i + 1);
         if(beforePreviousPoint.x == previousPoint.x) {
            MutablePoint currentPoint = path.get(i + 2);
            MutablePoint nextPoint = path.get(i + 3);
            if(currentPoint.x == nextPoint.x && previousPoint.y == currentPoint.y && path.get(i + 4).y == nextPoint.y && !(Math.abs(beforePreviousPoint.x - nextPoint.x) > 19.0F)) {
               path.set(i + 3, new MutablePoint(beforePreviousPoint.x, nextPoint.y));
               path.remove(i + 1);
               path.remove(i + 1);
               break;
            }
         }
      }

      for(int i = 0; i < path.size(); ++i) {
         if(path.size() <= i + 4) {
            break;
         }

         MutablePoint beforePreviousPoint = path.get(i);
         MutablePoint previousPoint = path.get(i + 1);
         if(beforePreviousPoint.y == previousPoint.y) {
            MutablePoint currentPoint = path.get(i + 2);
            MutablePoint nextPoint = path.get(i + 3);
            if(currentPoint.y == nextPoint.y && previousPoint.x == currentPoint.x) {
               MutablePoint afterNextPoint;
               if((afterNextPoint = path.get(i + 4)).x == nextPoint.x && !(Math.abs(beforePreviousPoint.y - nextPoint.y) > 19.0F)) {
                  path.set(i + 1, new MutablePoint(afterNextPoint.x, beforePreviousPoint.y));
                  path.remove(i + 2);
                  path.remove(i + 2);
                  break;
               }
            }
         }
      }

      // The size check in the condition keeps three points available from i.
      for(int i = 0; i < path.size() && path.size() > i + 2; ++i) {
         MutablePoint previousPoint = path.get(i);
         MutablePoint currentPoint = path.get(i + 1);
         MutablePoint nextPoint = path.get(i + 2);
         if(isNearlyEqual(previousPoint.y, currentPoint.y, nextPoint.y)) {
            nextPoint.y = previousPoint.y;
            path.remove(i + 1);
            break;
         }

         if(isNearlyEqual(previousPoint.x, currentPoint.x, nextPoint.x)) {
            nextPoint.x = previousPoint.x;
            path.remove(i + 1);
            break;
         }
      }

      return path;
   }

   public static FloatRect rectAround(MutablePoint point, Size2 size) {
      // Box centred on the point: (10,10) with size 4×6 gives corners (8,7) and (12,13).
      return new FloatRect(point.x - size.width / 2.0F, point.y - size.height / 2.0F, point.x + size.width / 2.0F, point.y + size.height / 2.0F);
   }

   public static Matrix rotationAbout(Size2 size, float angle) {
      Matrix transform;
      (transform = new Matrix()).rotate(angle, size.width / 2.0F, size.height / 2.0F);
      return transform;
   }

   public static FloatRect boundsOf(List<MutablePoint> points) {
      FloatRect bounds = new FloatRect();
      computeBounds(points, bounds);
      return bounds;
   }

   public static void computeBounds(List<MutablePoint> points, FloatRect target) {
      if(points != null && points.size() != 0) {
         // Starting at the float extremes lets the first point set all four sides; a single point
         // gives a zero-size box at that point.
         float left = 3.4028235E38F;
         float top = 3.4028235E38F;
         float right = -3.4028235E38F;
         float bottom = -3.4028235E38F;

         for(MutablePoint point : points) {
            if(point.x > right) {
               right = point.x;
            }

            if(point.x < left) {
               left = point.x;
            }

            if(point.y > bottom) {
               bottom = point.y;
            }

            if(point.y < top) {
               top = point.y;
            }
         }

         target.setBounds(left, top, right, bottom);
      } else {
         // Null and empty lists both give the -1 sentinel.
         target.copyFrom(EMPTY_BOUNDS);
      }
   }

   static {
      COARSE_SCALE.scale(4.0F, 4.0F);
      (FINE_SCALE = new Matrix()).scale(0.25F, 0.25F);
   }
}
