/*
 * Abstract base holding a public name and empty hooks for fill, bounds, reset, transform, size and
 * offset that subclasses override as needed; the name accessors are private to this class.
 */
package fentaro;

public abstract class BaseElement {

	public String name;
	
	public BaseElement() {
		
	}
	
	public BaseElement(byte marker) {
		
	}
	
	public void applyFill(Matrix aTransform) {
		
	}
	
	public void applyBounds(final FloatRect pr) {

	}

	public void reset() {

	}

	public void setTransform(float anX, float anY,
			float aP, float p0, float p1,
			float p2) {
	}

	public void setSize(float width, 
			float height) {
	}

	public void setOffset(float anX, float anY) {
	}

	private void setName(String name) {
		this.name = name;
	}
	
	private String getName() {
		return name;
	}
}
