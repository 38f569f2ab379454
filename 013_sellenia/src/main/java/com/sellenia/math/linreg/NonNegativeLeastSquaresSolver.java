package com.sellenia.math.linreg;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.CholeskyDecomposition;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Non-negative least squares solver based on an iterative
 * (ADMM-style) scheme.
 */
public class NonNegativeLeastSquaresSolver {


    /** Cholesky decomposition for <code>A<sup>T</sup>A + p I</code> matrix. */
    private DecompositionSolver L;

    /** Parameter p.  */
    private double p;

    /** Epsilon for stopping criterion. */
    private double epsilon;

    /** The matrix "A". */
    private RealMatrix A;

    /** The default maximum number of iterations. */
    private static final int MAXIMUM_ITERATIONS = 1_000;

    private int maxIterations = MAXIMUM_ITERATIONS;

    /**
     * Create a solver object for the least squares problem with <code>A x
     * = b</code> under the constraint <code>x >= 0</code>.
     * This version sets the maximum number of iterations.
     */
    public NonNegativeLeastSquaresSolver(RealMatrix X, int iterations) {
        // With iterations <= 0 the loop never runs and solve() returns the all-zero starting
        // vector.
        maxIterations = iterations;
        setX(X);
    }


    /**
     * Create a solver object for the least squares problem with <code>A x
     * = b</code> under the constraint <code>x >= 0</code>.
     * Use the default max number of iterations.
     */
    public NonNegativeLeastSquaresSolver(RealMatrix X) {
        this(X, MAXIMUM_ITERATIONS);
    }

    public void setX(RealMatrix X) {
        A = X;
        recalculateParameters();
    }

    private void recalculateParameters() {
        p = Math.max(0.1, Math.pow(A.getFrobeniusNorm(), 2) / A.getColumnDimension());
        final int k = A.getColumnDimension();

        // Prepare matrix for Cholesky decomposition:
        // A<sup>T</sup>A + p I
        RealMatrix AtAp = A.transpose().multiply(A);
        AtAp = AtAp.add(MatrixUtils.createRealIdentityMatrix(k).scalarMultiply(p));

        // Compute Cholesky decomposition
        //
        // TODO: exceptions are thrown if not positive definite.
        // Cholesky cannot be used when system is under-determined.
        // Need to either take that into account or switch to some other
        // method. We may also need to include some adaptation of the
        // "p"-value in the algorithm if things do not converge.
        L = new CholeskyDecomposition(AtAp).getSolver();

        // Tolerance grows with sqrt(k): k = 4 gives 2e-15.
        epsilon = Math.sqrt(k) * 1e-15;
    }

    public RealVector solve(RealVector Y) {
        // Y becomes a single column, so n is 1 and U and Z are k x 1.
        RealMatrix B = MatrixUtils.createColumnRealMatrix(Y.toArray());

        final int k = A.getColumnDimension();
        final int n = B.getColumnDimension();

        RealMatrix AtB = A.transpose().multiply(B);

        // Will store the intermediate solution.
        RealVector Zv = new ArrayRealVector(k);
        RealMatrix Z = new BlockRealMatrix(k, 1);
        Z.setColumnVector(0, Zv);

        RealMatrix U = new BlockRealMatrix(k, n);
        // X-step: solves (A^T*A + p*I) X = A^T*B + p*(Z - U) using the precomputed Cholesky
        // factor.
        RealMatrix X = L.solve((Z.subtract(U).scalarMultiply(p).add(AtB)));

        int iteration = 0;

        // Stops when X and Z agree or the iteration cap is hit; the caller cannot tell which.
        while (X.subtract(Z).getFrobeniusNorm() > epsilon &&
               iteration < maxIterations) {

            // FIXME: should bulk convert into actual RealMatrix if possible
            // instead of using getEntry/setEntry
            for (int i = 0; i < Z.getRowDimension(); i++) {
                for (int j = 0; j < Z.getColumnDimension(); j++) {
                    // Z-step: projects X + U onto the non-negative orthant.
                    Z.setEntry(i, j, Math.max(0.0, X.getEntry(i, j) + U.getEntry(i, j)));
                }
            }
            // U accumulates the running gap between X and its projection Z.
            U = U.add(X).subtract(Z);
            X = L.solve((Z.subtract(U).scalarMultiply(p).add(AtB)));
            ++iteration;
        }

        // Z is returned, not X, so every component of the result is >= 0.
        return new ArrayRealVector(Z.getColumn(0));
    }
}
