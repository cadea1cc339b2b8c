/*
 * Implements java.text.CharacterIterator over a char array and reports positions shifted by an
 * offset, so the array can stand for a slice of a longer text. The internal index stays relative
 * to the array, from 0 to its length, while getIndex, getBeginIndex, getEndIndex and setIndex
 * convert to and from offset-based positions. The public constructor always uses offset 0; clone
 * keeps both offset and index.
 */
package fentaro;

import java.text.CharacterIterator;

/** Character iterator over a char array whose indices start at a given offset. */
public final class CharArrayIterator implements CharacterIterator {

    /**
     * Stored as passed, not copied, so later changes the caller makes to the array show through
     * the iterator.
     */
    private char[] chars;
    private int offset;
    /**
     * Relative to the array; it equals chars.length after next runs past the end, where current
     * returns DONE.
     */
    private int index;

    public CharArrayIterator( char[] chars ) {
        this.assign( chars, 0 );
    }

    private CharArrayIterator( char[] chars, int offset ) {
        this.assign( chars, offset );
    }

    @Override
    public final char first() {
        this.index = 0;
        return this.current();
    }

    @Override
    public final char last() {
        // An empty array keeps index 0, which current then reports as DONE.
        if( this.chars.length > 0 ) {
            this.index = this.chars.length - 1;
        } else {
            this.index = 0;
        }
        return this.current();
    }

    @Override
    public final char current() {
        if( this.index >= 0 && this.index < this.chars.length ) {
            return this.chars[ this.index ];
        } else {
            return DONE;
        }
    }

    @Override
    public final char next() {
        // Stepping past the last char parks the index at the length, the end position, and returns
        // DONE.
        if( this.index < this.chars.length - 1 ) {
            this.index += 1;
            return this.chars[ this.index ];
        } else {
            this.index = this.chars.length;
            return DONE;
        }
    }

    @Override
    public final char previous() {
        if( this.index > 0 ) {
            this.index -= 1;
            return this.chars[ this.index ];
        } else {
            // At the start the index stays at 0 and DONE is returned, as CharacterIterator
            // specifies.
            this.index = 0;
            return DONE;
        }
    }

    @Override
    public final char setIndex( int position ) {
        // Example: with offset 5, position 7 gives array index 2; position 5 plus the length is
        // allowed and means the end.
        int index = position - this.offset;
        if( index < 0 || index > this.chars.length ) {
            throw new IllegalArgumentException( "Invalid index" );
        }
        this.index = index;
        return this.current();
    }

    @Override
    public final int getBeginIndex() {
        return this.offset;
    }

    @Override
    public final int getEndIndex() {
        return this.offset + this.chars.length;
    }

    @Override
    public final int getIndex() {
        return this.offset + this.index;
    }

    @Override
    public final Object clone() {
        // The private constructor lets the copy keep the same offset while sharing the same array.
        CharArrayIterator cloned = new CharArrayIterator( this.chars, this.offset );
        cloned.index = this.index;
        return cloned;
    }

    private void setChars( char[] chars ) {
        this.assign( chars, 0 );
    }

    private void assign( char[] chars, int offset )  {
        this.chars = chars;
        this.offset = offset;
        this.index = 0;
    }
}
