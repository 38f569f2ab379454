package com.sellenia.math.weight;

/**
 * Smooth steps from 0 to 1 between two edges.
 */
public final class SmoothStepFunction {

	private SmoothStepFunction() {
	}

	/**
	 * The smoothstep polynomial of order n (1 gives 3x^2 - 2x^3) of x scaled so that edge0 maps to
	 * 0 and edge1 to 1; 0 before edge0 and 1 after edge1.
	 */
	public static double generalSmoothStep(double edge0, double edge1, double x, int n) {
		double t = (x - edge0) / (edge1 - edge0);
		if (t <= 0) {
			return 0;
		}
		if (t >= 1) {
			return 1;
		}
		double result = 0;
		for (int k = 0; k <= n; k++) {
			result += binomial(n + k, k) * binomial(2 * n + 1, n - k) * Math.pow(-t, k);
		}
		return result * Math.pow(t, n + 1);
	}

	private static double binomial(int n, int k) {
		double result = 1;
		for (int i = 1; i <= k; i++) {
			result = result * (n - k + i) / i;
		}
		return result;
	}
}
