package fentaro;

/**
 * A runtime exception indicating the supplied argument is in error.
 */
public final class CubeArgumentException extends IllegalArgumentException {

    /**
     * As an IllegalArgumentException it is unchecked and can be caught as one.
     */
    public CubeArgumentException(String message) {
        super(message);
    }
}
