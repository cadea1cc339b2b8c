/*
 * Turns painter calls into JavaFX nodes added to one root Group, using a current Matrix that maps
 * drawing coordinates onto node positions. getAlpha saves a copy of that matrix on a stack and
 * startPath restores the latest copy, so each startPath must follow a matching getAlpha. moveTo,
 * lineTo, endPath and beginLayer change the current matrix, and every later image, text or path
 * call applies it. When nodeTag is set, each new node gets it as its id, which lets findNodes and
 * shiftById find those nodes again afterwards.
 */
package fentaro;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.Shadow;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.RadialGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Path;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;

public final class NodeHolder extends PaintAdapter {
    /**
     * Every drawn node is appended to this group's direct children, in call order.
     */
    public Group root;

    /**
     * Holds saved copies of the matrix: getAlpha pushes one and startPath pops one.
     */
    public Stack<Matrix> matrixStack = new Stack<>();
    /**
     * Current transform applied by drawImage, drawString and drawGlyphs; replaced wholesale by
     * startPath, endLayer and reset.
     */
    public Matrix matrix;

    public NodeHolder(Group root) {
        super((byte) 0);
        this.root = root;

        this.matrix = new Matrix();
    }

    private void reset() {
        // Removes all drawn nodes and clears the saved matrices, so a startPath after reset has
        // nothing to pop.
        root.getChildren().clear();

        matrixStack.clear();
        this.matrix = new Matrix();
    }

    /**
    * Finds all nodes which have an exact id.
     */
    public List<Node> findNodes(final String id) {

        // Only direct children of root are checked, not nodes nested inside them; id must be
        // non-null because equals is called on it.
        final List<Node> matches = new ArrayList<>();
        for (final Node i : this.root.getChildren()) {
            if (id.equals(i.getId())) {
                matches.add(i);
            }
        }

        return matches;
    }

    /**
     * When non-null, each node drawn afterwards gets this string as its id; null leaves new nodes
     * without an id.
     */
    public String nodeTag;


    // **********************
    // ** BASE CALLS
    // **********************

    @Override
    public int getMode() {
        return super.getMode();
    }

    @Override
    public int getColor() {
        return super.getColor();
    }

    @Override
    public int getAlpha() {
        // Pushes a copy, so later moveTo/lineTo calls on the current matrix leave the saved one
        // unchanged; the return value is the new depth, e.g. 1 after the first push.
        this.matrixStack.push(new Matrix(this.matrix));

        return this.matrixStack.size();
    }

    @Override
    public void startPath() {
        // Pops the matrix saved by the matching getAlpha; with no saved matrix, Stack.pop throws
        // EmptyStackException.
        this.matrix = this.matrixStack.pop();
    }

    @Override
    public void moveTo(float left, float top) {
        this.matrix.translate(left, top);
    }

    @Override
    public void lineTo(float right, float bottom) {
        this.matrix.scale(right, bottom);
    }

    @Override
    public void endPath() {
        // Rotates the current matrix by -90 degrees about the origin.
        this.matrix.rotate(-90.0F, 0.0F, 0.0F);
    }

    @Override
    public void beginLayer(Matrix t) {
        // Reads t as nine floats: entries 2 and 5 are taken as translation and entries 0 and 4 as
        // scale. Entries 1 and 3 are not applied, so any rotation or skew in t is dropped.
        final float[] temp = new float[9];
        t.copyTo(temp);
        this.moveTo(temp[2], temp[5]);
        this.lineTo(temp[0], temp[4]);
    }

    @Override
    public void endLayer(Matrix t) {
        // Makes t itself the current matrix, with no copy, so later moveTo or lineTo calls change
        // the caller's t as well.
        this.matrix = t;
    }

    @Override
    public boolean accepts(IntRect size) {
        // Throws on every call; this painter offers no answer here.
        throw new NoSuchMethodError();
    }

    // **********************
    // ** IMAGES
    // * *********************

    @Override
    public void drawImage(Bitmap image, FloatRect size) {
        // The transformed bounds go into a new rect, so the caller's size keeps its untransformed
        // values.
        final FloatRect r = new FloatRect();
        this.matrix.transformBounds(r, size);

        final ImageView view = new ImageView(image.image);
        // The image is stretched to fill the transformed bounds, because ImageView keeps
        // preserveRatio false by default.
        view.setFitHeight(r.getHeight());
        view.setFitWidth(r.getWidth());
        view.setX(r.left);
        view.setY(r.top);

        if (nodeTag != null) {
            view.setId(String.valueOf(nodeTag));
        }

        this.root.getChildren().add(view);
    }

    // **********************
    // ** TEXT
    // * *********************

    @Override
    public void drawString(final String text, final float left, final float top, RenderState style) {
        final float[] temp = new float[9];
        matrix.copyTo(temp);

        // Offsets come from the translation entries; scaleX is the length of the first column,
        // e.g. a plain scale of 2 gives temp[0] = 2, temp[3] = 0, so scaleX = 2.
        final float offsetX = temp[2];
        final float offsetY = temp[5];
        final float scaleX = (float)Math.sqrt(temp[0] * temp[0] + temp[3] * temp[3]);
        // Rotation in whole degrees: atan2 gives radians and 57.29577951308232 is 180/π.
        final float rotate = (float)Math.round(Math.atan2(temp[1], temp[0]) * 57.29577951308232D);
        final Text output = new Text(text);

        // Both coordinates use scaleX, so a non-uniform scale is not honoured; e.g. scale 2 and
        // offset (100, 50) put text drawn at (10, 5) at (120, 60).
        output.setX((left * scaleX) + offsetX);
        output.setY((top * scaleX) + offsetY);
        // The negated angle turns the text about the translated origin rather than about the
        // text's own position.
        output.getTransforms().add(new Rotate(-rotate, offsetX, offsetY));

        // FONTS: 1 = bold, 3 = bold italic, 2 = italic
        FontPosture fontPosture = FontPosture.REGULAR;
        FontWeight fontWeight = FontWeight.NORMAL;
        // Any other style value leaves the font regular and upright.
        if (style.cap.style == 1) {
            fontWeight = FontWeight.BOLD;
        } else if (style.cap.style == 3) {
            fontWeight = FontWeight.BOLD;
            fontPosture = FontPosture.ITALIC;
        } else if (style.cap.style == 2) {
            fontPosture = FontPosture.ITALIC;
        }

        // style.opacity is passed as the font size in points; unlike the position, it is not
        // scaled by the matrix.
        final Font font = Font.font(style.cap.family, fontWeight, fontPosture, style.opacity);

        output.setFont(font);
        // Only widths above 1 add an outline, drawn in the same colour as the fill.
        if (style.scale > 1.0f) {
            output.setStrokeWidth(style.scale);
            final Color color = toColor(style.layer);
            output.setStroke(color);
        }

        output.setFill(toColor(style.layer));
        if (nodeTag != null) {
            output.setId(String.valueOf(nodeTag));
        }

        this.root.getChildren().add(output);
    }

    // **********************
    // ** PATHS
    // * *********************

    @Override
    public void drawRect(float x1, float y1, float x2, float y2, RenderState style) {
        // Builds a VectorPath from the two corner pairs and sends it through drawGlyphs, so it
        // gets the same matrix and styling as any other path.
        final VectorPath path = new VectorPath();
        path.setSize(x1, y1);
        path.setOffset(x2, y2);

        this.drawGlyphs(path, style);
    }

    @Override
    public void drawGlyphs(final BaseElement e, final RenderState style) {
        // Only VectorPath elements can be drawn; any other element type throws
        // IllegalArgumentException.
        if (!(e instanceof VectorPath)) {
            throw new IllegalArgumentException();
        }
        final VectorPath path = new VectorPath(e);

        // applyFill(matrix) runs on a new VectorPath built from e rather than on e itself.
        path.applyFill(matrix);

        final Path p = path.toFxPath();

        final Placeholder joint = style.joint;
        final Paint fillColor;
        // Dimensions yields a top-to-bottom linear gradient from the width colour to the height
        // colour, in proportional units of the path's bounds.
        if (joint instanceof Dimensions) {
            final int startColor = ((Dimensions) style.joint).width;
            final int endColor = ((Dimensions) style.joint).height;

            LinearGradient color = new LinearGradient(0.0f, 0.0f, 0.0f, 1.0f, true,
                    CycleMethod.NO_CYCLE,
                    new Stop(0.0f, toColor(startColor)),
                    new Stop(1.0f, toColor(endColor)));
            fillColor = color;
        } else if (joint instanceof IntPair) {
            final int innerColor = ((IntPair) style.joint).first;
            final int outterColor = ((IntPair) style.joint).second;
            RadialGradient color = new RadialGradient(0.0f, 0.0f, 0.5f, 0.0f, 1.5f,
                    true,
                    CycleMethod.NO_CYCLE,
                    new Stop(0.0f, toColor(innerColor)),
                    new Stop(1.0f, toColor(outterColor)));
            fillColor = color;
        } else {
            Color color = null;
            // A STROKE-only style leaves the fill null, so JavaFX draws no interior.
            if (style.paint == FillMode.FILL || style.paint == FillMode.FILL_AND_STROKE) {
                color = styleToColor(style);
            }
            fillColor = color;
        }
        p.setFill(fillColor);


        p.setStroke((style.paint == FillMode.STROKE || style.paint == FillMode.FILL_AND_STROKE) ? styleToColor(style) : null);

        // Any other cap or join value keeps the JavaFX defaults, SQUARE cap and MITER join.
        if (style.brush == LineCap.BUTT) {
            p.setStrokeLineCap(StrokeLineCap.BUTT);
        } else if (style.brush == LineCap.ROUND) {
            p.setStrokeLineCap(StrokeLineCap.ROUND);
        } else if (style.brush == LineCap.SQUARE) {
            p.setStrokeLineCap(StrokeLineCap.SQUARE);
        }

        if (style.stroke == JoinStyle.BEVEL) {
            p.setStrokeLineJoin(StrokeLineJoin.BEVEL);
        } else if (style.stroke == JoinStyle.MITER) {
            p.setStrokeLineJoin(StrokeLineJoin.MITER);
        } else if (style.stroke == JoinStyle.ROUND) {
            p.setStrokeLineJoin(StrokeLineJoin.ROUND);
        }

        // Any non-zero flags value adds a shadow with blur radius style.width. The node is then
        // moved right by depth and up by height, since JavaFX Y grows downward.
        if (style.flags != 0x0) {
            p.setEffect(new Shadow(BlurType.THREE_PASS_BOX, shadowColor(style), style.width));
            p.setTranslateX(style.depth);
            p.setTranslateY(-style.height);
        }

        // A width of 0 is the thinnest line (as the PDF painter draws it); JavaFX would draw none.
        p.setStrokeWidth(style.scale > 0.0f ? style.scale : 1.0f);

        // The dashes are appended to the new path's empty dash list; the dash offset comes from
        // fill.scale.
        if (style.fill != null) {
            for (final float i : style.fill.values) {
                p.getStrokeDashArray().add((double) i);
            }

            p.setStrokeDashOffset(style.fill.scale);
        }

        if (nodeTag != null) {
            p.setId(String.valueOf(nodeTag));
        }

        this.root.getChildren().add(p);
    }

    @Override
    public void finish() {
        // Throws on every call, like accepts.
        throw new NoSuchMethodError();
    }

    // **********************
    // ** COLORS
    // * *********************

    private static Color toColor(final int value) {
        // value is ARGB: blue is the low byte and alpha the top byte. The unsigned shift keeps
        // alpha in 0..255, e.g. 0xFF0000FF gives alpha 255 rather than -1, which Color would
        // reject as out of range.
        return new Color(ColorUtil.red(value) / 255.0f,
                ColorUtil.green(value) / 255.0f,
                (value & 0xff) / 255.0f,
                (value >>> 24) / 255.0f);
    }

    private static Color styleToColor(final RenderState style) {
        return toColor(style.layer);
    }

    private static Color shadowColor(final RenderState style) {
        // Same RGB as style.layer, but with a fixed alpha of 100/255, about 0.39.
        return new Color(ColorUtil.red(style.layer) / 255.0f,
                ColorUtil.green(style.layer) / 255.0f,
                (style.layer & 0xff) / 255.0f,
                100 / 255.0f);
    }

    /**
     * Same rule as the solid-colour branch in drawGlyphs: a colour only for FILL or
     * FILL_AND_STROKE, otherwise null.
     */
    private static Paint fillPaint(final RenderState style) {
        Paint color = null;
        if (style.paint == FillMode.FILL || style.paint == FillMode.FILL_AND_STROKE) {
            color = styleToColor(style);
        }

        return color;
    }

    /**
     * A colour only for STROKE or FILL_AND_STROKE, otherwise null, matching the stroke rule in
     * drawGlyphs.
     */
    private static Paint strokePaint(final RenderState style) {
        Paint color = null;
        if (style.paint == FillMode.STROKE || style.paint == FillMode.FILL_AND_STROKE) {
            color = styleToColor(style);
        }

        return color;
    }

    // **********************
    // ** SUPPORT
    // * *********************

    private Group getRoot() {
        return this.root;
    }

    /**
     * Adds (x, y) to the layout offset of each direct child whose id equals id. This is added on
     * top of the X/Y and translate values the node already has, so repeated calls add up.
     */
    public void shiftById(final String id, final float x, final float y) {
        for (final Node i : this.root.getChildren()) {
            if (i.getId() != null) {
                if (i.getId().equals(id)) {
                    final double left = i.getLayoutX();
                    i.setLayoutX(left + x);
                    final double top = i.getLayoutY();
                    i.setLayoutY(top + y);
                }
            }
        }
    }

    private String getNodeTag() {
        return nodeTag;
    }

    private void setNodeTag(String tag) {
        this.nodeTag = tag;
    }
}
