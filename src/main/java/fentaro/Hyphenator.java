/*
 * Hyphenates words with Liang-style patterns, where each pattern line mixes letters and digits:
 * the letters become a map key and the digits the weights at the gaps between them. hyphenate
 * slides over the word framed by dots, keeps the highest weight any matching pattern gives at each
 * gap, and splits where that weight is odd; words stored as exceptions take their stored points
 * instead. Patterns and exceptions are read line by line at construction, from a file path or URL,
 * and read errors are printed and then ignored. A public static field holds one shared instance,
 * created by whichever getInstance method runs first.
 */
package fentaro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class Hyphenator {

    private LinkedList<String> words;
    private String hyphen;
    /**
     * Key is a pattern's letters and value its digits, entry i being the weight before letter i;
     * split drops trailing empty pieces, so the array can be shorter than the letter count plus
     * one.
     */
    private HashMap<String, int[]> patterns;
    private HashMap<String, int[]> exceptions;

    public static Hyphenator instance;

    private Hyphenator( String path ) {
        this.init();
        this.loadPatternsFromFile( path );
    }

    public Hyphenator( URL url ) {
        this.init();
        this.loadPatternsFromUrl( url );
    }

    private Hyphenator( String pathToPatterns, String pathToExceptions ) {
        this.init();
        this.loadPatternsFromFile( pathToPatterns );
        this.loadExceptionsFromFile( pathToExceptions );
    }

    /**
     * All three factory methods share one field, so after the first call each later call returns
     * that instance and ignores its arguments.
     */
    private static Hyphenator getInstance( String pathToPatterns ) {
        if( instance == null ) instance = new Hyphenator( pathToPatterns );
        return instance;
    }

    private static Hyphenator getInstanceFromUrl( URL urlToPatterns ) {
        if( instance == null ) instance = new Hyphenator( urlToPatterns );
        return instance;
    }

    private static Hyphenator getInstanceWithExceptions( String pathToPatterns, String pathToExceptions ) {
        if( instance == null ) instance = new Hyphenator( pathToPatterns, pathToExceptions );
        return instance;
    }

    private boolean init() {
        this.hyphen = "-";
        this.patterns = new HashMap<>();
        this.exceptions = new HashMap<>();
        return true;
    }

    /**
     * Returns false when the file is missing or a read fails; exceptions read before a failure
     * stay stored, and the constructor does not look at the result.
     */
    private boolean loadExceptionsFromFile( String pathToFile ) {
        File file = new File( pathToFile );
        FileReader fileReader;
        try {
            fileReader = new FileReader( file );
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
            return false;
        }

        BufferedReader bufferedReader = new BufferedReader( fileReader );

        try {
            String fileLine;
            while( ( fileLine = bufferedReader.readLine() ) != null ) {
                fileLine = fileLine.trim();
                this.addException( fileLine );
            }
            return true;
        } catch( IOException e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any Throwable, including failing to open the URL, is printed and ends loading; patterns
     * added before it stay in the map.
     */
    private void loadPatternsFromUrl( URL url ) {
        try {
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( url.openStream() ) );
            String fileLine;
            while( ( fileLine = bufferedReader.readLine() ) != null ) {
                fileLine = fileLine.trim();
                this.addPattern( fileLine );
            }
        } catch( Throwable e ) {
            e.printStackTrace();
        }
    }

    private void loadPatternsFromFile( String pathToFile ) {
        File file = new File( pathToFile );
        FileReader fileReader;
        try {
            fileReader = new FileReader( file );
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
            return;
        }

        BufferedReader bufferedReader = new BufferedReader( fileReader );

        try {
            String fileLine;
            while( ( fileLine = bufferedReader.readLine() ) != null ) {
                fileLine = fileLine.trim();
                this.addPattern( fileLine );
            }
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }

    private boolean addPattern( String pattern ) {
        // Example: the line a1b gives the key ab and the digits {0, 1}, because split yields an
        // empty piece before a and the piece 1 between a and b.
        String letters = pattern.replaceAll( "[0-9]", "" );
        String[] digits_string = pattern.split( "[^0-9]" );
        int[] digits = new int[ digits_string.length ];
        for( int i = 0; i < digits_string.length; i++ ) {
            // An empty piece means no digit at that gap, so its weight is 0; a blank line stores
            // an empty key, which hyphenate never looks up, since it only tests prefixes of one or
            // more characters.
            if( digits_string[ i ].equals( "" ) ) {
                digits[ i ] = 0;
            } else {
                digits[ i ] = Integer.parseInt( digits_string[ i ] );
            }
        }
        this.patterns.put( letters, digits );
        return true;
    }

    private boolean setHyphen( String s ) {
        this.hyphen = s;
        return true;
    }

    private String getHyphen() {
        return this.hyphen;
    }

    private boolean addException( String exception ) {
        // The key is the word with every occurrence of the hyphen string removed, and the points
        // array has one more entry than its letters, index 0 standing before the first letter.
        String rawWord = exception.replace( this.hyphen, "" );
        int[] exceptionPoints = new int[ rawWord.length() + 1 ];
        exceptionPoints[ 0 ] = 0;
        for( int iterator_i = 0; iterator_i < rawWord.length(); iterator_i++ ) {
            if( this.hyphen.equals( exception.charAt( iterator_i ) ) ) {
                exceptionPoints[ iterator_i + 1 ] = 1;
            } else {
                exceptionPoints[ iterator_i + 1 ] = 0;
            }
        }
        this.exceptions.put( rawWord, exceptionPoints );
        return true;
    }

    /** Splits the word at the positions where the matching patterns give an odd value. */
    public final List<String> hyphenate( String word ) {
        List words = new LinkedList<String>();
        // Words under four characters come back whole as a one-element list; a null word throws
        // NullPointerException here.
        if( word.length() < 4 ) {
            words.add( word );
            return words;
        }
        int[] hyphenList;
        // Exceptions are looked up with the word exactly as given, while patterns are matched
        // against the lower-cased word; the parts returned keep the original case.
        if( this.exceptions.containsKey( word ) ) {
            hyphenList = this.exceptions.get( word );
        } else {
            String dottedWord = "." + word.toLowerCase() + ".";
            // One entry per gap of the dotted word, including before its first and after its last
            // character, so a word of n letters gives n + 3 entries.
            hyphenList = new int[ dottedWord.length() + 1 ];
            for( int iterator_i = 0; iterator_i < dottedWord.length(); iterator_i++ ) {
                String substr = dottedWord.substring( iterator_i );
                for( int iterator_j = 1; iterator_j <= substr.length(); iterator_j++ ) {
                    if( this.patterns.containsKey( substr.substring( 0, iterator_j ) ) ) {
                        int[] temp = this.patterns.get( substr.substring( 0, iterator_j ) );
                        for( int iterator_k = 0; iterator_k < temp.length; iterator_k++ ) {
                            // temp[k] is the weight before letter k of the pattern, which lands on
                            // gap iterator_i + k of the dotted word; where patterns overlap, the
                            // highest weight wins.
                            hyphenList[ iterator_i + iterator_k ] =
                                    hyphenList[ iterator_i + iterator_k ] > temp[ iterator_k ]
                                            ? hyphenList[ iterator_i + iterator_k ] : temp[ iterator_k ];
                        }
                    }
                }
            }
        }
        // Entries 0 to 2 are the gaps before the leading dot, before the first letter and after
        // it; with the last three zeroed as well, no split falls after the first letter or before
        // the last one.
        hyphenList[ 2 ] = 0;
        hyphenList[ 1 ] = 0;
        hyphenList[ 0 ] = 0;
        hyphenList[ hyphenList.length - 3 ] = 0;
        hyphenList[ hyphenList.length - 2 ] = 0;
        hyphenList[ hyphenList.length - 1 ] = 0;
        String part = "";
        // Because the leading dot shifts letters by one, hyphenList[i + 2] is the gap after word
        // letter i. Example: a pattern hy3ph puts weight 3 at entry 3 of .hyphen., so after
        // appending y the part hy is closed and the word yields hy and phen.
        for( int iterator_i = 0; iterator_i < hyphenList.length - 3; iterator_i++ ) {
            part = part + word.charAt( iterator_i );
            if( hyphenList[ iterator_i + 2 ] % 2 == 1 ) {
                words.add( part );
                part = "";
            }
        }
        // The text after the last split is added as the final part, so a word with no odd weights
        // comes back as a single part.
        words.add( part );
        return words;
    }
}
