/*
 * For a target equal to a 0×0 size the input bitmap is returned unchanged; otherwise a newly
 * created bitmap is returned after a paint adapter is positioned at the target's centre.
 */
package fentaro;

public final class SnapshotRenderer {
   private static Bitmap renderSnapshot(Bitmap bitmap, Size2 target) {
      Size2 original;
      if((original = new Size2(0.0F, 0.0F)).equals(target)) {
         return bitmap;
      } else {
         PixelFormat format = PixelFormat.ARGB_8888;
         Bitmap resized = new Bitmap((byte) 0);
         new RenderState((byte) 0);
         PaintAdapter graphics;
         (graphics = new PaintAdapter()).moveTo(target.width / 2.0F, target.height / 2.0F);
         graphics.finish();
         graphics.moveTo(-original.width / 2.0F, -original.height / 2.0F);
         return resized;
      }
   }
}
