package com.sellenia.sitesurvey.interference;

import com.sellenia.commons.log.Log;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.BlockRealMatrix;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;

/**
 * Numeric helpers for signature matching: power unit conversion, fit statistics and a non-negative
 * least squares solver.
 */
public class InterferenceUtilities {

    private static final Log LOG = Log.get(InterferenceUtilities.class);

    /**
     * Runs the Alternating Direction Method of Multipliers algorithm
     *
     * @param A the input matrix
     * @param B the target matrix
     * @param solverA the solver, probably containing A^T*A
     * @param rho determines the step size
     * @param tol the tolerance for convergence
     * @return the solution vector
     */

    public static RealVector admm(RealMatrix A, RealMatrix B, DecompositionSolver solverA, double rho, double tol) {
        final int numCols = A.getColumnDimension();

        // Only for one sample right now
        final int numSamples = B.getColumnDimension();

        // A^T*B

        RealMatrix ATB = A.transpose().multiply(B);

        // x
        final RealVector rx = new ArrayRealVector(numCols);
        // x and u start at zero. x has one column, so B must have exactly one column for x - u to
        // be defined.
        RealMatrix x = new BlockRealMatrix(numCols,1);
        x.setColumnVector(0,rx);

        // u
        RealMatrix u = new BlockRealMatrix(numCols,numSamples);

        // z
        RealMatrix z = solverA.solve(ATB.add(x.subtract(u).scalarMultiply(rho)));

        while(z.subtract(x).getFrobeniusNorm() > tol) {

            for(int i = 0; i < x.getRowDimension(); i++){
                for(int j = 0; j < x.getColumnDimension(); j++){
                    // Hacky non-negative least squares fit
                    x.setEntry(i,j, Math.max(0,z.getEntry(i,j) + u.getEntry(i,j)));
                }
            }

            u = u.add(z).subtract(x);

            z = solverA.solve(ATB.add(x.subtract(u).scalarMultiply(rho)));
        }

        // Returns the non-negative x, not z.
        return new ArrayRealVector(x.getColumn(0));
    }

    /**
     * Calculates the square of the coefficient of multiple correlation
     *
     * @param x contains the number of the first array
     * @param y contains the number of the second array
     * @return the square of the coefficient of multiple correlation
     */

    public static double squaredCoefficientOfMultipleCorrelation(double[] x, double[] y){

        // -1 flags mismatched lengths. Callers cannot rely on the sign alone, since a poor fit can
        // also give a negative value.
        if(x.length != y.length) {
            LOG.error("Tried to calculate correlation for incompatible array lengths: %d vs %d",x.length,y.length);
            return -1;
        }

        double rss = rss(x,y);

        double mean = InterferenceUtilities.sum(y)/y.length;
        double sd = 0.0;
        for(int i = 0; i < y.length; i++){
            sd += (mean - y[i])*(mean - y[i]);
        }

        // A constant y returns 0 instead of dividing by zero. Example: y = {1,2,3} and x = {1,2,4}
        // give rss 1 and sd 2, so the result is 0.5.
        if(sd == 0) return 0;
        return 1 - rss/sd;
    }

    /**
     * Calculates the residual sum of squares
     *
     * @param x contains the number of the first array
     * @param y contains the number of the second array
     * @return the residual sum of squares
     */

    public static double rss(double[] x, double[] y){
        // -1 flags a length mismatch.
        if(x.length != y.length) return -1;

        double cost = 0.0;

        for(int i = 0; i < x.length; i++){
            cost += (x[i] - y[i])*(x[i] - y[i]);
        }

        return cost;
    }

    /**
     * Returns the number converted from dBm to mW (i.e. $mW = 10^{dBm/10}$)
     * @param n the number in dBm
     * @return the number in mW
     */

    public static double dbm2mw(double n){
        // Example: 20 dBm gives 100 mW, and -30 dBm gives 0.001 mW.
        return Math.pow(10,(n/10.0));
    }

    /**
     * Returns the number converted from mW to dBm (i.e. $dBm = 10*log_{10}(mW)$)
     * @param n the number in mW
     * @return the number in dBm
     */

    public static double mw2dbm(double n){
        // Zero maps to -120 dBm rather than -infinity. Negative input still gives NaN.
        return n == 0 ? -120 : Math.log10(n)*10;
    }

    /**
     * Returns an array representing signature converted from dBm to mW (i.e. $mW = 10^{dBm/10}$)
     * @param signaturePower the signature in dBm
     * @return the signature in mW
     */

    public static double[] dbm2mw(float[] signaturePower){
        double[] returnArray = new double[signaturePower.length];
        for(int i = 0; i < signaturePower.length; i++){
            returnArray[i] = dbm2mw(signaturePower[i]);
        }
        return returnArray;
    }

    /**
     * Returns the sum of an array
     *
     * @param x the array
     * @return the sum of the array
     */

    public static double sum(double[] x){
        double s = 0.0;

        for(double v : x){
            s += v;
        }

        return s;
    }

    /**
     * Returns the mean of an array
     *
     * @param x the array
     * @return the mean of the array
     */

    public static double mean(double[] x){
        // An empty array gives NaN (0/0).
        return sum(x)/x.length;
    }

    /**
     * Returns the standard deviation of an array
     *
     * @param x the array
     * @return the standard deviation of the array
     */

    public static double std(double[] x){
        double mu = mean(x);
        double sd = 0.0;

        for(int i = 0; i < x.length; i++){
            sd = sd + (x[i] - mu)*(x[i] - mu);
        }

        // Sample standard deviation with an n-1 divisor, so a single element gives NaN. Example:
        // {2,4} gives sqrt(2) ≈ 1.414.
        return Math.sqrt(sd/(x.length-1));
    }

    /**
     * Returns the covariance between two equal length arrays
     *
     * @param x the first array
     * @param y the second array
     * @return the covariance
     */

    public static double cov(double[] x, double[] y){

        double muX = InterferenceUtilities.mean(x);
        double muY = InterferenceUtilities.mean(y);

        double s = 0.0;

        for(int i = 0; i < x.length; i++){
            s += (x[i] - muX)*(y[i]-muY);
        }

        // Sample covariance with an n-1 divisor. Lengths are not checked: extra y values are
        // ignored, and a shorter y throws.
        return s/(x.length-1);
    }

    /**
     * Returns the correlation between two equal length arrays
     *
     * @param x the first array
     * @param y the second array
     * @return the correlation
     */

    public static double cor(double[] x, double[] y){

        // Pearson correlation; the n-1 factors cancel out. Constant input gives NaN or infinity.
        return InterferenceUtilities.cov(x,y)/(InterferenceUtilities.std(x)*InterferenceUtilities.std(y));
    }

}
