package fentaro;

/**
 * Second name of {@link FaceCursor}.
 */
public interface FaceIterator extends FaceCursor {
}
// EOF
