/*
 * Wraps a value so it can be sorted, along with the layout figures that a layout pass reads and
 * writes: margins, width, height, offset, ratio, an index and an enabled flag. Ordering compares
 * the wrapped values, through the node's comparator when one is set and otherwise through the
 * value's own Comparable ordering. The setters for margins, width and ratio reject out-of-range
 * input with IllegalArgumentException, while offset and height are stored unchecked.
 */
package fentaro;

import java.util.Comparator;

public class LayoutNode implements Sortable, Comparable {
    public Object value;
    private Comparator comparator;

    double leftMargin;
    double rightMargin;
    double width;
    double height;
    /**
     * -1 until an ordering pass assigns a rank; StackedLayoutPass treats a negative index as a
     * slot with no rank.
     */
    public int index = -1;
    double offset;
    double ratio;
    public boolean enabled = true;

    /**
     * A null value is rejected here, so compareTo can cast and call it without checking.
     */
    public LayoutNode( final Comparable comparable ) {
        if ( comparable == null ) {
			throw new NullPointerException();
		} else {
			value = comparable;
			this.comparator = null;
		}
    }

    // a value that is not Comparable requires a comparator
    private LayoutNode( final Object obj, final Comparator c ) {
        if ( obj == null ) {
			throw new NullPointerException();
		}
        if ( !( obj instanceof Comparable ) && c == null ) {
			throw new NullPointerException();
		}
		value = obj;
		this.comparator = c;
    }

    private boolean isEnabled() {
    	return enabled;
    }

	private void setEnabled( boolean flag ) {
		enabled = flag;
	}

	private void setValue( Object obj ) {
		value = obj;
	}

	private Object getValue() {
		return value;
	}

	/**
	 * Accepts 0.0 to 1.0 inclusive; for example 1.5 throws.
	 */
	private void setRatio( final double val ) {
		if ( val < 0.0 || val > 1.0 )
			throw new IllegalArgumentException();
		else
			ratio = val;
	}

    public final double getRatio() {
    	return ratio;
    }

	private void setComparator( Comparator c ) {
        if ( c == null ) {
			throw new NullPointerException();
		} else {
			comparator = c;
		}
	}

	private Comparator getComparator() {
		return comparator;
	}

	public final double getLeftMargin() {
		return leftMargin;
	}

	public final void setLeftMargin( double margin ) {
		if ( margin < 0.0 )
			throw new IllegalArgumentException();
		else
			leftMargin = margin;
	}

	public final double getRightMargin() {
		return rightMargin;
	}

	public final double getWidth() {
		return width;
	}

	public final void setRightMargin( double margin ) {
		if ( margin < 0.0 )
			throw new IllegalArgumentException();
		else
			rightMargin = margin;
	}

	public final void setWidth( double size ) {
		if ( size < 0.0 )
			throw new IllegalArgumentException();
		else
			width = size;
	}

	final void setOffset( final double val ) {
		offset = val;
	}

	private double getOffset() {
		return offset;
	}

	final void setHeight( final double val ) {
		height = val;
	}

	private double getHeight() {
		return height;
	}

	private void setIndex( final int val ) {
		index = val;
	}

	public final int getIndex() {
		return index;
	}

	@Override
	public int compareTo( final Object obj ) {
		// The argument must be a LayoutNode; any other type makes this cast throw
		// ClassCastException.
		final LayoutNode node1 = (LayoutNode)obj;
		final Comparator c;

		if ( ( c = comparator ) == null )
			    return ((Comparable)value).compareTo( node1.value );
		else
			    return c.compare( value, node1.value );
    }

}
