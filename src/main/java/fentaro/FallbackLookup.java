package fentaro;

// returns the key itself when the delegate has no value for it
final class FallbackLookup extends BooleanPredicate {
	final PropertyReader delegate;
	final BusRouter3 router;

	FallbackLookup(BusRouter3 router, PropertyReader hidden) {
		this.router = router;
		this.delegate = hidden;
	}

	@Override
	public final Object get(Object e) {
		Object fallback;
		// A null from the delegate, whether missing or stored, makes the key itself the result.
		if ((fallback = delegate.get(e)) != null) {
			return (fallback);
		}

		return e;
	}
}
