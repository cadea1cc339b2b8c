/*
 * Extends java.util.Random with bounded integers, ranges, distinct index picks, boolean masks,
 * bucket counts and in-place array shuffling. Every integer helper draws from the overridden
 * nextInt.
 */
package fentaro;

import java.util.Random;

public final class ShuffleRandom extends Random {

    public ShuffleRandom( )
    {
        super( );
    }

    public ShuffleRandom( long seed )
    {
        super( seed );
    }

    /**
     * Takes 31 random bits and keeps their remainder mod n. It redraws when bits lies in the final
     * incomplete block of n values, detected by bits - val + (n-1) overflowing below zero, so each
     * result stays equally likely.
     */
    @Override
    public final int nextInt(int n) {
        if (n <= 0) throw new IllegalArgumentException("n must be positive");

        int bits, val;
        do {
            bits = next(31);
            val = bits % n;
        } while (bits - val + (n-1) < 0);
        return val;
    }

    // returns num distinct random values from [0, max), or null if that is impossible
    public final int[] distinctIndices( int num, int max )
    {
    	int[] help = null;
        int n = max - ( 0 );
        int[] pos = null;
        int p = 0;
        int j = 0;

        // num <= 0 or num > max leaves help null.
        if( n >= num){
        	if (num > 0) {
		        pos = new int[ n ];
		        help = new int[ num ];
		        for( j = 0, p = 0; j < n; j++, p++ )
		            pos[ j ] = p;

		        // Draws like a partial Fisher-Yates shuffle: each step picks a slot among the
		        // first n+1, takes its value, and fills the slot with the last live value.
		        // Example: max 3, num 2, picks 1 then 1 give pos 0,2,2 and the result 1,2.
		        for( j = 0, n--; j < num; j++, n-- )
		        {
		            final int i = nextInt( n + 1 );
		            help[ j ] = pos[ i ];
		            if( i < n )
		                pos[ i ] = pos[ n ];
		        }
        	}
        }
        return help;
    }
    
    /**
     * cnt > n throws; cnt 0 yields all false, because distinctIndices then returns null.
     */
    private boolean[] randomBoolMask(int n, int cnt)
    {
    	if(cnt > n) throw new RuntimeException(new StringBuilder().append("YRandom.getBoolArray( ").append(n).append(", ").append(cnt).append(" )").toString());
    	int[] pos = distinctIndices(cnt, n);
    	boolean[] bool = new boolean[n];
    	if( pos != null )
        {
            for( int i = 0; i < pos.length; i++ )
            	bool[pos[i]] = true;
        }
    	return bool;
    }
    
    /**
     * Drops weightSum units into n buckets uniformly, so the counts sum to weightSum; n must be
     * positive whenever weightSum is.
     */
    private int[] randomCounts(int n, int weightSum)
    {
    	final int[] counts = new int[n];
    	for( int i = 0; i < weightSum; i++ )
        {
            final int id = nextInt( n );
            counts[ id] += 1;
        }
    	return counts;
    }
    
    public final double nextDoubleInRange( final double fMinMax1,
                                     final double fMinMax2 )
    {
        return( nextDouble( ) * ( fMinMax2 - fMinMax1 ) ) + fMinMax1;
    }

    /**
     * Returns a value in [min, max); equal or reversed bounds make nextInt throw.
     */
    public final int nextIntInRange( final int fMinMax1, final int fMinMax2 )
    {
        return nextInt( fMinMax2 - fMinMax1 ) + fMinMax1;
    }

    /**
     * Makes two passes, forward then backward, each swapping every position with an index drawn
     * from the whole array; an empty array is left as it is.
     */
    public final void shuffle( final Object[] list )
    {
        final int len = list.length;
        for( int j = 0; j < len; j++ ) {
            final int m = nextInt( len );
            Object h = list[j];
            list[j] = list[m];
            list[m] = h;
        }

        for( int j = len - 1; j >= 0; j-- )
        {
            final int m = nextInt( len );
            Object h = list[j];
            list[j] = list[m];
            list[m] = h;
        }

    }
}
