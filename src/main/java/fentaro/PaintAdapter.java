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

	public void beginLayer(FillStyle fillStyle) {

	}

	public void endLayer(FillStyle fillStyle) {

	}

	public boolean accepts(IntRect intRect) {
		return false;
	}

	public void drawRect(float x1, float y1, float x2, float y2, BaseKey baseKey) {

	}

	public void drawImage(Icon icon, Bounds3 box) {

	}

	public void drawString(String text, float x, float y, BaseKey baseKey) {

	}

	public void drawGlyphs(BaseElement element, BaseKey baseKey) {

	}

	public void finish() {

	}

}
