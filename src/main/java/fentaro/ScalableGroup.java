/*
 * A Group with one scale value, starting at 1, drives both scaleX and scaleY together. Its
 * preferred width and height are multiplied by that scale, so a parent layout allots room for the
 * scaled size.
 */
package fentaro;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Group;

public class ScalableGroup extends Group
{
	private DoubleProperty scale = new SimpleDoubleProperty(1);
	
	public ScalableGroup() { 
		// Only changes made through this property are mirrored; calling setScaleX or setScaleY
		// directly leaves the property unchanged.
		scale.addListener((value, oldVal, newVal) -> {
			double l = newVal.doubleValue();
			setScaleX(l);
			setScaleY(l);
		});
	}
	
	@Override
	public double prefWidth(double height) {
		// Example: content 200 wide at scale 1.5 reports a preferred width of 300.
		double w = super.prefWidth(height);
		return w * getScale();
	}
	
	@Override
	public double prefHeight(double width) {
		double h = super.prefHeight(width);
		return h * getScale();
	}

	@SuppressWarnings("unused")
	private DoubleProperty getDocument()
	{
		return this.scale;
	}

	@SuppressWarnings("unused")
	public final double getScale()
	{
		return this.scale.getValue();
	}

	@SuppressWarnings("unused")
	public final void setScale(double scale)
	{
		this.scale.set(scale);
	}
}
