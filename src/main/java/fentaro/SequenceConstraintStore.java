package fentaro;

/**
 * Store of sequence constraints between elements. The memento key is built once, when the
 * interface is initialized.
 */
public interface SequenceConstraintStore
{
	static Object createMementoKey()
	{
		// A fixed string, so every use shares one equal key.
		return "y.layout.hierarchic.incremental.SequenceConstraintFactory.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
	}

	static final Object sequenceConstraintsMementoKey = createMementoKey();

	Object getConstraints();

	void clearConstraints();

	void addConstraint( Object sourceElement, Object targetElement );

	void removeConstraint( Object sourceElement, Object targetElement );

	void addElement( Object element );

	void removeElement( Object element );

	// The names GenealogyLayouter uses: addConstraint places its second element before the
	// reference, removeConstraint after it, and clearConstraints releases the store.
	default void placeBefore( Object reference, Object element )
	{
		addConstraint( reference, element );
	}

	default void placeAfter( Object reference, Object element )
	{
		removeConstraint( reference, element );
	}

	default void dispose()
	{
		clearConstraints();
	}
}
