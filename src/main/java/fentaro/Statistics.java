/*
 * Carries compaction timings and measurements, plus a sample standard deviation helper.
 */
package fentaro;

public final class Statistics {

	// times in ms and results of an orthogonal compaction
	public int splitTime;
	public int compactTime;
	public double width;
	public double height;
	public double area;
	public double edgeLength;

	public static double standardDeviation(int n, double sum, double sumOfSquares) {
		if (n == 0) {
			return 0;
		}
		if (n == 1) {
			return 0;
		}
		if ((sum == 0) && (sumOfSquares == 0)) {
			return 0;
		}
		double numerator = n * sumOfSquares - sum * sum;
		if (numerator < 0) {
			return 0;
		}
		// Sample deviation sqrt((nΣx² − (Σx)²)/(n(n−1))): values 2 and 4 give n 2, sum 6, squares
		// 20, numerator 4 and result √2.
		double result = Math.sqrt((numerator) / ((double) n * (n - 1)));
		if (result < 1E-3) {
			return 0;
		}
		if(Double.isNaN(result)){
			throw new IllegalArgumentException("deviation is NaN");
		}
		return result;
	}

}
