package fentaro;

/**
 * Every method is empty or returns a constant: zero from the getters and false from accepts. The
 * byte constructor ignores its argument.
 */
public class PaintAdapter {
	public PaintAdapter() {

	}

	public PaintAdapter(byte value) {

	}

	public int getMode() {
		return 0;
	}

	public int getColor() {
		return 0;
	}

	public int getAlpha() {
		return 0;
	}

	public void startPath() {

	}

	public void moveTo(float x, float y) {

	}

	public void lineTo(float x, float y) {

	}

	public void endPath() {

	}

	public void beginLayer(Matrix fillStyle) {

	}

	public void endLayer(Matrix fillStyle) {

	}

	public boolean accepts(IntRect intRect) {
		return false;
	}

	public void drawRect(float x1, float y1, float x2, float y2, RenderState baseKey) {

	}

	public void drawImage(Bitmap icon, FloatRect box) {

	}

	public void drawString(String text, float x, float y, RenderState baseKey) {

	}

	public void drawGlyphs(BaseElement element, RenderState baseKey) {

	}

	public void finish() {

	}

	// Names callers use for the calls above: save pushes the matrix (getAlpha), restore pops it
	// (startPath), transform applies a matrix (beginLayer), setTransform replaces it (endLayer), and
	// the path calls draw a path with a brush (drawGlyphs).

	public final void save() {
		getAlpha();
	}

	public final void restore() {
		startPath();
	}

	public final void transform(Matrix matrix) {
		beginLayer(matrix);
	}

	public final void setTransform(Matrix matrix) {
		endLayer(matrix);
	}

	public final void drawPath(BaseElement path, RenderState style) {
		drawGlyphs(path, style);
	}

	public final void strokePath(BaseElement path, RenderState style) {
		drawGlyphs(path, style);
	}

	public final void drawShape(BaseElement path, RenderState style) {
		drawGlyphs(path, style);
	}

}
