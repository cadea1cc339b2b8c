package fentaro;

/**
 * An n-dimensional vector plus a scalar.
 */
public final class ScaledVector {
	public float[] values;
	public float scale;
			
	/**
	 * Creates a new scaled vector out of the given array and the given scale
	 * factor, both will be stored inside of the object.
	 * 
	 * @param vals
	 *            Array with values for the vector, must be of length >= 2.
	 * @param scale
	 *            Scale value.
	 */
	public ScaledVector(float[] vals, float scale) {
		// A null array throws NullPointerException here. Fewer than two values throws before any
		// field is set.
		if (vals.length < 2)
			throw new ArrayIndexOutOfBoundsException();
		this.scale = scale;
		// The array is kept by reference, so later writes through the caller's array show up in
		// this vector.
		this.values = vals;
	}
	
	/**
	 * Returns the representation of the vector in form of an array.
	 */
	private float[] getValues() {
		return this.values;
	}
	
	/**
	 * Returns the scaling factor.
	 */
	private float getScale() {
		return this.scale;
	}
}
