/*
 * Dense double matrix stored as matrix[x][y], with x the column (width) and y the row (height).
 * Operations such as add, multiply, transpose and inverse return new Matrix objects, while set,
 * add(x, y, v) and multiply(x, y, w) change entries in place. The instance forms of multiply,
 * transpose and inverse delegate to the static methods. inverse runs pivot exchange steps from
 * changeMatrixVariable and then unpermutes the result. The double[][] and double[] constructors
 * and getColumn share the 2-D array without copying, so a write through either side shows in the
 * other.
 */
package com.sellenia.math.matrix;

import com.sellenia.debug.Debug;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Arrays;

public class Matrix
{
	/**
	 * Formatter for print(name, out), built by the same Debug.getFormat call that print(name,
	 * digits, out) makes, here with 3.
	 */
	private static DecimalFormat defaultFormat = Debug.getFormat(3);

	/**
	 * Absolute per-entry tolerance for isIdentity, isDiagonal and equals(Object); inverse uses its
	 * own 1e-8 instead.
	 */
	public static final double epsilon = 1e-7;
	public static final boolean tryDifferentOrders = false;

	// Matrix i,j -> matrix[i][j]
	private double[][] matrix;

	/**
	 * Zero-filled, with w columns of h entries each.
	 */
	public Matrix(int w, int h) {
		matrix = new double[w][h];
	}

	/**
	 * Identity of size N: the zero fill from this(N, N) plus ones on the diagonal.
	 */
	public Matrix(int N) {
		this(N, N);
		for (int x = 0; x < N; x++) {
			matrix[x][x] = 1;
		}
	}

	/**
	 * values are read row by row, so values[i] lands at column i % width, row i / width; for width
	 * 2, height 3 and {1..6} the rows are 1 2, 3 4, 5 6.
	 */
	public Matrix(int width, int height, double[] values) {
		if (values.length != width * height)
			throw new IllegalArgumentException("Width*Height!=values.length");
		matrix = new double[width][height];
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				matrix[x][y] = values[i++];
			}
		}
	}

	/**
	 * Returns the live column array, so writing to it changes this matrix.
	 */
	public double[] getColumn(int col) {
		return matrix[col];
	}

	public double[] getRow(int row) {
		double[] arr = new double[matrix.length];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = matrix[i][row];
		}
		return arr;
	}

	/**
	 * One-column matrix whose single column is the given array itself.
	 */
	public Matrix(double[] column) {
		this(new double[][] { column });
	}

	public Matrix(double[][] matrix) {
		this.matrix = matrix;
	}

	public Matrix(Matrix m) {
		this(m, 1.0);
	}

	/**
	 * Copy scaled by weight; with 1.0 it is the plain copy that add, subtract and inverse start
	 * from.
	 */
	public Matrix(Matrix m, double weight) {
		int w = m.getWidth();
		int h = m.getHeight();
		matrix = new double[w][h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				matrix[x][y] = m.get(x, y) * weight;
			}
		}
	}

	public double get(int x, int y) {
		return matrix[x][y];
	}

	public void set(int x, int y, double v) {
		matrix[x][y] = v;
	}

	public void add(int x, int y, double more) {
		matrix[x][y] += more;
	}

	public void multiply(int x, int y, double w) {
		matrix[x][y] *= w;
	}

	public boolean isSquare() {
		return getWidth() == getHeight();
	}

	public boolean isScalar() {
		return getHeight() == 1 && getWidth() == 1;
	}

	/**
	 * Diagonal entries must lie within epsilon of 1 and all others within epsilon of 0.
	 */
	public boolean isIdentity() {
		if (!isSquare())
			return false;
		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < getHeight(); y++) {
				if (x == y) {
					if (Math.abs(1.0 - matrix[x][y]) > epsilon)
						return false;
				} else {
					if (Math.abs(matrix[x][y]) > epsilon)
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only off-diagonal entries are checked, so the diagonal may hold any values.
	 */
	public boolean isDiagonal() {
		if (!isSquare())
			return false;
		for (int x = 0; x < getWidth(); x++) {
			for (int y = 0; y < getHeight(); y++) {
				if (x != y) {
					if (Math.abs(matrix[x][y]) > epsilon)
						return false;
				}
			}
		}
		return true;
	}

	public int getWidth() {
		return matrix.length;
	}

	public int getHeight() {
		// Reads column 0, so a matrix of width 0 throws here.
		return matrix[0].length;
	}

	public double getTrace() {
		if (getWidth() != getHeight()) {
			throw new IllegalArgumentException(
					"Trace is defined only for square matrices");
		}
		double sum = 0;
		for (int i = 0; i < getWidth(); i++) {
			sum += get(i, i);
		}
		return sum;
	}

	public Matrix multiply(double w) {
		return new Matrix(this, w);
	}

	public Matrix multiply(Matrix m) {
		return multiply(this, m);
	}

	/**
	 * Element-wise sum built in a copy of this; sizes must match exactly, else the message shows
	 * both sizes.
	 */
	public Matrix add(Matrix m) {
		if (m.getWidth() == getWidth() && m.getHeight() == getHeight()) {
			Matrix sum = new Matrix(this);
			for (int i = 0; i < getWidth(); i++) {
				for (int j = 0; j < getHeight(); j++) {
					sum.add(i, j, m.get(i, j));
				}
			}
			return sum;
		} else {
			throw new IllegalArgumentException("Not possible: "
					+ getWidth() + "*" + getHeight() + " + " + m.getWidth()
					+ "*" + m.getHeight());
		}
	}

	public Matrix subtract(Matrix m) {
		if (m.getWidth() == getWidth() && m.getHeight() == getHeight()) {
			Matrix sum = new Matrix(this);
			for (int i = 0; i < getWidth(); i++) {
				for (int j = 0; j < getHeight(); j++) {
					sum.add(i, j, -m.get(i, j));
				}
			}
			return sum;
		} else {
			throw new IllegalArgumentException(
					"Subtract: matrix sizes are not equal "
					+ getWidth() + "*" + getHeight() + " - " + m.getWidth()
					+ "*" + m.getHeight());
		}
	}

	/**
	 * multiply(mi, this) puts this on the left (see the static multiply), so the result is this
	 * times the inverse of m in row-by-column notation. If m has no inverse, this same object is
	 * returned, not a copy.
	 */
	public Matrix divide(Matrix m) {
		Matrix mi = m.inverse();
		return mi != null ? mi.multiply(this) : this;
	}

	/**
	 * The transpose is the first argument to the static multiply, so the result is this times its
	 * transpose in row-by-column notation, a square matrix whose side is this matrix's height.
	 */
	public Matrix square() {
		return transpose().multiply(this);
	}

	public Matrix transpose() {
		return transpose(this);
	}

	public Matrix inverse() {
		return inverse(this);
	}

	public boolean equals(Object obj) {
		if (obj instanceof Matrix) {
			return equals(this, (Matrix) obj, epsilon);
		}
		return false;
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Matrix matrix, double epsilon) {
		return equals(this, matrix, epsilon);
	}

	public String sizeStr() {
		return (getWidth() + "x" + getHeight());
	}

	public void print(String name, PrintStream out) {
		print(name, defaultFormat, out);
	}

	public void print(String name, int digits, PrintStream out) {
		print(name, Debug.getFormat(digits), out);
	}

	/**
	 * One text line per row, with entries tab-separated between bars.
	 */
	public void print(String name, DecimalFormat format, PrintStream out) {
		out.println(name + ":");
		for (int y = 0; y < getHeight(); y++) {
			out.print("|");
			for (int x = 0; x < getWidth(); x++) {
				out.print("\t" + format.format(matrix[x][y]));
			}
			out.println("\t|");
		}
	}

	/**
	 * Sizes 2 and 3 use closed forms; size 1 and sizes of 4 or more go to cofactor expansion.
	 */
	public double determinant() {
		if (!isSquare()) {
			throw new UnsupportedOperationException(
					"determinant is defined only for square matrices");
		}
		int n = getWidth();
		double det = 0;
		if (n == 2) {
			det = matrix[0][0] * matrix[1][1] - matrix[0][1] * matrix[1][0];
		} else if (n == 3) {
			// Rule of Sarrus with indices wrapping mod 3: for i = 0, a = m[0][0]·m[1][1]·m[2][2]
			// and b = m[0][0]·m[2][1]·m[1][2]; the a terms are the positive diagonals, the b terms
			// the negative ones.
			for (int i = 0; i < n; i++) {
				double a = matrix[i][0];
				double b = matrix[i][0];
				for (int j = 1; j < n; j++) {
					a *= matrix[(i + j) % n][j];
					b *= matrix[(i - j + n) % n][j];
				}
				det += (a - b);
			}
		} else {
			boolean[] columns = new boolean[n];
			Arrays.fill(columns, true);
			det = determinant(0, columns);
		}
		return det;
	}

	/**
	 * Laplace expansion along row mainRow over the columns still flagged true; the true count must
	 * equal the rows left from mainRow. Each level clears a flag, recurses to the next row and
	 * restores the flag, so columns is unchanged on return. Cost grows as n factorial.
	 */
	public double determinant(int mainRow, boolean[] columns) {
		// At the last row one column remains and its entry is the 1x1 minor; with none left the
		// result is 0.
		if (mainRow == getHeight() - 1) {
			// last dimension
			for (int i = 0; i < columns.length; i++) {
				if (columns[i]) {
					return get(i, mainRow);
				}
			}
			return 0.0;
		} else {
			double det = 0.0;
			// The sign alternates over available columns only, matching each column's position
			// within the minor.
			double sign = 1.0;
			for (int i = 0; i < getWidth(); i++) {
				if (columns[i]) {
					columns[i] = false;
					double d = determinant(mainRow + 1, columns);
					double m = matrix[i][mainRow];
					det += (sign * m) * d;
					columns[i] = true;
					sign = -sign;
				}
			}
			return det;
		}
	}

	/**
	 * c(x, y) sums a(x, i)·b(i, y), so with get(column, row) the result is b times a in
	 * row-by-column notation, and a's height must equal b's width. In main, a with rows 1 2, 3 4,
	 * 5 6 and b = diag(1, 2, 3) give rows 1 2, 6 8, 15 18.
	 */
	public static Matrix multiply(Matrix a, Matrix b) {
		int wa = a.getWidth();
		int ha = a.getHeight();
		int wb = b.getWidth();
		int hb = b.getHeight();
		if (ha != wb) {
			throw new IllegalArgumentException("Cannot multiply "
					+ a.sizeStr() + " * " + b.sizeStr());
		}
		int wc = wa;
		int hc = hb;
		Matrix c = new Matrix(wc, hc);
		for (int x = 0; x < wc; x++) {
			for (int y = 0; y < hc; y++) {
				double sum = 0.0;
				for (int i = 0; i < wb; i++) {
					double v = a.get(x, i) * b.get(i, y);
					sum += v;
				}
				c.set(x, y, sum);
			}
		}
		return c;
	}

	/**
	 * Ignores this; after checking sizes it compares a and b entry by entry within e.
	 */
	public boolean equals(Matrix a, Matrix b, double e) {
		if (a.getWidth() != b.getWidth()
				|| a.getHeight() != b.getHeight())
			return false;
		int w = a.getWidth();
		int h = a.getHeight();
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (Math.abs(a.get(x, y) - b.get(x, y)) > e)
					return false;
			}
		}
		return true;
	}

	public static Matrix transpose(Matrix a) {
		int w = a.getWidth();
		int h = a.getHeight();
		Matrix b = new Matrix(h, w);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				b.set(y, x, a.get(x, y));
			}
		}
		return b;
	}

	/**
	 * Returns null for a singular input; only the 1x1 zero case prints a message.
	 */
	public static Matrix inverse(Matrix matrix) {
		if (!matrix.isSquare()) {
			throw new IllegalArgumentException(
					"Only NxN matrices can be inverted");
		}
		if (matrix.getWidth() == 1) {
			if (matrix.get(0, 0) == 0) {
				System.err.println("Only element is 0, cannot inverse");
				return null;
			}
			Matrix m = new Matrix(1, 1);
			m.set(0, 0, 1 / matrix.get(0, 0));
			return m;
		} else {
			Matrix m = new Matrix(matrix);
			int n = m.getWidth();
			int[] index = new int[n];
			int[] next = new int[n];
			boolean[] used = new boolean[n];
			double epsilon = 1e-8;
			for (int i = 0; i < n; i++) {
				used[i] = false;
				next[i] = 0;
			}
			// For column a, the first unused row j whose entry exceeds 1e-8 becomes the pivot.
			// Each row serves once, and index[a] records the row column a was exchanged with. A
			// column with no such row means no pivot exists, so null is returned.
			for (int i = 0; i < n; i++) {
				int a = i;
				boolean changed = false;
				for (int j = next[a]; j < n && !changed; j++) {
					if (!used[j] && Math.abs(m.matrix[a][j]) > epsilon) {
						changeMatrixVariable(m.matrix, a, j);
						used[j] = true;
						index[a] = j;
						changed = true;
						next[a] = j + 1;
					}
				}
				if (!changed) {
					// Singular matrix
					return null;
				}
			}
			// After n exchanges m holds the inverse with rows and columns permuted by index; this
			// loop puts each entry back in place.
			Matrix inv = new Matrix(n, n);
			for (int a = 0; a < n; a++) {
				for (int c = 0; c < n; c++) {
					inv.set(index[c], a, m.get(c, index[a]));
				}
			}
			return inv;
		}
	}

	/**
	 * One exchange step at column x, row y, in place. The pivot p becomes 1/p, the rest of column
	 * x is divided by p, and the rest of row y is divided by -p. Every other entry loses (its
	 * row's column-x entry times its column's row-y entry)/p. Returns false, changing nothing,
	 * when p is exactly 0.
	 */
	public static boolean changeMatrixVariable(double[][] matrix, int x,
			int y) {
		double focus = matrix[x][y];
		if (focus == 0.0) {
			return false;
		}
		int width = matrix.length;
		int height = matrix[0].length;
		// This runs first because it reads row y and column x before the loops below rescale them.
		for (int i = 0; i < width; i++) {
			if (i != x) {
				for (int j = 0; j < height; j++) {
					if (j != y) {
						matrix[i][j] -= matrix[x][j] * matrix[i][y] / focus;
					}
				}
			}
		}
		for (int i = 0; i < width; i++) {
			if (i != x) {
				matrix[i][y] = -matrix[i][y] / focus;
			}
		}
		for (int j = 0; j < height; j++) {
			if (j != y) {
				matrix[x][j] = matrix[x][j] / focus;
			}
		}
		matrix[x][y] = 1 / focus;
		return true;
	}

	/**
	 * Same step written into changedMatrix, which must be at least as large; the source is only
	 * read, so the cases need no order.
	 */
	public static boolean changeMatrixVariable(double[][] matrix, int x,
			int y, double[][] changedMatrix) {
		double focus = matrix[x][y];
		if (focus == 0.0) {
			return false;
		}
		int width = matrix.length;
		int height = matrix[0].length;
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (i == x) {
					if (j == y) {
						changedMatrix[i][j] = 1 / focus;
					} else {
						changedMatrix[i][j] = matrix[i][j] / focus;
					}
				} else {
					if (j == y) {
						changedMatrix[i][j] = -matrix[i][j] / focus;
					} else {
						changedMatrix[i][j] = matrix[i][j]
								- matrix[x][j] * matrix[i][y] / focus;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Columns are variables and rows are samples. Entry (x, y) is the sum of products of
	 * deviations from the column means, divided by samples - 1. With one sample each sum is 0 and
	 * the factor infinite, so every entry is NaN.
	 */
	public static Matrix covariance(Matrix m) {
		int dims = m.getWidth();
		int samples = m.getHeight();
		double[] avg = new double[dims];
		for (int k = 0; k < samples; k++) {
			for (int i = 0; i < dims; i++) {
				avg[i] += m.get(i, k);
			}
		}
		for (int i = 0; i < dims; i++) {
			avg[i] /= (double) (samples);
		}

		Matrix cov = new Matrix(dims, dims);
		for (int x = 0; x < dims; x++) {
			for (int y = 0; y < dims; y++) {
				for (int i = 0; i < samples; i++) {
					double v = (m.get(x, i) - avg[x])
					* (m.get(y, i) - avg[y]);
					cov.add(x, y, v);
				}
				cov.multiply(x, y, 1.0 / (samples - 1));
			}
		}

		return cov;
	}

	/**
	 * Prints a 2x3 matrix, diag(1, 2, 3) and their product to standard error.
	 */
	public static final void main(String[] args) {
		Matrix a = new Matrix(2, 3, new double[] { 1, 2, 3, 4, 5, 6 });
		Matrix w = new Matrix(3, 3, new double[] {
			1, 0, 0,
			0, 2, 0,
			0, 0, 3
		});
		Matrix b = a.multiply(w);
		a.print("A", System.err);
		w.print("W", System.err);
		b.print("B", System.err);
	}
}
