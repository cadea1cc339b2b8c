/*
 * Paints named vector icons. Each subclass supplies its outline through createGeometry, in the
 * design box given by defaultSize, and drawIcon fits that outline into a requested box and paints
 * it through a PaintAdapter. drawIcons turns a comma-separated icon spec into painter instances, a
 * configured Brush, and a per-entry rotation, fill mode, margin and repeat count, then calls
 * drawIcon for each entry. renderIcon runs drawIcons against a JavaFX Group and snapshots the
 * result into a Bitmap. drawIcon mutates the Brush it is given, and drawIcons with a count moves
 * the caller's origin.
 */
package fentaro;

import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class IconPainter {
    /**
     * Built on the first getGeometry call and then kept for the life of the painter; drawIcons
     * creates a new painter per entry, so the cache only helps callers that keep one.
     */
    private VectorPath geometry;

    /**
     * The default outline is an empty path, which draws nothing; subclasses override this to give
     * their shape.
     */
    protected VectorPath createGeometry() {
        return new VectorPath();
    }

    public final VectorPath getGeometry() {
        if (geometry == null) {
            geometry = createGeometry();
        }
        return geometry;
    }

    protected Size2 defaultSize() {
        return new Size2(10.0f, 10.0f);
    }

    /**
     * Scales by the smaller of the two ratios so the icon keeps its proportions: a 20 x 30 box
     * against the 10 x 10 default gives ratios 2 and 3, so the scale is 2. Fill is painted before
     * stroke so the outline sits on top.
     */
    public final void drawIcon(PaintAdapter graphics, MutablePoint origin, Size2 size, boolean filled, Matrix transform, Brush brush) {
        final Size2 defSize = defaultSize();
        final float scaleX = size.width / defSize.width;
        final float scaleY = size.height / defSize.height;
        final float scale = Math.min(scaleX, scaleY);
        // The transform works in the requested size (e.g. a rotation about its centre), so it acts
        // after the scaling.
        final Matrix scaleMat = new Matrix(transform);
        scaleMat.scale(scale, scale);
        final VectorPath scaledGeometry = getGeometry().transformedCopy(scaleMat);
        final Matrix translate = new Matrix();
        translate.translate(origin.x, origin.y);
        final VectorPath translated = scaledGeometry.transformedCopy(translate);
        // The fill pass runs only when filled is requested and the brush's rotation value is
        // non-zero; that value goes to setLayer before painting with FILL. The stroke pass below
        // does the same with index, so a zero index draws no outline. Both passes leave their
        // settings on the caller's brush.
        if (filled && brush.rotation != 0) {
            brush.setLayer(brush.rotation);
            brush.setPaint(FillMode.FILL);
            graphics.drawPath(translated, brush);
        }
        if (brush.index != 0) {
            brush.setLayer(brush.index);
            brush.setPaint(FillMode.STROKE);
            graphics.drawPath(translated, brush);
        }
    }

    public final void draw(PaintAdapter graphics, MutablePoint origin, Size2 size, boolean filled, Matrix transform, Brush brush) {
        drawIcon(graphics, origin, size, filled, transform, brush);
    }

    // Each comma-separated entry has the form name[:rotation[:fill[:margin[:count]]]]
    public static void drawIcons(String iconNames, PaintAdapter graphics, MutablePoint origin, Size2 size, int brushIndex, int brushRotation) {
        // Entries are not trimmed, so a space next to a comma becomes part of the name and fails
        // the lookup; an empty entry, as in "A,,B", gives the name "" and throws.
        for (String iconName : iconNames.split(",")) {
            final String[] parts = iconName.split(":");
            // split drops trailing empty strings, so an entry made only of colons, such as "::",
            // yields no parts and is skipped.
            if (parts.length > 0) {
                iconName = parts[0];
                // Exact, case-sensitive match on the name; each entry gets a fresh painter, and an
                // unknown name leaves null.
                final IconPainter iconImpl = "AlertIcon".equals(iconName) ? new CrossShapeFactory() : ("ArrowArcIcon".equals(iconName) ? new ArrowHeadShapeFactory() : ("ArrowHeadIcon".equals(iconName) ? new EmptyShapeFactory() : ("BoldArrowIcon".equals(iconName) ? new ArrowRightShapeFactory() : ("BoltIcon".equals(iconName) ? new ArrowDownShapeFactory() : ("BorderedCrossIcon".equals(iconName) ? new CrossedSquareShapeFactory() : ("BorderedMinusIcon".equals(iconName) ? new SquareWithLineShapeFactory() : ("CircleIcon".equals(iconName) ? new CircleShapeFactory() : ("ClockIcon".equals(iconName) ? new GearShapeFactory() : ("CogIcon".equals(iconName) ? new CogIcon() : ("CopyIcon".equals(iconName) ? new CopyIcon() : ("CreateEdgeIcon".equals(iconName) ? new CreateEdgeIcon() : ("CreateNodeIcon".equals(iconName) ? new CreateNodeIcon() : ("CubeIcon".equals(iconName) ? new CubeIcon() : ("CylinderIcon".equals(iconName) ? new CylinderIcon() : ("DashedLineArrowIcon".equals(iconName) ? new DashedLineArrowIcon() : ("DeskIcon".equals(iconName) ? new DeskIcon() : ("DocumentIcon".equals(iconName) ? new DocumentIcon() : ("DoubleTriangleIcon".equals(iconName) ? new DoubleTriangleIcon() : ("FactoryIcon".equals(iconName) ? new FactoryIcon() : ("FilledArrowIcon".equals(iconName) ? new FilledArrowIcon() : ("FilledCrossIcon".equals(iconName) ? new FilledCrossIcon() : ("FlashIcon".equals(iconName) ? new FlashIcon() : ("HandIcon".equals(iconName) ? new HandIcon() : ("HorizontalLinesIcon".equals(iconName) ? new HorizontalLinesIcon() : ("IIcon".equals(iconName) ? new IIcon() : ("InverseLetterIcon".equals(iconName) ? new InverseLetterIcon() : ("LetterIcon".equals(iconName) ? new LetterIcon() : ("LineArrowIcon".equals(iconName) ? new LineArrowIcon() : ("LineCrossIcon".equals(iconName) ? new PlusIcon() : ("LineEndIcon".equals(iconName) ? new DashIcon() : ("ManIcon".equals(iconName) ? new TowerShape() : ("ManyUserIcon".equals(iconName) ? new BirdShape() : ("MinusIcon".equals(iconName) ? new ShortBar() : ("MonitorIcon".equals(iconName) ? new BoxWithDoor() : ("PenIcon".equals(iconName) ? new TickShape() : ("PentagonIcon".equals(iconName) ? new PentagonShape() : ("PlusIcon".equals(iconName) ? new SmallCross() : ("ProcessInterfaceIcon".equals(iconName) ? new NutShape() : ("RhombusIcon".equals(iconName) ? new BowtieShape() : ("RightLineArrowIcon".equals(iconName) ? new PlayArrow() : ("ScriptIcon".equals(iconName) ? new PencilShape() : ("StarTrekIcon".equals(iconName) ? new ArrowDown() : ("TableIcon".equals(iconName) ? new WindowShape() : ("TildeIcon".equals(iconName) ? new WaveShape() : ("TriangleIcon".equals(iconName) ? new ArrowUp() : ("UserIcon".equals(iconName) ? new PersonShape() : ("UserTieIcon".equals(iconName) ? new PersonTieShape() : ("VerticalLinesIcon".equals(iconName) ? new TripleBarShape() : ("BlancIcon".equals(iconName) ? new NullShapeFactory() : ("PalletJackIcon".equals(iconName) ? new TrayShape() : ("GlassesIcon".equals(iconName) ? new GlassesIcon() : ("TruckIcon".equals(iconName) ? new TruckShape() : ("ITriangleIcon".equals(iconName) ? new ITriangleIcon() : ("FilledPaperIcon".equals(iconName) ? new FilledPaperIcon() : ("PaperIcon".equals(iconName) ? new ChamferedBlock() : (!"BorderedCircle".equals(iconName) ? null : new PieShapeFactory()
                ))))))))))))))))))))))))))))))))))))))))))))))))))))))));
                if (iconImpl == null) {
                    throw new IllegalArgumentException("icon " + iconName + " not found.");
                }
                // Miter joins and round caps. brushRotation goes to index, which the stroke pass
                // reads, and brushIndex goes to rotation, which the fill pass reads.
                final Brush br = new Brush();
                br.stroke = JoinStyle.MITER;
                br.brush = LineCap.ROUND;
                br.setIndex(brushRotation);
                br.setRotation(brushIndex);
                final Matrix transform = new Matrix();
                // R4, R2 and R1 rotate by 45, 90 and 180 degrees about the centre of the full
                // size, not the margin-reduced box; any other code leaves the identity.
                if (parts.length > 1) {
                    if ("R4".equals(parts[1])) {
                        transform.concat(ShapeUtils.rotationAbout(size, 45.0f));
                    }
                    if ("R2".equals(parts[1])) {
                        transform.concat(ShapeUtils.rotationAbout(size, 90.0f));
                    }
                    if ("R1".equals(parts[1])) {
                        transform.concat(ShapeUtils.rotationAbout(size, 180.0f));
                    }
                }
                boolean filled = false;
                if (parts.length > 2) {
                    if ("FW".equals(parts[2])) {
                        br.setRotation(-1);
                        filled = true;
                    }
                    if ("F".equals(parts[2])) {
                        br.setRotation(brushRotation);
                        br.scale = 2.0f;
                        filled = true;
                    }
                    if ("I".equals(parts[2])) {
                        br.setRotation(brushRotation);
                        if (brushIndex == 0) {
                            br.setIndex(-1);
                        } else {
                            br.setIndex(brushIndex);
                        }
                        br.scale = 2.0f;
                        filled = true;
                    }
                }
                // A margin that does not parse stays 0. The margin insets every side, so size 20
                // with margin 2 draws into a box of 16 offset by 2.
                int margin = 0;
                if (parts.length > 3) {
                    final String marginStr = parts[3];
                    try {
                        margin = Integer.parseInt(marginStr);
                    } catch (Throwable t) {
                    }
                }
                int count = 0;
                if (parts.length > 4) {
                    final String countStr = parts[4];
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (Throwable t2) {
                    }
                }
                // Draws count copies, each stepping one tenth of the full size left and down. The
                // run starts count / 2 cells right and up so it centres on the origin: size 20 and
                // count 3 give cells of 2, a start shift of (+2, -2), and copies at (+2, -2), (0,
                // 0) and (-2, +2). This branch moves the caller's origin, which stays moved for
                // later entries.
                if (count > 0) {
                    origin.x += margin;
                    origin.y += margin;
                    final Size2 innerSize = new Size2(size.width - margin * 2, size.height - margin * 2);
                    final float cellWidth = size.width / 10.0f;
                    final float cellHeight = size.height / 10.0f;
                    origin.x += count / 2 * cellWidth;
                    origin.y -= count / 2 * cellHeight;
                    for (int i = 0; i < count; ++i) {
                        iconImpl.drawIcon(graphics, origin, innerSize, filled, transform, br);
                        origin.x -= cellWidth;
                        origin.y += cellHeight;
                    }
                } else {
                    // A fresh point keeps the caller's origin unchanged when no count is given.
                    final MutablePoint o = new MutablePoint(origin.x + margin, origin.y + margin);
                    final Size2 innerSize = new Size2(size.width - margin * 2, size.height - margin * 2);
                    iconImpl.drawIcon(graphics, o, innerSize, filled, transform, br);
                }
            }
        }
    }

    /**
     * The icon is drawn into a box 2 smaller than size. The transparent rectangle makes the
     * group's bounds, and so the snapshot, span at least the rectangle's own area even where the
     * icon draws nothing. The caller's brushRotation reaches drawIcons as its brushIndex, and a
     * constant equal to ColorConverter.BLACK reaches it as brushRotation. So index starts at that
     * constant and rotation at the caller's value, before any fill code changes them.
     */
    private static Bitmap renderIcon(final String iconNames, final Size2 size, final int brushRotation) {
        Group node = new Group();
        NodeHolder graphics = new NodeHolder(node);
        final float w = size.width - 2.0f;
        final float h = size.height - 2.0f;
        final Rectangle node2 = new Rectangle(-1.0, -1.0, size.width - 2.0f, size.height - 2.0f);
        node2.setFill(Color.TRANSPARENT);
        node.getChildren().add(node2);
        drawIcons(iconNames, graphics, new MutablePoint(0.0f, 0.0f), new Size2(w, h), brushRotation, -16777216);
        final SnapshotParameters parms = new SnapshotParameters();
        parms.setFill(Color.TRANSPARENT);
        WritableImage img = node.snapshot(parms, null);
        return new Bitmap(img);
    }

}
