/*
 * Writes painter calls into a PDF content stream, keeping a current Matrix that maps drawing
 * coordinates to page coordinates. getAlpha and startPath save and restore that matrix on a stack
 * and, in step with it, the PDF graphics state, so the two must be called in matching pairs. Plain
 * vector paths are transformed and written as PDF path operations. Brushes with an image, offset,
 * blur or shadow are instead drawn into a JavaFX group through NodeHolder, snapshotted and
 * embedded as a PNG image. Text goes out as PdfText, with fonts loaded from classpath streams and
 * cached per FontStyle. IO failures are logged, not thrown.
 */
package fentaro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javafx.scene.Group;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Transform;

public final class PdfRenderer extends PaintAdapter {

    /**
     * Content stream receiving every drawing operation.
     */
    private PdfContent pdf;
    /**
     * Owning document, passed to each embedded image and font.
     */
    private PdfDocument document;

    /**
     * Saved matrices, kept one-for-one with the PDF saveState/restoreState nesting.
     */
    private Stack<Matrix> stateStack = new Stack<>();
    public Matrix matrix;
    /**
     * Each FontStyle's font is loaded once and then reused; HashMap also allows the null key used
     * for a missing style.
     */
    private HashMap<FontStyle, PdfFont> fontCache = new HashMap<>();

    public PdfRenderer(final PdfDocument document, final PdfContent pdf) {
        super((byte) 0);
        this.matrix = new Matrix();
        this.pdf = pdf;
        this.document = document;
    }

    @Override
    public int getMode() {
        // Page width truncated to an int.
        return (int)pdf.getWidth();
    }

    @Override
    public int getColor() {
        return (int)pdf.getHeight();
    }

    @Override
    public int getAlpha() {
        // The matrix copy is pushed before the PDF state is saved, and startPath undoes both in
        // the same order. The return value is the new depth.
        this.stateStack.push(new Matrix(this.matrix));

        try {
            this.pdf.saveState();
        } catch (final IOException e) {
            Log.reportError("error writing PDF", e);
        }

        return this.stateStack.size();
    }

    @Override
    public void startPath() {
        // Throws EmptyStackException if there is no matching getAlpha.
        this.matrix = this.stateStack.pop();

        try {
            this.pdf.restoreState();
        } catch (final IOException e) {
            Log.reportError("error writing PDF", e);
        }
    }

    @Override
    public void moveTo(final float left, final float top) {
        this.matrix.translate(left, top);
    }

    @Override
    public void lineTo(final float right, final float bottom) {
        this.matrix.scale(right, bottom);
    }

    @Override
    public void endPath() {
        // Same -90 degree rotation about the origin as NodeHolder.endPath.
        this.matrix.rotate(-90.0F, 0.0F, 0.0F);
    }

    @Override
    public void beginLayer(Matrix t) {
        // Only translation (entries 2, 5) and scale (entries 0, 4) of t are applied.
        final float[] temp = new float[9];
        t.copyTo(temp);

        this.moveTo(temp[2], temp[5]);
        this.lineTo(temp[0], temp[4]);
    }

    @Override
    public void endLayer(Matrix t) {
        // t becomes the current matrix by reference, so later matrix changes also reach the
        // caller's t.
        this.matrix = t;
    }

    @Override
    public boolean accepts(final IntRect empty) {
        if (empty != null) {
            final IntRect size = empty;

            // Widens the caller's rect in place to nearly the whole int range (minimum
            // -Integer.MAX_VALUE, one above MIN_VALUE). The method returns true even for null.
            size.minX = -Integer.MAX_VALUE;
            size.minY = -Integer.MAX_VALUE;
            size.maxX = Integer.MAX_VALUE;
            size.maxY = Integer.MAX_VALUE;
        }

        return true;
    }

    // **********************
    // ** PATHS
    // * *********************

    private static void copyStyle(final PathSink path, final RenderState style) {
        // Brush styles take the fill colour from rotation and the stroke colour from index.
        // FILL_AND_STROKE records only the fill colour, since a PathSink holds a single paint.
        if (style instanceof Brush) {

            if (style.paint == FillMode.FILL) {
                path.paint = ((Brush) style).rotation;
                path.filled = true;
            } else if (style.paint == FillMode.STROKE) {
                path.paint = ((Brush) style).index;
                path.filled = false;
            } else if (style.paint == FillMode.FILL_AND_STROKE) {
                path.paint = ((Brush) style).rotation;
                path.filled = true;
            }

            final Brush temp = (Brush)style;

            // Dash arrays are written in PDF syntax, "[on off] phase": two values for pointCount
            // 2, four for pointCount 4. Any other count gives the solid pattern "[] 0".
            if (temp.pointCount == 2) {
                path.dashPattern = "[" + temp.pointX + " " + temp.pointY + "] " + temp.radius;
            } else if (temp.pointCount == 4) {
                path.dashPattern = "[" + temp.pointX + " " + temp.pointY + " " + temp.pointZ + " " + temp.pointW + "] " + temp.radius;
            } else {
                path.dashPattern = "[]" + " " + "0";
            }
        } else {
            // Non-Brush styles use layer for every mode and leave dashPattern untouched; an
            // unrecognised paint mode leaves paint and filled unchanged.
            if (style.paint == FillMode.FILL) {
                path.paint = style.layer;
                path.filled = true;
            } else if (style.paint == FillMode.STROKE) {
                path.paint = style.layer;
                path.filled = false;
            } else if (style.paint == FillMode.FILL_AND_STROKE) {
                path.paint = style.layer;
                path.filled = true;
            }
        }

        // The numbers are the PDF line cap codes: 0 butt, 1 round, 2 projecting square.
        if (style.brush == LineCap.BUTT) {
            path.cap = 0;
        } else if (style.brush == LineCap.ROUND) {
            path.cap = 1;
        } else if (style.brush == LineCap.SQUARE) {
            path.cap = 2;
        }

        // The numbers are the PDF line join codes: 0 miter, 1 round, 2 bevel.
        if (style.stroke == JoinStyle.BEVEL) {
            path.join = 2;
        } else if (style.stroke == JoinStyle.MITER) {
            path.join = 0;
        } else if (style.stroke == JoinStyle.ROUND) {
            path.join = 1;
        }

        path.lineWidth = style.scale;

    }

    private void writeStyle(final RenderState style) {
        try {
            // Unlike copyStyle, FILL_AND_STROKE sets both colours here: stroke from index (or
            // layer), fill from rotation (or layer).
            if (style instanceof Brush) {
                if (style.paint == FillMode.FILL) {
                    pdf.setFillColor(((Brush) style).rotation);
                } else if (style.paint == FillMode.STROKE) {
                    pdf.setStrokeColor(((Brush) style).index);
                } else if (style.paint == FillMode.FILL_AND_STROKE) {
                    pdf.setStrokeColor(((Brush) style).index);
                    pdf.setFillColor(((Brush) style).rotation);
                }
            } else {
                if (style.paint == FillMode.FILL) {
                    pdf.setFillColor(style.layer);
                } else if (style.paint == FillMode.STROKE) {
                    pdf.setStrokeColor(style.layer);
                } else if (style.paint == FillMode.FILL_AND_STROKE) {
                    pdf.setStrokeColor(style.layer);
                    pdf.setFillColor(style.layer);
                }
            }

            if (style.brush == LineCap.BUTT) {
                pdf.setCapStyle(0);
            } else if (style.brush == LineCap.ROUND) {
                pdf.setCapStyle(1);
            } else if (style.brush == LineCap.SQUARE) {
                pdf.setCapStyle(2);
            }

            if (style.stroke == JoinStyle.BEVEL) {
                pdf.setJoinStyle(2);
            } else if (style.stroke == JoinStyle.MITER) {
                pdf.setJoinStyle(0);
            } else if (style.stroke == JoinStyle.ROUND) {
                pdf.setJoinStyle(1);
            }

            // An IOException from any earlier setter skips the remaining settings, including the
            // line width.
            pdf.setLineWidth(style.scale);
        } catch (final IOException e) {
            Log.reportError("error writing PDF", e);
        }
    }

    @Override
    public void drawRect(float x1, float y1, float x2, float y2, RenderState style) {
        try {
            // As on screen, a line from (x1, y1) to (x2, y2), both points transformed.
            final float[] temp = new float[] {x1, y1, x2, y2};
            // transformPoints maps the array as two (x, y) pairs, in place.
            this.matrix.transformPoints(temp);

            // The style is written first so its colour, cap, join and width apply to the rect that
            // follows.
            writeStyle(style);

            pdf.addRect(temp[0], temp[1], temp[2], temp[3]);
        } catch (final IOException e) {
            Log.reportError("error writing PDF", e);
        }
    }

    @Override
    public void drawGlyphs(final BaseElement temp, final RenderState style) {
        // Plain vector paths go straight to the PDF; brushes with an image or shadow are rasterized
        if (temp instanceof VectorPath && (!(style instanceof Brush) || !(((Brush)style).image != null || ((Brush) style).offsetX > 0.0f || ((Brush) style).offsetY > 0.0f || ((Brush) style).blurFactor > 0.0f || ((Brush) style).shadowColor != 0))) {
            // Each PathSink from the transformed copy gets the style and is written in turn; an
            // exception stops the remaining sinks and is logged.
            final VectorPath table = ((VectorPath) temp).transformedCopy(this.matrix);

            try {
                for (final PathSink path : table.getName()) {
                    copyStyle(path, style);
                    path.writeTo(pdf);
                }
            } catch (final Exception e) {
                Log.reportError("error writing PDF", e);
            }
        }
        else {
            // Rasterizes the element: the untransformed bounds plus a 10-unit margin on every
            // side, so a shadow or blur is not clipped, snapshotted at the matrix's scale.
            final FloatRect target = new FloatRect();
            // target receives the element's untransformed bounds.
            temp.applyBounds(target);

            // size and target are the same object; size is only read before target is transformed
            // at the PDF step below.
            final FloatRect size = target;
            final BaseElement canvas = temp;



            final Group group = new Group();

            // A fresh NodeHolder starts with its own identity matrix, independent of this
            // renderer's matrix.
            final NodeHolder renderer = new NodeHolder(group);

            // The transparent rect fixes the snapshot size, so bounds of 100×40 give a 120×60
            // image at scale 1 (240×120 at scale 2).
            final Rectangle r = new Rectangle(0.0d + 0.0f, 0.0d + 0.0f, size.getWidth() + 10.0f * 2, size.getHeight() + 10.0f * 2);
            r.setFill(Color.TRANSPARENT);
            group.getChildren().add(r);

            // RENDER THE GRADIENT
            renderer.moveTo(-size.left + 10, -size.top + 10);
            // The translate moves the bounds' top-left to (10, 10), e.g. left 30, top 20 gives a
            // translate of (-20, -10). NodeHolder.drawGlyphs accepts only VectorPath and throws
            // IllegalArgumentException for other elements, outside the try below.
            renderer.drawGlyphs(canvas, style);

            final SnapshotParameters parameters = new SnapshotParameters();
            parameters.setFill(Color.TRANSPARENT);
            final float[] m = new float[9];
            this.matrix.copyTo(m);
            // sx and sy are the column lengths, so rotation is left out of the snapshot scale;
            // e.g. scale 2 rotated 90 degrees has m[0] = 0, m[3] = 2, so sx = 2.
            final float sx = (float) Math.hypot(m[0], m[3]), sy = (float) Math.hypot(m[1], m[4]);
            parameters.setTransform(Transform.scale(sx, sy));

            // Node.snapshot must run on the JavaFX application thread.
            final Bitmap image = new Bitmap(group.snapshot(parameters, null));

            try {
                // PERFORM PDF
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG keeps the transparent background around the element.
                image.write(ImageFormat.PNG, baos);

                final InputStream stream = new ByteArrayInputStream(baos.toByteArray());

                // TRANSFORM
                this.matrix.transformBounds(target, target);

                // RENDER
                final PdfImage temp2 = new PdfImage(document, stream);
                // Places the image at the transformed bounds minus the margin, scaled as the pixels
                // were.
                temp2.setPosition(target.left - 10 * sx, target.top - 10 * sy);
                // Example: transformed left 50 and sx 2 place the image at x 30, because the
                // 10-unit margin became 20 pixels in the snapshot.
                temp2.draw(pdf);
            } catch (final Throwable tx) {
                // Throwable is caught, so errors as well as exceptions are logged and drawing
                // carries on.
                Log.reportException("error drawing gradient", tx);
            }
        }
    }

    // **********************
    // ** IMAGES
    // * *********************

    @Override
    public void drawImage(Bitmap image, FloatRect size) {
        try {
            // size is both source and destination, so the caller's rect ends up holding the
            // transformed bounds.
            this.matrix.transformBounds(size, size);

            // Truncated to whole units, e.g. 99.7 becomes 99.
            final int width = (int)size.getWidth();
            final int height = (int)size.getHeight();

            final Bitmap work = image;
            final Bitmap temp = new Bitmap((byte) 0);
            // The image is stretched to width × height unless both are 0, in which case the
            // original image is embedded at its own size.
            if (height != 0 || width != 0) {
                final ImageView view = new ImageView(work.image);
                view.setPreserveRatio(false);

                view.setFitHeight(height);
                view.setFitWidth(width);

                final SnapshotParameters temp2 = new SnapshotParameters();
                temp2.setDepthBuffer(true);
                temp2.setFill(Color.CORNSILK);

                temp.image = view.snapshot(null, null);
            } else {
                temp.image = work.image;
            }

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            temp.write(ImageFormat.PNG, baos);

            final InputStream stream = new ByteArrayInputStream(baos.toByteArray());

            final PdfImage temp2 = new PdfImage(document, stream);
            // The image is placed at the transformed top-left corner.
            temp2.setPosition(size.left, size.top);
            temp2.draw(pdf);
        } catch (final Throwable tx) {
            Log.reportException("error drawing bitmap", tx);
        }
    }

    // **********************
    // ** TEXT
    // * *********************

    @Override
    public void drawString(final String text, final float left, final float top, final RenderState style)
    {
        // Passes the whole string with its full length.
        drawText(text.subSequence(0, text.length()), text.length(), left, top, style);
    }

    /**
     * Each of the four copies of thick text is shifted half a unit along both axes.
     */
    private static final float HALF_OFFSET = 0.5f;

    private void drawText(final CharSequence text, final int length, final float left, final float top, final RenderState style)
    {
        // resolveFont runs first because it sets the shared font's size from the current matrix;
        // on failure it returns null, which is still passed on.
        final PdfText temp = new PdfText(resolveFont(style), String.valueOf(text.subSequence(0, length)));

        final float[] point = new float[] {left, top};
        this.matrix.transformPoints(point);

        // The baseline point is transformed by the full matrix, translation included.
        temp.setPosition(point[0], point[1]);

        final float[] temp2 = new float[9];
        matrix.copyTo(temp2);

        // Whole-degree rotation from the first row of the matrix, the same angle NodeHolder
        // computes.
        temp.rotation = (int)Math.round(Math.atan2(temp2[1], temp2[0]) * 57.29577951308232D);

        if (style != null) {
            // With a null style the text keeps PdfText's default colour.
            temp.color = style.layer;
        }

        try {
            // Thick text is simulated by drawing it four times, slightly offset
            if (style != null && style.scale > 1.0f) {
                // The four copies sit at (±0.5, ±0.5) around the point; the centre position itself
                // is not drawn.
                temp.setPosition(point[0] + HALF_OFFSET, point[1] - HALF_OFFSET);
                temp.draw(this.pdf);

                temp.setPosition(point[0] + HALF_OFFSET, point[1] + HALF_OFFSET);
                temp.draw(this.pdf);

                temp.setPosition(point[0] - HALF_OFFSET, point[1] - HALF_OFFSET);
                temp.draw(this.pdf);

                temp.setPosition(point[0] - HALF_OFFSET, point[1] + HALF_OFFSET);
                temp.draw(this.pdf);
            } else {
                temp.draw(this.pdf);
            }
        } catch (final Exception e) {
            Log.reportError("error writing PDF", e);
        }
    }

    private PdfFont resolveFont(final RenderState style)
    {
        try {
            RenderState style2 = style;
            if (style2 == null) {
                // A null style falls back to a new default RenderState, so its cap decides the
                // font.
                style2 = new RenderState((byte) 0);
            }

            PdfFont font = this.fontCache.get(style2.cap);

            if (font == null) {
                // A null cap, or a plain style, gets the light font. Bold and italic flags pick
                // the bold-italic, bold or light-italic streams.
                if (style2.cap == null) {
                    final InputStream stream = this.getClass().getClassLoader().getResourceAsStream("fonts/roboto_light_ttf.stream");
                    font = new PdfFont(this.document, stream);

                    font.load();
                } else if (style2.cap.isBold() && style2.cap.isItalic()) {
                    final InputStream stream = this.getClass().getClassLoader().getResourceAsStream("fonts/roboto_bold_italic_ttf.stream");
                    font = new PdfFont(this.document, stream);

                    font.load();
                } else  if (style2.cap.isBold()) {
                    final InputStream stream = this.getClass().getClassLoader().getResourceAsStream("fonts/roboto_bold_ttf.stream");
                    font = new PdfFont(this.document, stream);

                    font.load();
                } else if (style2.cap.isItalic()) {
                    final InputStream stream = this.getClass().getClassLoader().getResourceAsStream("fonts/roboto_light_italic_ttf.stream");
                    font = new PdfFont(this.document, stream);

                    font.load();
                } else {
                    final InputStream stream = this.getClass().getClassLoader().getResourceAsStream("fonts/roboto_light_ttf.stream");
                    font = new PdfFont(this.document, stream);

                    font.load();
                }
                // Caching by cap means each distinct FontStyle loads its stream only once, as far
                // as FontStyle equality matches.
                this.fontCache.put(style2.cap, font);
            }

            // Both points are transformed, so translation cancels out and only scale and rotation
            // change the distance. E.g. opacity 12 under a scale of 2 gives points 24 apart, so
            // size 24.
            float[] temp2 = new float[] {0.0f, 0.0f, 0.0f, style2.opacity};
            this.matrix.transformPoints(temp2);

            final double this_height = Math.sqrt(Math.pow(temp2[0] - temp2[2], 2.0d) + Math.pow((double)(temp2[1] - temp2[3]), 2.0d));
            // The size is set on the shared cached font on every call, so each text draw resets it
            // before drawing.
            font.setSize(this_height);

            return font;
        } catch (final Exception e) {
            // Any failure, including a missing font stream, is logged and returns null.
            Log.reportError("error writing PDF", e);
            return null;
        }
    }

    private Long cacheKey;

    private Long getCacheKey() {
        return cacheKey;
    }

    private void setCacheKey(Long cacheKey) {
        this.cacheKey = cacheKey;
    }
}
