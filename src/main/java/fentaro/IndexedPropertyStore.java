/*
 * Keeps one named property's values in a fixed slot of each holder's values array, so one store
 * serves many holders. Every method casts its Object argument to ArrayHolder and looks at the slot
 * given by index. Writers store boxed values and grow a holder's array through ArrayGrower when
 * the slot lies past its end. Readers treat a missing slot or an empty slot as null, false or 0.
 * Small ints are stored as shared Integer objects from two static caches.
 */
package fentaro;

final class IndexedPropertyStore implements PropertyStore
{
    /**
     * The slot read and written in every holder's values array; it is the same for all holders.
     */
    int index;

    String name;

    /**
     * Starts false; only activate sets it, and isActive reads it.
     */
    boolean active=false;
    /**
     * Supplies the increment passed to ArrayGrower.grow whenever a holder's array is too short for
     * index.
     */
    @Nullable ArrayGrower grower;

    // Shared boxed values for small ints, filled from the top down.
    static final Integer[] nonNegativeCache=new Integer[127];
    static final Integer[] negativeCache=new Integer[127];

    static
    {
        for (int i=nonNegativeCache.length-1; i>=0; --i)
        {
            nonNegativeCache[i]=new Integer(i);
        }

        for (int i=negativeCache.length-1; i>=0; --i)
        {
            // Slot i holds -i, so slot 5 holds -5 and slot 0 holds zero; put(Object,int) reads
            // this cache at -i.
            negativeCache[i]=new Integer(-i);
        }
    }

    IndexedPropertyStore(int index, String name, ArrayGrower grower)
    {
        this.index=index;
        this.name=name;
        this.grower=grower;
    }

    @Override
    public final void put(Object t, Object value)
    {
        while (true)
        {
            try
            {
                // If the slot exists the value is stored at once; otherwise the array is grown
                // from its current length and put is called again, which repeats until the slot
                // exists.
                if (((ArrayHolder)t).values.length>index)
                {
                    ((ArrayHolder)t).values[index]=value;
                }
                else
                {
                    ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
                    put(t,value);
                }
                break;
            }
            catch (IndexOutOfBoundsException ioobe)
            {
                // An out-of-range store also grows the array, and the loop then tries the store
                // again.
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final Object getValue(Object t)
    {
        try
        {
            // A slot past the end reads as null, and in that case the array is not grown.
            if (((ArrayHolder)t).values.length<=index)
            {
                return null;
            }
            else
            {
                return ((ArrayHolder)t).values[index];
            }
        }
        catch(IndexOutOfBoundsException ioobe)
        {
            // The array is grown here, but this read still returns null and does not retry.
            ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            return null;
        }
    }

    @Override
    public final void put(Object t, boolean b)
    {
        while (true)
        {
            try
            {
                // Booleans are stored as the two shared Boolean constants, so no new objects are
                // made.
                if (((ArrayHolder)t).values.length>index)
                {
                    ((ArrayHolder)t).values[index]=b?Boolean.TRUE:Boolean.FALSE;
                }
                else
                {
                    ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
                    put(t,b);
                }
                break;
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final boolean getBoolean(Object t)
    {
        while (true)
        {
            try
            {
                // A short array and an empty slot both read as false; any other stored value must
                // be a Boolean for the cast below.
                if (((ArrayHolder)t).values.length<=index)
                {
                    return false;
                }

                Object o;

                if ((o=((ArrayHolder)t).values[index])==null)
                {
                    return false;
                }
                else
                {
                    return ((Boolean)o).booleanValue();
                }
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final void put(Object t, int i)
    {
        while (true)
        {
            try
            {
                if (((ArrayHolder)t).values.length>index)
                {
                    // Non-negative values 0 to 126 reuse nonNegativeCache, so 42 stores
                    // nonNegativeCache[42]; 127 and above get a new Integer.
                    if (i>=0)
                    {
                        if (i<nonNegativeCache.length)
                        {
                            ((ArrayHolder)t).values[index]=nonNegativeCache[i];
                        }
                        else
                        {
                            ((ArrayHolder)t).values[index]=new Integer(i);
                        }
                    }
                    else
                    {
                        // Only -1 to -126 pass this test, so -5 stores negativeCache[5]; -127 and
                        // below get a new Integer.
                        if (i>-negativeCache.length)
                        {
                            ((ArrayHolder)t).values[index]=negativeCache[-i];
                        }
                        else
                        {
                            ((ArrayHolder)t).values[index]=new Integer(i);
                        }
                    }
                }
                else
                {
                    ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
                    put(t,i);
                }
                break;
            }
            catch (IndexOutOfBoundsException ioobe)
            {
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final int getInt(Object t)
    {
        while (true)
        {
            try
            {
                // As in getBoolean, a short array or an empty slot reads as 0.
                if (((ArrayHolder)t).values.length<=index)
                {
                    return 0;
                }

                Object o;

                if ((o=((ArrayHolder)t).values[index])==null)
                {
                    return 0;
                }
                else
                {
                    // Reading through Number accepts any numeric box, so a stored Double 2.7 comes
                    // back as 2.
                    return  ((Number)o).intValue();
                }
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final void put(Object t, double d)
    {
        while (true)
        {
            try
            {
                // Each double is boxed afresh, since no cache exists for doubles.
                if (((ArrayHolder)t).values.length>index)
                {
                    ((ArrayHolder)t).values[index]=new Double(d);
                }
                else
                {
                    ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
                    put(t,d);
                }
                break;
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final double getDouble(Object t)
    {
        while (true)
        {
            try
            {
                if (((ArrayHolder)t).values.length<=index)
                {
                    // A short array or an empty slot reads as 0.0.
                    return 0;
                }

                Object o;

                if ((o=((ArrayHolder)t).values[index])==null)
                {
                    return 0;
                }
                else
                {
                    // Any Number converts, so an Integer 5 stored by put(Object,int) reads as 5.0.
                    return ((Number)o).doubleValue();
                }
            }
            catch(IndexOutOfBoundsException ioobe)
            {
                ArrayGrower.grow((ArrayHolder)t,((ArrayHolder)t).values.length,grower.increment);
            }
        }
    }

    @Override
    public final String toString()
    {
        // Gives the class, the property name and the slot, for example "class
        // fentaro.IndexedPropertyStore : size : 3".
        return this.getClass()+" : "+name+" : "+index;
    }

    private boolean isActive(){ return this.active; }

    private void activate(){ active=true; }
}
