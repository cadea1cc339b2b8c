/*
 * A plain holder of two public doubles that callers overwrite. getParamA and getParamB are other
 * names for x and y.
 */
package fentaro;

/**
 * A mutable point handed back by geometric computations (clipping, intersection). For an
 * intersection, x and y are the crossing point, read as getParamA() and getParamB().
 */
public class PointResult {
	public double x;
	public double y;

	public PointResult() {
	}

	public PointResult(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public final double getParamA() {
		return x;
	}

	public final double getParamB() {
		return y;
	}
}
