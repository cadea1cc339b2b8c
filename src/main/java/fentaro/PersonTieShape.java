/*
 * Draws the same figure as PersonShape with a tie added. createGeometry repeats PersonShape's 58
 * numbered points and both reset calls, then appends a tie run and a one-segment knot line. The
 * tie hangs below the two points (43, 48) and (57, 48) where the breast run starts and ends, and
 * its tip comes down to y 78.
 */
package fentaro;

/**
 * This Shape is made up of straight lines only.
 */
public final class PersonTieShape extends IconPainter
{
    /**
     * Created once when the class loads and shared by every use of the class.
     */
    private static IconPainter INSTANCE = new PersonTieShape();

    private static IconPainter getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns a new Size2 on each call, matching PersonShape. Every point below, tie included, has
     * x between 22 and 77 and y between 11 and 79, inside this 100 by 100 box.
     */
    @Override
    protected final Size2 defaultSize() {
        return new Size2(100.0f, 100.0f);
    }

    @Override
    protected final VectorPath createGeometry() {
        VectorPath path = new VectorPath();
        // Points 1 to 58 are identical, value for value, to PersonShape.createGeometry, so a
        // change to the figure has to be made in both classes to keep them alike.
        path.setSize(38.0f, 32.0f);                      // head: 1
        path.setOffset(37.0f, 28.0f);               // head: 2
        path.setOffset(37.0f, 22.0f);               // head: 3
        // forehead
        path.setOffset(39.0f, 15.0f);               // head: 4
        path.setOffset(43.0f, 12.0f);               // head: 5
        path.setOffset(48.0f, 11.0f);               // head: 6
        path.setOffset(51.0f, 11.0f);               // head: 7
        path.setOffset(56.0f, 12.0f);               // head: 8
        path.setOffset(59.0f, 14.0f);               // head: 9
        path.setOffset(61.0f, 18.0f);               // head: 10
        // ear
        path.setOffset(62.0f, 22.0f);               // head: 11
        path.setOffset(62.0f, 26.0f);               // head: 12
        path.setOffset(61.0f, 32.0f);               // head: 13
        // chin
        path.setOffset(60.0f, 26.0f);               // head: 14
        path.setOffset(58.0f, 23.0f);               // head: 15
        path.setOffset(56.0f, 21.0f);               // head: 16
        path.setOffset(57.0f, 24.0f);               // head: 17
        path.setOffset(52.0f, 22.0f);               // head: 18
        path.setOffset(53.0f, 24.0f);               // head: 19
        path.setOffset(47.0f, 24.0f);               // head: 20
        path.setOffset(42.0f, 21.0f);               // head: 21
        path.setOffset(40.0f, 25.0f);               // head: 22
        path.setOffset(39.0f, 28.0f);               // head: 23
        path.setOffset(38.0f, 32.0f);               // head: 24
        // Closes the head run before the neck opens a new one at (35, 29).
        path.reset();
        path.setSize(35.0f, 29.0f);
        path.setOffset(35.0f, 32.0f);                 // neck: 25
        path.setOffset(37.0f, 35.0f);               // neck: 26
        path.setOffset(39.0f, 37.0f);               // neck: 27
        path.setOffset(40.0f, 41.0f);               // neck: 28
        path.setOffset(41.0f, 45.0f);               // neck: 29
        path.setOffset(43.0f, 48.0f);               // neck: 30
        path.setSize(64.0f, 29.0f);
        path.setOffset(64.0f, 34.0f);               // shoulder: 31
        path.setOffset(61.0f, 36.0f);               // shoulder: 32
        path.setOffset(60.0f, 39.0f);               // shoulder: 33
        path.setOffset(59.0f, 42.0f);               // shoulder: 34
        path.setOffset(58.0f, 45.0f);               // shoulder: 35
        path.setOffset(57.0f, 48.0f);               // shoulder: 36
        path.setSize(43.0f, 48.0f);
        path.setOffset(47.0f, 52.0f);               // breast: 37
        path.setOffset(50.0f, 53.0f);               // breast: 38
        path.setOffset(53.0f, 52.0f);               // breast: 39
        path.setOffset(57.0f, 48.0f);               // breast: 40
        path.setOffset(57.0f, 52.0f);               // junction to body
        path.setOffset(60.0f, 54.0f);               // arm: 41
        path.setOffset(70.0f, 58.0f);               // arm: 42
        path.setOffset(75.0f, 62.0f);               // arm: 43
        path.setOffset(77.0f, 67.0f);               // arm: 44
        path.setOffset(77.0f, 76.0f);               // arm: 45
        path.setOffset(71.0f, 77.0f);               // arm: 46
        path.setOffset(64.0f, 78.0f);               // hand: 47
        path.setOffset(56.0f, 79.0f);               // hand: 48
        path.setOffset(46.0f, 79.0f);               // hand: 49
        path.setOffset(37.0f, 78.0f);               // hand: 50
        path.setOffset(29.0f, 77.0f);               // hand: 51
        path.setOffset(22.0f, 76.0f);               // hand: 52
        path.setOffset(22.0f, 66.0f);               // arm: 53
        path.setOffset(24.0f, 62.0f);               // arm: 54
        path.setOffset(27.0f, 59.0f);               // arm: 55
        path.setOffset(37.0f, 55.0f);               // arm: 56
        path.setOffset(43.0f, 52.0f);               // arm: 57
        path.setOffset(43.0f, 48.0f);               // body: 58
        // Closes the body outline at (43, 48); the tie then opens a fresh run from that same
        // point.
        path.reset();

        // The tie starts at (43, 48), where the neck ends, and finishes at (57, 48), where the
        // shoulder ends, joining the two ends of the breast run.
        path.setSize(43.0f, 48.0f);
        // The tie is mirrored about x 50: 47 pairs with 53, 45 with 55 and 43 with 57, and its tip
        // sits at (50, 78).
        path.setOffset(47.0f, 58.0f);               // tie
        path.setOffset(45.0f, 73.0f);               // tie
        path.setOffset(50.0f, 78.0f);               // tie
        path.setOffset(55.0f, 73.0f);               // tie
        path.setOffset(53.0f, 58.0f);               // tie
        path.setOffset(57.0f, 48.0f);               // tie
        // The knot line opens a second run at (53, 58) and goes to (47, 58), a horizontal segment
        // at y 58 joining the tie's two upper inner points.
        path.setSize(53.0f, 58.0f);
        path.setOffset(47.0f, 58.0f);               // knot line
        return path;
    }
}
