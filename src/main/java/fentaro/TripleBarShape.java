/*
 * Shares one painter whose path is three setSize and setOffset pairs at x 2, 5 and 8, each pairing
 * y 2 with y 8, spaced 3 apart.
 */
package fentaro;

public final class TripleBarShape extends IconPainter
{
    private static IconPainter INSTANCE = new TripleBarShape();

    public static IconPainter getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected final VectorPath createGeometry() {
        VectorPath path = new VectorPath();
        path.setSize(2.0f, 2.0f);
        path.setOffset(2.0f, 8.0f);
        path.setSize(5.0f, 2.0f);
        path.setOffset(5.0f, 8.0f);
        path.setSize(8.0f, 2.0f);
        path.setOffset(8.0f, 8.0f);
        return path;
    }
}
