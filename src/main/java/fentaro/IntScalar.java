/*
 * Scalar backed by a single Java int, whose arithmetic returns new instances and casts every
 * operand to IntScalar, so an operand of another Scalar type throws ClassCastException. The value
 * is never reassigned after construction, which lets getZero and getOne hand out the shared ZERO
 * and ONE objects.
 */
package fentaro;

public final class IntScalar implements Scalar {
	public static final IntScalar ONE = new IntScalar (1);
	public static final IntScalar ZERO = new IntScalar (0);
	
	private int value;
	
	public IntScalar(int i) {
		this.value = i;
	}

	@Override
	public final Scalar getZero() {
		return ZERO; 
	}

	@Override
	public final Scalar getOne() {
		return ONE;
	}
	

	@Override
	public final Scalar add (Scalar aValue) {
		IntScalar sValue = (IntScalar)aValue;
        return new IntScalar (this.value + sValue.value);
    }

	@Override
	public final Scalar subtract (Scalar aValue) {
		IntScalar sValue = (IntScalar)aValue;
        return new IntScalar (value - sValue.value);
    }

	@Override
	public final Scalar multiply (Scalar aValue) {
		IntScalar sValue = (IntScalar)aValue;
        return new IntScalar (value * sValue.value);
    }

	@Override
	public final Scalar divide (Scalar aValue) {
		IntScalar sValue = (IntScalar)aValue;
        // Java int division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3. A zero
        // divisor throws ArithmeticException.
        return new IntScalar (value / sValue.value);
    }
	
	/**
	 * Greatest common divisor.
	 */
	@Override
    public final Scalar gcd (Scalar aValue) {
		// Euclid's algorithm. The result is never negative: gcd(4,-6) gives 2. gcd(0,0) gives 0.
		IntScalar sValue = (IntScalar) aValue;
		
		int a, b;
		// Puts the larger value in a. For 4 and -6 the loop starts with a = 4 and b = -6, then
		// runs 4 % -6 = 4, -6 % 4 = -2 and 4 % -2 = 0, leaving a = -2 before the sign is dropped.
		boolean pathOne = (value > sValue.value);
                
		if (pathOne) {
			a = value;
			b = sValue.value;
		} else {
			b = value;
			a = sValue.value;			
		}
		
		while (true) {
			if (b == 0) break;
			int t = a % b;
			a = b;
			b = t;
		}
		
		return new IntScalar (a < 0 ? -a : a);
    }
	
	@Override
	public final int signum() {
		if (this.value < 0) {
			return -1;
		}
		if (this.value > 0) {
			return 1;
		}
		return 0;
	}
	
	private Scalar abs () {
		return new IntScalar ((this.value < 0 ? -this.value : this.value));
	}
	
	@Override
	public final Scalar copy() {
		return new IntScalar (this.value);
	}

	@Override
	public final int compareTo (Scalar aValue) {
        return Comparisons.compare(this.value, ((IntScalar) aValue).value);
	}

	@Override
	public final double toDouble () {
		return this.value; 
	}
	
	private float toFloat () {
		return this.value;
	}
	
	private int toInt () {
		return this.value;
	}
	
	private long toLong () {
		return this.value;
	}

	@Override
	public final boolean equals(Object obj) {
        if (obj == this) {
         	return true;   
        }
        // Equality is by value only, which matches hashCode returning the value itself.
        if (obj instanceof IntScalar && ((IntScalar)obj).value == this.value) {
        	return true;
        }
        return false;
	}

	@Override
	public final int hashCode() {
		return this.value;
	}

	@Override
	public final String toString () {
        return "" + this.value;
	}
}
