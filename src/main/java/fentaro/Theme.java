/*
 * A shared text-box style built on the first clearLayout call: font size 11, black text centred
 * vertically, plus a stroke brush and a fill brush kept in static fields. render needs clearLayout
 * to have run first, since it paints with those brushes, which are null until then.
 */
package fentaro;

public final class Theme extends TextBox2 {
    private static Theme instance;
    public  static Brush strokeStyle;
    public  static Brush fillStyle;

    public static Theme clearLayout() {
        if (Theme.instance != null) return Theme.instance;
        (Theme.instance = new Theme()).setFontSize(11);
        Theme.instance.setTextColor(ColorConverter.BLACK);
        Theme.instance.setVerticalPlacement(VerticalPlacement.CENTER);
        (Theme.strokeStyle = new Brush()).setIndex(ColorConverter.BLACK);
        Theme.strokeStyle.setPaint(FillMode.STROKE);
        (Theme.fillStyle = new Brush()).setPaint(FillMode.FILL);
        Theme.fillStyle.setIndex(ColorConverter.BLACK);
        return Theme.instance;
    }

    public final void render(final String text, final PaintAdapter graphics, final FloatRect rect) {
        this.setText(text);
        this.setBounds(rect);
        final VectorPath shape = ShapeFactory.roundedRect(rect, 5.0f);
        // Both gradient ends are the same white with alpha 210 of 255, so the box gets a flat,
        // mostly opaque fill. The fill is painted before the outline and the text so both stay
        // visible.
        Theme.fillStyle.setImage(rect, ColorUtil.argb(210, 255, 255, 255), ColorUtil.argb(210, 255, 255, 255), TileMode.CLAMP);
        graphics.drawPath(shape, Theme.fillStyle);
        graphics.drawPath(shape, Theme.strokeStyle);
        this.draw(graphics, false);
    }

}
