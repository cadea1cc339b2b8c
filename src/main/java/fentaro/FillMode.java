package fentaro;

public enum FillMode
{
    /**
     * The shape is filled.
     */
    FILL(0),

    /**
     * The shape is stroked.
     */
    STROKE(1),

    /**
     * The shape is filled and stroked.
     */
    FILL_AND_STROKE(2);

    /**
     * Each code is fixed in its constructor, so reordering the constants does not change any code
     * value.
     */
    final int code;

    private FillMode(int inCode)
    {
        code = inCode;
    }
}
