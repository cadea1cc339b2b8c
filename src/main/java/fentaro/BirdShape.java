/*
 * Keeps one shared instance, reports a default Size2 of 150 by 100, and builds its result from
 * three VectorPath objects whose point lists are largely the same. p1 is filled first. p2 and p3
 * are then each built in full and passed to p1.appendTransformed, each with its own Matrix,
 * translated by (35,3) and by (70,0). Only p1 is returned. The three lists agree up to the point
 * (70,58) and differ only in their last runs.
 */
package fentaro;

public final class BirdShape extends IconPainter {

  private static IconPainter instance = new BirdShape();

  public static IconPainter getInstance() {
    return instance;
  }

  @Override
  protected final Size2 defaultSize() {
    return new Size2(150, 100);
  }

  @Override
  protected final VectorPath createGeometry() {
    final VectorPath p1 = new VectorPath();

    // First run of 24 points, which begins and ends at (38,32) and is ended by reset; p2 and p3
    // open with this same list.
    p1.setSize(38, 32);
    p1.setOffset(37, 28);
    p1.setOffset(37, 22);
    p1.setOffset(39, 15);
    p1.setOffset(43, 12);
    p1.setOffset(48, 11);
    p1.setOffset(51, 11);
    p1.setOffset(56, 12);
    p1.setOffset(59, 14);
    p1.setOffset(61, 18);
    p1.setOffset(62, 22);
    p1.setOffset(62, 26);
    p1.setOffset(61, 32);
    p1.setOffset(60, 26);
    p1.setOffset(58, 23);
    p1.setOffset(56, 21);
    p1.setOffset(57, 24);
    p1.setOffset(52, 22);
    p1.setOffset(53, 24);
    p1.setOffset(47, 24);
    p1.setOffset(42, 21);
    p1.setOffset(40, 25);
    p1.setOffset(39, 28);
    p1.setOffset(38, 32);

    p1.reset();

    // This run ends at (43,48) and the next one ends at (57,48); the setSize(43,48) run below
    // starts and ends on those same two points.
    p1.setSize(35, 29);
    p1.setOffset(35, 32);
    p1.setOffset(37, 35);
    p1.setOffset(39, 37);
    p1.setOffset(40, 41);
    p1.setOffset(41, 45);
    p1.setOffset(43, 48);

    p1.setSize(64, 29);
    p1.setOffset(64, 34);
    p1.setOffset(61, 36);
    p1.setOffset(60, 39);
    p1.setOffset(59, 42);
    p1.setOffset(58, 45);
    p1.setOffset(57, 48);

    p1.setSize(43, 48);
    p1.setOffset(47, 52);
    p1.setOffset(50, 53);
    p1.setOffset(53, 52);
    p1.setOffset(57, 48);

    // These three setOffset calls continue the setSize(43,48) run past (57,48) without a new
    // setSize; all three paths share them.
    p1.setOffset(57, 52);
    p1.setOffset(60, 54);
    p1.setOffset(70, 58);

    // Only p1 starts a new run here at (56,79), ending at (43,48); p2 reaches (56,79) by
    // continuing through (75,62), (77,67), (77,76), (71,77) and (64,78).
    p1.setSize(56, 79);
    p1.setOffset(46, 79);
    p1.setOffset(37, 78);
    p1.setOffset(29, 77);
    p1.setOffset(22, 76);
    p1.setOffset(22, 66);
    p1.setOffset(24, 62);
    p1.setOffset(27, 59);
    p1.setOffset(37, 55);
    p1.setOffset(43, 52);
    p1.setOffset(43, 48);

    // p2 repeats p1 up to (70,58) and then keeps its last run unbroken, taking in the points p1
    // skips, before ending it with reset.
    final VectorPath p2 = new VectorPath();

    p2.setSize(38, 32);
    p2.setOffset(37, 28);
    p2.setOffset(37, 22);
    p2.setOffset(39, 15);
    p2.setOffset(43, 12);
    p2.setOffset(48, 11);
    p2.setOffset(51, 11);
    p2.setOffset(56, 12);
    p2.setOffset(59, 14);
    p2.setOffset(61, 18);
    p2.setOffset(62, 22);
    p2.setOffset(62, 26);
    p2.setOffset(61, 32);
    p2.setOffset(60, 26);
    p2.setOffset(58, 23);
    p2.setOffset(56, 21);
    p2.setOffset(57, 24);
    p2.setOffset(52, 22);
    p2.setOffset(53, 24);
    p2.setOffset(47, 24);
    p2.setOffset(42, 21);
    p2.setOffset(40, 25);
    p2.setOffset(39, 28);
    p2.setOffset(38, 32);

    p2.reset();

    p2.setSize(35, 29);
    p2.setOffset(35, 32);
    p2.setOffset(37, 35);
    p2.setOffset(39, 37);
    p2.setOffset(40, 41);
    p2.setOffset(41, 45);
    p2.setOffset(43, 48);

    p2.setSize(64, 29);
    p2.setOffset(64, 34);
    p2.setOffset(61, 36);
    p2.setOffset(60, 39);
    p2.setOffset(59, 42);
    p2.setOffset(58, 45);
    p2.setOffset(57, 48);

    p2.setSize(43, 48);
    p2.setOffset(47, 52);
    p2.setOffset(50, 53);
    p2.setOffset(53, 52);
    p2.setOffset(57, 48);

    p2.setOffset(57, 52);
    p2.setOffset(60, 54);
    p2.setOffset(70, 58);
    p2.setOffset(75, 62);
    p2.setOffset(77, 67);
    p2.setOffset(77, 76);
    p2.setOffset(71, 77);
    p2.setOffset(64, 78);
    p2.setOffset(56, 79);
    p2.setOffset(46, 79);
    p2.setOffset(37, 78);
    p2.setOffset(29, 77);
    p2.setOffset(22, 76);
    p2.setOffset(22, 66);
    p2.setOffset(24, 62);
    p2.setOffset(27, 59);
    p2.setOffset(37, 55);
    p2.setOffset(43, 52);
    p2.setOffset(43, 48);

    p2.reset();

    // m gets a translate of (35,3) and is used only for p2.
    final Matrix m = new Matrix();
    m.translate(35, 3);
    // p1 is the receiver of both appendTransformed calls, and only p1 is returned, so p2 and p3
    // reach the caller only through these calls; p2 is therefore finished before this call.
    p1.appendTransformed(p2, m);

    final VectorPath p3 = new VectorPath();

    p3.setSize(38, 32);
    p3.setOffset(37, 28);
    p3.setOffset(37, 22);
    p3.setOffset(39, 15);
    p3.setOffset(43, 12);
    p3.setOffset(48, 11);
    p3.setOffset(51, 11);
    p3.setOffset(56, 12);
    p3.setOffset(59, 14);
    p3.setOffset(61, 18);
    p3.setOffset(62, 22);
    p3.setOffset(62, 26);
    p3.setOffset(61, 32);
    p3.setOffset(60, 26);
    p3.setOffset(58, 23);
    p3.setOffset(56, 21);
    p3.setOffset(57, 24);
    p3.setOffset(52, 22);
    p3.setOffset(53, 24);
    p3.setOffset(47, 24);
    p3.setOffset(42, 21);
    p3.setOffset(40, 25);
    p3.setOffset(39, 28);
    p3.setOffset(38, 32);

    p3.reset();

    p3.setSize(35, 29);
    p3.setOffset(35, 32);
    p3.setOffset(37, 35);
    p3.setOffset(39, 37);
    p3.setOffset(40, 41);
    p3.setOffset(41, 45);
    p3.setOffset(43, 48);

    p3.setSize(64, 29);
    p3.setOffset(64, 34);
    p3.setOffset(61, 36);
    p3.setOffset(60, 39);
    p3.setOffset(59, 42);
    p3.setOffset(58, 45);
    p3.setOffset(57, 48);

    p3.setSize(43, 48);
    p3.setOffset(47, 52);
    p3.setOffset(50, 53);
    p3.setOffset(53, 52);
    p3.setOffset(57, 48);

    p3.setOffset(57, 52);
    p3.setOffset(60, 54);
    p3.setOffset(70, 58);
    p3.setOffset(75, 62);
    p3.setOffset(77, 67);
    p3.setOffset(77, 76);
    p3.setOffset(71, 77);
    p3.setOffset(64, 78);
    p3.setOffset(56, 79);
    // p3 leaves the shared list at (44,79) rather than (46,79), then starts a new run at (28,58)
    // that ends at (43,48) without a reset.
    p3.setOffset(44, 79);

    p3.setSize(28, 58);

    p3.setOffset(37, 55);
    p3.setOffset(43, 52);
    p3.setOffset(43, 48);

    // m2 is a fresh Matrix rather than m reused, so the (35,3) translate given to p2 plays no part
    // in what is passed with p3.
    final Matrix m2 = new Matrix();
    m2.translate(70, 0);
    p1.appendTransformed(p3, m2);

    return p1;
  }
}
