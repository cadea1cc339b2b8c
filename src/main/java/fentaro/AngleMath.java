package fentaro;

/**
 * A collection of functions which can be used to work with angle values.
 */
public final class AngleMath {

    /**
     * Adds two angles in radians, wrapping the sum once into [0, 2&pi;).
     */
    public static double addAngles(double a, double b) {
        a = a + b;
        // One wrap each way keeps the result in [0, 2π) only for sums within [-2π, 4π).
        if (a >= 6.283185307179586) a -= 6.283185307179586;
        if (a < 0) a += 6.283185307179586;
        return (a);
    }
}
