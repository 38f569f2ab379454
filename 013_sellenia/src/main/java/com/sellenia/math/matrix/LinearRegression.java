/*
 * Computes least-squares coefficient matrices by the normal equations on the Matrix type, in plain
 * and per-sample weighted forms. Each method inverts a product built from its inputs and returns
 * null when Matrix.inverse yields null, so callers must check for it.
 */
package com.sellenia.math.matrix;

public class LinearRegression {

    public static Matrix getConversionMatrix1(Matrix x, Matrix y) {

        Matrix xt = Matrix.transpose(x);
        Matrix xt_x = Matrix.multiply(x, xt);
        Matrix x_xt_i = Matrix.inverse(xt_x);
        if (x_xt_i == null) {
            return null;
        }
        Matrix xt_y = Matrix.multiply(y, xt);
        Matrix x_xt_i_xt_y = Matrix.multiply(xt_y, x_xt_i);
        return x_xt_i_xt_y;
    }

    public static Matrix getConversionMatrix(Matrix x, Matrix y) {

        // Inputs are transposed on entry and the result on exit, so (XᵀX)⁻¹Xᵀy is computed in the
        // other orientation and returned in the caller's.
        x = x.transpose();
        y = y.transpose();

        Matrix xt = Matrix.transpose(x);
        Matrix xt_x = Matrix.multiply(xt, x);
        Matrix xt_x_i = Matrix.inverse(xt_x);
        if (xt_x_i == null) {
            System.err.println("Cannot inverse");
            xt_x.print("(xT*x)", System.err);
            return null;
        }
        Matrix xt_x_i_xt = Matrix.multiply(xt_x_i, xt);
        Matrix xt_x_i_xt_y = Matrix.multiply(xt_x_i_xt, y);
        return xt_x_i_xt_y.transpose();
    }

    /**
     * Weighted fit (XᵀWX)⁻¹XᵀWy with W diagonal; weights needs at least as many entries as xt's
     * height, one per sample.
     */
    public static Matrix getConversionMatrix(Matrix xt, Matrix yt, double [] weights) {

        Matrix x = xt.transpose();
        Matrix y = yt.transpose();

        // Weighting
        Matrix xtw = new Matrix(xt);

        // Scaling entry (i,j) by weights[j] forms XᵀW without building W.
        for (int i = 0; i < xtw.getWidth(); i++) {
            for (int j = 0; j < xtw.getHeight(); j++) {
                xtw.multiply(i, j, weights[j]);
            }
        }

        Matrix xt_w_x = Matrix.multiply(xtw, x);
        Matrix xt_w_x_i = Matrix.inverse(xt_w_x);
        if (xt_w_x_i == null) {
            return null;
        }
        Matrix xt_w_x_i_xt = Matrix.multiply(xt_w_x_i, xt);

        // Weighting
        Matrix xt_w_x_i_xt_w = new Matrix(xt_w_x_i_xt);
        // The same scaling is applied to the product, whose shape matches xt, so xtw's bounds fit
        // it.
        for (int i = 0; i < xtw.getWidth(); i++) {
            for (int j = 0; j < xtw.getHeight(); j++) {
                xt_w_x_i_xt_w.multiply(i, j, weights[j]);
            }
        }

        Matrix xt_w_x_i_xt_w_y = Matrix.multiply(xt_w_x_i_xt_w, y);

        return xt_w_x_i_xt_w_y.transpose();
    }

}
