/*
 * Builds a two-dimensional histogram of (x, y) observations whose cell indices match the limit
 * values of each axis. Each observation's weight is spread bilinearly over the four surrounding
 * limit points. Two one-dimensional arrays collect observations where only x or only y is missing,
 * spread linearly along the known axis. Afterwards, smoothGrid averages neighbours along y and
 * then x, normalize turns each x row into proportions, and plotTable writes density values as line
 * segments.
 */
package com.sellenia.math.surface;

import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.Random;

/** Creates weighted grid representation of distribution surface, based on a
 * discrete set of raw observations.
 */
public class SurfaceGenerator {

	double[] xLimits;
	double[] yLimits;
	/**
	 * Indexed as grid[x index][y index]; update only uses indices up to each limits length minus
	 * one.
	 */
	double[][] grid;
	/**
	 * Weight of observations with missing x, indexed by y position.
	 */
	double[] xNaProb;
	/**
	 * Weight of observations with missing y, indexed by x position.
	 */
	double[] yNaProb;
	double naNaProb;

	private int xCount;
	private int yCount;

	/**
	 * Offsets forming the three-point neighbourhood that smoothGrid averages along one axis.
	 */
	static int[] oneDim = { -1, 0, 1 };
	static int[] dx = { 0, +1, 0, -1, 0 };
	static int[] dy = { 0, 0, +1, 0, -1 };

	/** Creates a grid with evenly spaced limits from min to max, split into the given number of bins. */
	public SurfaceGenerator(final double min, final double max, final int bins) {
		// bins + 1 limits; for example, min 0, max 10 and bins 5 give 0, 2, 4, 6, 8, 10, used on
		// both axes.
		final double[] limits = new double[bins + 1];
		final double step = (max - min) / bins;

		for (int i = 0; i < limits.length; i++) {
			limits[i] = min + i * step;
		}
		reset(limits, limits);
	}

	/** Creates a grid with the given limits on each axis. */
	public SurfaceGenerator(final double[] xLimits, final double[] yLimits) {
		reset(xLimits, yLimits);
	}

	/**
	 * Discards all accumulated weight. The limits arrays are kept by reference, and the searches
	 * assume each one ascends.
	 */
	void reset(final double[] xLimits, final double[] yLimits) {
		this.xLimits = xLimits;
		this.yLimits = yLimits;
		this.xCount = xLimits.length + 1;
		this.yCount = yLimits.length + 1;
		
		this.grid = new double[xLimits.length + 1][yLimits.length + 1];

		this.xNaProb = new double[yLimits.length + 1];

		this.yNaProb = new double[xLimits.length + 1];
	}

	/*
	 * Updates statistics with observation x=NaN at the given y.
	 */
	public void updateXNA(final double y) {
		updateXNA(y, 1.0);
	}

	/*
	 * Updates statistics with a weight
	 */
	public void updateXNA(final double y, final double weight) {
		updateCounts(this.xNaProb, y, yLimits, weight);
	}

	public void updateYNA(final double x) {
		updateYNA(x, 1.0);
	}

	public void updateYNA(final double x, final double weight) {
		updateCounts(this.yNaProb, x, xLimits, weight);
	}

	/**
	 * With limits {0, 10, 20} and val 12.5, the loop stops at low 1 and wHigh is 0.25, so arr[1]
	 * gains 0.75 of the weight and arr[2] gains 0.25. A value below the first limit goes wholly to
	 * index 0, and one above the last goes wholly to index 2.
	 */
	private void updateCounts(final double[] arr, final double val, final double[] limits, final double weight) {
		if (val < limits[0]) {
			arr[0] += weight;
		} else {
			int low;

			for (low = 0; low < limits.length - 1; low++) {
				if (val <= limits[low + 1]) {
					break;
				}
			}
			if (low == limits.length - 1) {
				arr[low] += weight;
			} else {
				final double wHigh = (val - limits[low]) / (limits[low + 1] - limits[low]);
				final double wLow = 1.0 - wHigh;
				/*
				 * Low elt into 0 position.
				 */
				arr[low] += weight * wLow;
				arr[low + 1] += weight * wHigh;
			}

		}
	}

	/*
	 * Return fractional bin value.
	 */
	double getPos(final double val, final double[] limits) {

		// Values outside the limits are clamped to the first or last index; for example, with
		// limits {0, 10, 20}, 12.5 maps to 1.25.
		if (val <= limits[0]) {
			return 0.0;
		}

		if (val >= limits[limits.length - 1]) {
			return limits.length - 1;
		}

		int low;

		for (low = 0; low < limits.length - 1; low++) {
			if (val <= limits[low + 1]) {
				break;
			}
		}

		// Reached only when no limit bounds the value, as with NaN, which is placed at the last
		// index.
		if (low >= limits.length - 1) {
			return low;
		}

		else {
			final double wHigh = (val - limits[low]) / (limits[low + 1] - limits[low]);
			return low + wHigh;
		}
	}

	/*
	 * Updates statistics with a signal correlation observation (x,y).
	 */
	public void update(final double x, final double y, final double weight) {

		// For example, xPos 1.25 gives 0.75 of the weight to x index 1 and 0.25 to x index 2. yPos
		// 3.0 gives all of its weight to y index 3.
		final double xPos = getPos(x, xLimits);
		final double yPos = getPos(y, yLimits);

		// Low elt into 0 position.

		final int xLow = (int)xPos;
		int xHigh = xLow + 1;
		final double xHighW = xPos - xLow;
		final double xLowW = 1.0 - xHighW;

		final int yLow = (int)yPos;
		int yHigh = yLow + 1;
		final double yHighW = yPos - yLow;
		final double yLowW = 1.0 - yHighW;

		// At the last limit the high weight is zero, so clamping keeps both indices at that limit
		// point.
		if (xHigh >= xLimits.length) {
			xHigh = xLow;
		}

		if (yHigh >= yLimits.length) {
			yHigh = yLow;
		}

		grid[xLow][yLow] += weight * xLowW * yLowW;
		grid[xLow][yHigh] += weight * xLowW * yHighW;
		grid[xHigh][yLow] += weight * xHighW * yLowW;
		grid[xHigh][yHigh] += weight * xHighW * yHighW;
	}

	/**
	 * Each pass replaces every value by the mean of itself and its neighbours along one axis, two
	 * values at an edge. For example, xNaProb {3, 0, 0} becomes {1.5, 1, 0}. Results go to
	 * temporary arrays first so that a pass reads only values from before it. Note the parameter
	 * order: ySmooth, then xSmooth.
	 */
	public void smoothGrid(final int ySmooth, final int xSmooth) {
		
		int i;
		int j;

		final double[][] tmpTable = new double[xCount][yCount];
		final double[] tmpXNA = new double[yCount];
		final double[] tmpYNA = new double[xCount];

		for (int k = 0; k < ySmooth; k++) {

			for (i = 0; i < yCount; i++) {
				double sum = xNaProb[i];
				int count = 1;

				if (i > 0) {
					sum += xNaProb[i - 1];
					count++;
				}

				if (i < yCount - 1) {
					sum += xNaProb[i + 1];
					count++;
				}

				if (count > 0) {
					tmpXNA[i] = sum / count;
				} else {
					tmpXNA[i] = Double.NaN;
				}
			}

			for (i = 0; i < yCount; i++) {
				xNaProb[i] = tmpXNA[i];
			}

			for (i = 0; i < grid.length; i++) {
				for (j = 0; j < grid[i].length; j++) {
					double sum = 0;
					int count = 0;

					for (int d = 0; d < oneDim.length; d++) {
						final int x = i;
						final int y = j + oneDim[d];

						if (x < 0 || x >= grid.length || y < 0 || y >= grid[x].length) {
							continue;
						} else {
							sum += grid[x][y];
							count++;
						}
					}
					if (count > 0) {
						tmpTable[i][j] = sum / count;
					} else {
						tmpTable[i][j] = 0.0;
					}
				}
			}

			for (i = 0; i < grid.length; i++) {
				for (j = 0; j < grid[i].length; j++) {
					grid[i][j] = tmpTable[i][j];
				}
			}
		}

		// Same averaging along x, applied to yNaProb and to grid rows.
		for (int k = 0; k < xSmooth; k++) {

			for (i = 0; i < xCount; i++) {
				double sum = yNaProb[i];
				int count = 1;

				if (i > 0) {
					sum += yNaProb[i - 1];
					count++;
				}

				if (i < xCount - 1) {
					sum += yNaProb[i + 1];
					count++;
				}

				if (count > 0) {
					tmpYNA[i] = sum / count;
				} else {
					tmpYNA[i] = Double.NaN;
				}
			}

			for (i = 0; i < xCount; i++) {
				yNaProb[i] = tmpYNA[i];
			}

			for (i = 0; i < grid.length; i++) {
				for (j = 0; j < grid[i].length; j++) {
					double sum = 0;
					int count = 0;

					for (int d = 0; d < oneDim.length; d++) {
						final int x = i + oneDim[d];
						final int y = j;

						if (x < 0 || x >= grid.length || y < 0 || y >= grid[x].length) {
							continue;
						} else {
							sum += grid[x][y];
							count++;
						}
					}
					if (count > 0) {
						tmpTable[i][j] = sum / count;
					} else {
						tmpTable[i][j] = 0.0;
					}
				}
			}
			for (i = 0; i < grid.length; i++) {
				for (j = 0; j < grid[i].length; j++) {
					grid[i][j] = tmpTable[i][j];
				}
			}
		}
	}

	public void normalize() {

		int i;
		int j;
		// Each missing-x weight becomes its share of the raw total for that y position. This runs
		// before the grid rows are rescaled, so it reads unscaled grid values; a zero total gives
		// NaN.
		for (j = 0; j < yCount; j++) {
			double obsSum;
			obsSum = xNaProb[j];

			for (i = 0; i < xCount; i++) {
				obsSum += grid[i][j];
			}

			if (obsSum > 0.0) {
				xNaProb[j] /= obsSum;
			} else {
				xNaProb[j] = Double.NaN;
			}
		}

		// Each x row, together with its missing-y weight, is scaled to sum to 1, and a row with a
		// zero total becomes NaN throughout.
		for (i = 0; i < grid.length; i++) {
			double calSum = yNaProb[i];

			for (j = 0; j < grid[i].length; j++) {
				calSum += grid[i][j];
			}

			for (j = 0; j < grid[i].length; j++) {
				if (calSum == 0.0) {
					grid[i][j] = Double.NaN;
				} else {
					grid[i][j] /= calSum;
				}
			}

			if (calSum == 0.0) {
				yNaProb[i] = Double.NaN;
			} else {
				yNaProb[i] /= calSum;
			}

		}
	}

	public boolean plotTableValue(final int x, final int y, final PrintStream out) {
		if (x < 0 || y < 0 || x >= xLimits.length || y >= yLimits.length) {
			return false;
		}

		// The value is divided by the area of the cell reaching halfway to the neighbouring
		// limits, or only to the limit at an edge. For example, with xLimits {-1, 0, 1}, index 1
		// spans -0.5 to 0.5 and index 0 spans -1 to -0.5. False, for out-of-range or NaN cells,
		// lets the caller skip the pair.
		if (!Double.isNaN(grid[x][y])) {

			final double xLow;
			final double xHigh;
			final double yLow;
			final double yHigh;

			xLow = (x > 0 ? (xLimits[x - 1] + xLimits[x]) / 2.0 : xLimits[0]);
			xHigh = (x < xLimits.length - 1 ? (xLimits[x + 1] + xLimits[x]) / 2.0 : xLimits[x]);
			yLow = (y > 0 ? (yLimits[y - 1] + yLimits[y]) / 2.0 : yLimits[0]);
			yHigh = (y < yLimits.length - 1 ? (yLimits[y + 1] + yLimits[y]) / 2.0 : yLimits[y]);

			// Divide by the block area to get a density estimate
			final double area = (xHigh - xLow) * (yHigh - yLow);

			out.println(xLimits[x] + "\t" + yLimits[y] + "\t" + grid[x][y] / area);
			return true;
		}
		return false;
	}

	public void plotTable(final PrintStream out) {
		int i;
		int j;

		for (i = 0; i < xLimits.length; i++) {

			for (j = 0; j < yLimits.length; j++) {

				if (!Double.isNaN(grid[i][j])) {
					// Each non-NaN cell is written as a two-point segment with its lower-x
					// neighbour and then its lower-y neighbour, each followed by two blank lines
					// that separate the segments.
					if (plotTableValue(i - 1, j, out)) {
						plotTableValue(i, j, out);
						out.println();
						out.println();
					}
					if (plotTableValue(i, j - 1, out)) {
						plotTableValue(i, j, out);
						out.println();
						out.println();
					}
				}
			}
		}
	}

	/**
	 * Spreads 100000 Gaussian samples with spreads 4 on x and 5 on y, writes the raw table,
	 * smooths five passes per axis, then writes it again without normalizing. args[0] names the
	 * output folder.
	 */
	public static final void main(final String[] args) {

		if (args.length == 0) {
			System.err.println("Parameters: <output folder>");
			return;
		}

		final PrintStreamPool printPool = new PrintStreamPool(args[0]);

		final double[] xLimits = { -20, -10, -5, -3, -2, -1, -0.5, 0, +0.5, +1, +2, +3, +5, +10, +20 };

		final double[] yLimits = { -20, -10, -5, -3, -2, -1, -0.5, 0, +0.5, +1, +2, +3, +5, +10, +20 };

		final Random random = new Random();

		final SurfaceGenerator surface = new SurfaceGenerator(xLimits, yLimits);

		double x;
		double y;

		for (int i = 0; i < 100000; i++) {

			x = (random.nextGaussian() * 4);
			y = (random.nextGaussian() * 5);

			surface.update(x, y, 1.0);
		}

		surface.plotTable(printPool.getOutput("surf-raw"));
		surface.smoothGrid(5, 5);
		surface.plotTable(printPool.getOutput("surf-smooth"));
		printPool.closeAll();
	}

}
