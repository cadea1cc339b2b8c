/*
 * Brush is a RenderState that also keeps a shadow (offsets, blur, colour), a gradient of two or
 * four points with a radius, and image bounds with a size and tile mode. The gradient becomes a
 * ScaledVector fill and the image size becomes a Dimensions joint. One copy of the brush, rescaled
 * by a factor, is built lazily by scaledCopy and cached. Geometry setters (setSize, both gradient
 * setters, setImage, resetGeometry) discard that cache so the next request rebuilds it. setIndex
 * and setRotation patch their value into the existing copy, while setPaint and setLayer walk the
 * chain of copies.
 */
package fentaro;

import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public final class Brush extends RenderState {
   public int index;
   public int rotation;
   public float radius;
   public float pointX;
   public float pointY;
   public float pointZ;
   public float pointW;
   /**
    * 0 when no gradient is set, otherwise 2 or 4 for how many of pointX to pointW are in use.
    */
   public int pointCount;
   /**
    * Bounds given to setImage; null means no image, and joint is then null too.
    */
   public FloatRect image;
   private int imageWidth;
   private int imageHeight;
   private TileMode wrapMode;
   public float offsetX = 0.0F;
   public float offsetY = 0.0F;
   public float blurFactor = 0.0F;
   public int shadowColor = 0;
   /**
    * Factor this brush was last rescaled by when it is the cached copy; starts at 1, so a first
    * request at factor 1 does no rescaling.
    */
   private float scaleFactor;
   /**
    * Lazily built rescaled copy; null until scaledCopy is called, and null again after any
    * geometry setter.
    */
   private Brush scaledCopy;

   /**
    * Render fields are copied directly, then the shadow, gradient and image are replayed through
    * their setters so fill and joint are rebuilt as new objects; scale and the cached copy are not
    * copied, and a source with pointCount 0 leaves no gradient.
    */
   public Brush(Brush other) {
      this.paint = other.paint;
      this.layer = other.layer;
      this.brush = other.brush;
      this.stroke = other.stroke;
      this.cap = other.cap;
      this.opacity = other.opacity;
      this.rotation = other.rotation;
      this.index = other.index;
      this.setSize(other.offsetX, other.offsetY, other.blurFactor, other.shadowColor);
      if(other.pointCount == 2) {
         this.setGradient2(other.pointX, other.pointY, other.radius);
      } else if(other.pointCount == 4) {
         this.setGradient4(other.pointX, other.pointY, other.pointZ, other.pointW, other.radius);
      }

      this.setImage(other.image, other.imageWidth, other.imageHeight, other.wrapMode);
   }

   public Brush(float scale, int index, FillMode paint) {
      super((byte) 0);
      this.scale = scale;
      // Both setRotation and setIndex pass their value to setLayer, so the layer ends up equal to
      // index: index 3 gives layer 3 with rotation -1.
      this.setRotation(-1);
      this.setIndex(index);
      this.setPaint(paint);
   }

   public Brush() {
      super((byte) 0);
   }

   @Override
   public final void resetGeometry() {
      super.resetGeometry();
      this.shadowColor = 0;
      this.offsetX = 0.0F;
      this.offsetY = 0.0F;
      this.blurFactor = 0.0F;
      // Dropping the copy makes scaledCopy rebuild it from the cleared values.
      if(this.scaledCopy != null) {
         this.scaledCopy = null;
      }

   }

   @Override
   public final void setSize(float x, float y, float blur, int color) {
      this.offsetX = x;
      this.offsetY = y;
      this.blurFactor = blur;
      this.shadowColor = color;
      // The cached copy is discarded because its shadow was scaled from the old values.
      super.setSize(x, y, blur, color);
      if(this.scaledCopy != null) {
         this.scaledCopy = null;
      }

   }

   private int getIndex() {
      return this.index;
   }

   public final void setIndex(int index) {
      this.setLayer(index);
      this.index = index;
      // Index is not geometry, so the cached copy is patched rather than rebuilt.
      if(this.scaledCopy != null) {
         this.scaledCopy.index = index;
      }

   }

   // applies the paint to this brush and every scaled copy in the chain
   @Override
   public final void setPaint(FillMode paint) {
      Brush self = this;

      do {
         // The helper is needed because super.setPaint can only be invoked on this, not on another
         // brush in the chain.
         self.superSetPaint(paint);
         if(self.scaledCopy == null) {
            return;
         }

         self = self.scaledCopy;
      } while(true);
   }

   private int getRotation() {
      return this.rotation;
   }

   @Override
   public final void setLayer(int index) {
      Brush self = this;

      do {
         // Walks from this brush through each nested copy until one has no cached copy.
         self.superSetLayer(index);
         if(self.scaledCopy == null) {
            return;
         }

         self = self.scaledCopy;
      } while(true);
   }

   public final void setRotation(int rot) {
      // Rotation also drives setLayer, so whichever of setRotation and setIndex runs last decides
      // the layer.
      this.setLayer(rot);
      this.rotation = rot;
      if(this.scaledCopy != null) {
         this.scaledCopy.rotation = rot;
      }

   }

   public final void setGradient4(float px, float py, float pz, float pw, float sz) {
      this.radius = sz;
      this.pointX = px;
      this.pointY = py;
      this.pointZ = pz;
      this.pointW = pw;
      // All-zero points count as no gradient: pointCount drops to 0 and fill is cleared, though
      // radius and points are still stored.
      if(px == 0.0F && py == 0.0F && pz == 0.0F && pw == 0.0F) {
         this.pointCount = 0;
         this.fill = null;
      } else {
         this.pointCount = 4;
         this.fill = new ScaledVector(new float[]{px, py, pz, pw}, sz);
      }

      if(this.scaledCopy != null) {
         this.scaledCopy = null;
      }

   }

   public final void setGradient2(float px, float py, float sz) {
      this.radius = sz;
      this.pointX = px;
      this.pointY = py;
      // Both coordinates zero means no gradient, as in setGradient4.
      if(px == 0.0F && py == 0.0F) {
         this.pointCount = 0;
         this.fill = null;
      } else {
         this.pointCount = 2;
         this.fill = new ScaledVector(new float[]{px, py}, sz);
      }

      if(this.scaledCopy != null) {
         this.scaledCopy = null;
      }

   }

   private void scaleInto(float s, Brush target) {
      // Multiplies every gradient coordinate and the radius by s: points (1, 2) with radius 3 at s
      // = 2 become (2, 4) with radius 6; with no gradient the target's fill is cleared.
      if(this.pointCount == 4) {
         target.setGradient4(this.pointX * s, this.pointY * s, this.pointZ * s, this.pointW * s, this.radius * s);
      } else if(this.pointCount == 2) {
         target.setGradient2(this.pointX * s, this.pointY * s, this.radius * s);
      } else {
         target.fill = null;
      }

   }

   private void copyShadowInto(float s, Brush target) {
      // Only a shadow with a positive offset or blur, or a non-zero colour, is copied; the colour
      // itself is never scaled.
      if(this.offsetX > 0.0F || this.offsetY > 0.0F || this.blurFactor > 0.0F || this.shadowColor != 0) {
         target.setSize(this.offsetX * s, this.offsetY * s, this.blurFactor * s, this.shadowColor);
      }

   }

   private void applyMaskTo(RenderState target) {
      if(this.image != null) {
         target.joint = new Dimensions(this.imageWidth, this.imageHeight);
      }

   }

   public final void setImage(FloatRect img, int width, int height, TileMode mode) {
      this.image = img;
      this.imageWidth = width;
      this.imageHeight = height;
      this.wrapMode = mode;
      // joint mirrors the image: a Dimensions of the given size when set, null when cleared.
      if(this.image != null) {
         this.joint = new Dimensions(width, height);
      } else {
         this.joint = null;
      }

      if(this.scaledCopy != null) {
         this.scaledCopy = null;
      }

   }

   private boolean getJoint() {
      return this.image != null;
   }

   private static Bitmap render(BaseElement e, RenderState baseFill, FloatRect bounds) {
      Group root = new Group();
      NodeHolder image = new NodeHolder(root);
      // The transparent rectangle is 20 larger than the bounds, leaving a 10-unit margin: bounds
      // at left 5, top 7, sized 100×50 give a 120×70 rectangle and a shift of (5, 3).
      Rectangle tile = new Rectangle(0.0D, 0.0D, (double)(bounds.getWidth() + 20.0F), (double)(bounds.getHeight() + 20.0F));
      tile.setFill(Color.TRANSPARENT);
      root.getChildren().add(tile);
      image.moveTo(-bounds.left + 10.0F, -bounds.top + 10.0F);
      image.drawGlyphs(e, baseFill);
      SnapshotParameters parameters;
      (parameters = new SnapshotParameters()).setFill(Color.TRANSPARENT);
      return new Bitmap(root.snapshot(parameters, null));
   }

   private boolean getPaint() {
      return this.offsetX > 0.0F || this.offsetY > 0.0F || this.blurFactor > 0.0F || this.shadowColor != 0;
   }

   private void copyDepthScaled(float s, Brush target) {
      target.scale = this.scale * s;
   }

   private Brush scaledCopy(float s) {
      // The first request copies this brush at unit factor; scale is set explicitly because the
      // copy constructor leaves it out.
      if(this.scaledCopy == null) {
         this.scaledCopy = new Brush(this);
         this.scaledCopy.scale = this.scale;
         this.scaledCopy.scaleFactor = 1.0F;
      }

      // Rescaling runs only when the factor changes, so repeated calls with the same s return the
      // cached copy untouched; image sizes stay unscaled and scale becomes this.scale * s, so 1.5
      // at s = 2 gives 3.
      if(this.scaledCopy.scaleFactor != s) {
         Brush target = this.scaledCopy;
         if(this.offsetX > 0.0F || this.offsetY > 0.0F || this.blurFactor > 0.0F || this.shadowColor != 0) {
            // This setSize clears the copy's own cached copy, not this brush's.
            target.setSize(this.offsetX * s, this.offsetY * s, this.blurFactor * s, this.shadowColor);
         }

         target = this.scaledCopy;
         if(this.pointCount == 4) {
            target.setGradient4(this.pointX * s, this.pointY * s, this.pointZ * s, this.pointW * s, this.radius * s);
         } else if(this.pointCount == 2) {
            target.setGradient2(this.pointX * s, this.pointY * s, this.radius * s);
         } else {
            target.fill = null;
         }

         target = this.scaledCopy;
         if(this.image != null) {
            target.joint = new Dimensions(this.imageWidth, this.imageHeight);
         }

         this.scaledCopy.scale = this.scale * s;
         this.scaledCopy.scaleFactor = s;
      }

      return this.scaledCopy;
   }

   private void getBrush() {
      int f = this.rotation;
      // Swaps rotation and index: rotation 3 and index 7 become 7 and 3, and since both setters
      // call setLayer the layer ends at the old rotation, 3.
      this.setRotation(this.index);
      this.setIndex(f);
   }

   private String getStroke() {
      // Gives "[x y] radius" for a two-point gradient and "[] 0" when pointCount is 0.
      return this.pointCount == 2?"[" + this.pointX + " " + this.pointY + "] " + this.radius:(this.pointCount == 4?"[" + this.pointX + " " + this.pointY + this.pointZ + this.pointW + "] " + this.radius:"[] 0");
   }

   private void superSetPaint(FillMode paint) {
      super.setPaint(paint);
   }

   private void superSetLayer(int index) {
      super.setLayer(index);
   }
}
