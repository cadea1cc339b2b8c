/*
 * Maps a force size through one of three fixed curves, chosen by an integer kind.
 */
package fentaro;

/**
 * How an ObstacleShape maps the size of its force, taken in units of the shape's range.
 */
public final class Curve {
    /** 0: as is; 1: capped at one range; 2: saturating, approaching two ranges. */
    private final int kind;

    Curve(final int kind) {
        this.kind = kind;
    }

    final double map(final double x) {
        // Examples for x = 3: kind 0 gives 3, kind 1 gives 1, and kind 2 gives 6 / 4 = 1.5. Kind 2
        // gives 1 at x = 1 and stays below 2 for all x >= 0. Any other kind maps like kind 0.
        switch (this.kind) {
            case 1:
                return Math.min(x, 1);
            case 2:
                return 2 * x / (1 + x);
            default:
                return x;
        }
    }
}
