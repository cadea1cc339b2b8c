package fentaro;

/**
 * Access strategy for a field slot on a {@link ArrayHolder}, backed by the
 * holder's slot array, which grows as necessary.
 * The {@link #setBoolean}, {@link #setInt} and {@link #setDouble} methods box
 * the values into <tt>Boolean</tt>, <tt>Integer</tt> or <tt>Double</tt> objects;
 * integers covered by the shared caches reuse the cached instances.
 *
 * <p>This class is <b>not</b> thread-safe for resizing the {@link ArrayHolder}.
 */
final class FieldSlot implements NodeMap {

    /**
	 * Indicates the index of this slot in the {@link Object} array of its holder.
	 */
    int index;

    /**
	 * The name of the property that this is a slot for.
	 */
    String name;

    /**
	 * Indicates whether this slot has been initialized before.
	 */
    boolean initialized = false;

    /**
	 * Grows the backing array when necessary.
	 */
    @Nullable ArrayGrower grower;

    /**
	 * A non-negative cache of integers for performance.
	 */
    static final Integer[] SMALL_INTEGERS = IndexedPropertyStore.nonNegativeCache;

    /**
	 * A negative cache of integers for performance.
	 */
    static final Integer[] NEGATIVE_INTEGERS = IndexedPropertyStore.negativeCache;

    /**
	 * Create a new {@link FieldSlot} for the given property.
	 * This is package-private such that only classes of this package can
	 * create {@link FieldSlot}s.
	 */
    FieldSlot(int index, String name, ArrayGrower grower) {
        super();
        // Every resize path below reads grower.growth, so a slot whose index may lie beyond the
        // holder's array needs a grower.
        this.index = index;
        this.name = name;
        this.grower = grower;
    }

    /**
	 * Assigns the specified value to the array cell associated with this
	 * key.  Resizing will occur when the target array index does
	 * not exist.
	 *
	 * @param target The object whose array slot will be written.
	 * @param value The value to place in this slot.
	 */
    @Override
    public final void setObject(Object target, Object value) {
        // The store happens only once the index fits. Otherwise the holder is grown from its
        // current length and the call recurses, so growth repeats until the array reaches the
        // index.
        while (true) {
            try {
                if (((ArrayHolder) target).slots.length > this.index) {
                    ((ArrayHolder) target).slots[this.index] = value;
                    break;
                } else {
                    ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
                    this.setObject(target, value);
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                // An out-of-range store grows the array once more and the loop retries the write.
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * Returns the value stored in the array at this abstract slot.
	 *
	 * @param target The object whose array slot will be read.
	 * @return The value at this array slot, or <tt>null</tt> if the slot does
	 *         not exist.
	 */
    @Override
    public final Object getObject(Object target) {
        // A read never grows the array on the normal path. A slot past the end simply reads as
        // null, the same as a slot never written.
        try {
            if (((ArrayHolder) target).slots.length > this.index) {
                return (((ArrayHolder) target).slots[this.index]);
            } else {
                return (null);
            }
        } catch (IndexOutOfBoundsException e) {
            // The exceptional path grows the array but still reports the slot as empty.
            ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            return (null);
        }
    }

    /**
	 * Assigns a boolean to the array slot for this associated
	 * property name. The value is boxed in a <tt>Boolean</tt> object.
	 *
	 * @param target The object whose array slot will be written.
	 * @param value The value to place in this slot.
	 * @see #setObject(Object, Object)
	 */
    @Override
    public final void setBoolean(Object target, boolean value) {
        while (true) {
            try {
                // Booleans are stored as the shared Boolean.TRUE or Boolean.FALSE, so no new
                // object is allocated per write.
                if (((ArrayHolder) target).slots.length > this.index) {
                    ((ArrayHolder) target).slots[this.index] = value ? Boolean.TRUE : Boolean.FALSE;
                    break;
                } else {
                    ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
                    this.setBoolean(target, value);
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * Retrieves a boolean value from the array slot for this
	 * associated property name, unboxing any value boxed into a <tt>Boolean</tt>.
	 *
	 * @param target The object whose array slot will be read.
	 * @return The value at this array slot, or <tt>false</tt> if
	 *         the slot does not exist or is uninitialized.
	 * @see #getObject(Object)
	 */
    @Override
    public final boolean getBoolean(Object target) {
        Object value = null;
        while (true) {
            try {
                if (((ArrayHolder) target).slots.length > this.index) {
                    // An empty or unreached slot reads as false. A stored value of another type
                    // fails the Boolean cast.
                    if ((value = ((ArrayHolder) target).slots[this.index]) == null) {
                        return (false);
                    }
                    return (((Boolean) value).booleanValue());
                } else {
                    return (false);
                }
            } catch (IndexOutOfBoundsException e) {
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * Assigns an integer to the array slot for this associated
	 * property name. The value is boxed in a <tt>Integer</tt> object.
	 *
	 * @param target The object whose array slot will be written.
	 * @param value The value to place in this slot.
	 * @see #setObject(Object, Object)
	 */
    @Override
    public final void setInt(Object target, int value) {
        while (true) {
            try {
                if (((ArrayHolder) target).slots.length > this.index) {
                    // Values from 0 to SMALL_INTEGERS.length - 1 reuse the cached instance at
                    // their own index; larger values allocate.
                    if (value >= 0) {
                        if (value < SMALL_INTEGERS.length) {
                            ((ArrayHolder) target).slots[this.index] = SMALL_INTEGERS[value];
                            break;
                        } else {
                            ((ArrayHolder) target).slots[this.index] = new Integer(value);
                            break;
                        }
                    } else {
                        // Negatives index the cache by magnitude. With a cache of length n, -1
                        // through -(n - 1) read entries 1 to n - 1, entry 0 is never used, and -n
                        // or below allocate. Integer.MIN_VALUE fails this test before its negation
                        // could overflow.
                        if (value > -NEGATIVE_INTEGERS.length) {
                            ((ArrayHolder) target).slots[this.index] = NEGATIVE_INTEGERS[-value];
                            break;
                        } else {
                            ((ArrayHolder) target).slots[this.index] = new Integer(value);
                            break;
                        }
                    }
                } else {
                    ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
                    this.setInt(target, value);
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * Retrieves an integer value from the array slot for this
	 * associated property name, unboxing any value boxed into a <tt>Integer</tt>.
	 *
	 * @param target The object whose array slot will be read.
	 * @return The value at this array slot, or <tt>0</tt> if
	 *         the slot does not exist or is uninitialized.
	 * @see #getObject(Object)
	 */
    @Override
    public final int getInt(Object target) {
        Object value = null;
        while (true) {
            try {
                if (((ArrayHolder) target).slots.length > this.index) {
                    if ((value = ((ArrayHolder) target).slots[this.index]) == null) {
                        return (0);
                    }
                    // Any Number is accepted and truncated by intValue, so a stored Double 2.9
                    // reads as 2.
                    return (((Number) value).intValue());
                } else {
                    return (0);
                }
            } catch (IndexOutOfBoundsException e) {
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * Assigns an double to the array slot for this associated
	 * property name. The value is boxed in a <tt>Double</tt> object.
	 *
	 * @param target The object whose array slot will be written.
	 * @param value The value to place in this slot.
	 * @see #setObject(Object, Object)
	 */
    @Override
    public final void setDouble(Object target, double value) {
        while (true) {
            try {
                // Doubles are never cached; each write allocates a new Double.
                if (((ArrayHolder) target).slots.length > this.index) {
                    ((ArrayHolder) target).slots[this.index] = new Double(value);
                    break;
                } else {
                    ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
                    this.setDouble(target, value);
                    break;
                }
            } catch (IndexOutOfBoundsException e) {
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * Retrieves a double value from the array slot for this
	 * associated property name, unboxing any value boxed into a <tt>Double</tt>.
	 *
	 * @param target The object whose array slot will be read.
	 * @return The value at this array slot, or <tt>0.0</tt> if
	 *         the slot does not exist or is uninitialized.
	 * @see #getObject(Object)
	 */
    @Override
    public final double getDouble(Object target) {
        Object value = null;
        while (true) {
            try {
                if (((ArrayHolder) target).slots.length > this.index) {
                    if ((value = ((ArrayHolder) target).slots[this.index]) == null) {
                        return (0.0);
                    }
                    // Any Number is accepted, so an Integer written by setInt reads back as its
                    // double value.
                    return (((Number) value).doubleValue());
                } else {
                    return (0.0);
                }
            } catch (IndexOutOfBoundsException e) {
                ArrayGrower.grow(((ArrayHolder) target), ((ArrayHolder) target).slots.length, this.grower.growth);
            }
        }
    }

    /**
	 * toString method: creates a string representation of this object
	 * @return String The string representation of the object
	 */
    @Override
    public final String toString() {
        // The result looks like "class fentaro.FieldSlot : width : 3", since appending the Class
        // yields its toString.
        StringBuffer _result = new StringBuffer();
        _result.append(this.getClass());
        _result.append(" : ");
        _result.append(this.name);
        _result.append(" : ");
        _result.append(this.index);
        return _result.toString();
    }

    private boolean isInitialized() {
        return (this.initialized);
    }

    private void markInitialized() {
        this.initialized = true;
    }
}
