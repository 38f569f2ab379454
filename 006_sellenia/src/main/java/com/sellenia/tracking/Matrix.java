/*
 * Holds a dense matrix of doubles and computes its determinant, with element-wise approximate
 * equality. The constructor reads data row by row and stores the element at row j, column i in
 * values[i][j]. get, set, rowCount and columnCount all work on that transposed layout.
 * determinant() uses closed forms for sizes 2 and 3 and recursive cofactor expansion for other
 * sizes. A determinant equals that of its transpose, so the layout does not change the result.
 */
package com.sellenia.tracking;

import com.sellenia.debug.Debug;

import java.text.DecimalFormat;
import java.util.Arrays;

public class Matrix
{
    private static DecimalFormat FORMAT =
        Debug.getFormat(3);
    private double[][] values;

    public Matrix(int cols, int rows, double[] data)
    {
        // store by row
        
        if (data.length != cols*rows)
            throw new IllegalArgumentException("Width*Height!=values.length");
        
        // Example: cols 2, rows 3 and data {a,b,c,d,e,f} give values[0] = {a,c,e} and values[1] =
        // {b,d,f}, so rowCount() is 2 and columnCount() is 3.
        values = new double[cols][rows];
        
        int n=0;
        for(int j=0;j<rows;j++)
        {
        	for(int i=0;i<cols;i++)
        	{
        		values[i][j] = data[n++];
        	}
        }
    }

    public double get(int i, int j)
    {
        return values[i][j];
    }

    public void set(int i, int j, double d)
    {
        values[i][j] = d;
    }

    public boolean isSquare()
    {
        return rowCount() == columnCount();
    }

    public int rowCount()
    {
        return values.length;
    }
    
    public int columnCount()
    {
        // Reads the first inner array, so it throws ArrayIndexOutOfBoundsException when the first
        // dimension is zero.
        return values[0].length;
    }

    @Override
	public boolean equals(Object obj) 
    {
        if (obj instanceof Matrix)
            return approxEquals(this, (Matrix) obj, 0.0000001);
        return false;
    }

    @Override
	public int hashCode() 
    {
        return super.hashCode();
    }
    

    /**
     * Computes the determinant of a square matrix.
     */
    public double determinant() 
    {
        if (!isSquare())
            throw new UnsupportedOperationException(
                    "determinant is defined only for square matrices");
        
        int N = rowCount();

        double retVal = 0;

        if (N == 2)
            retVal = values[0][0] * values[1][1] - values[0][1] * values[1][0];
        else if (N == 3)
        {
            // Rule of Sarrus. For each k, pos multiplies the wrapped diagonal starting at row k
            // and neg the wrapped anti-diagonal. For example, k = 1 gives pos =
            // v[1][0]*v[2][1]*v[0][2] and neg = v[1][0]*v[0][1]*v[2][2].
            for (int k = 0; k < N; k++)
            {
                // Move along the diagonal:
                double pos = values[k][0];
                double neg = values[k][0];

                for (int i = 1; i < N; i++)
                {
                    pos *= values[(k + i) % N][i];
                    neg *= values[(k - i + N) % N][i];
                }
                retVal += pos - neg;
            }
        }
        else
        {
            // used[r] true means row r is still available. A 1x1 matrix goes straight to the base
            // case and returns its only element.
            boolean[] used = new boolean[N];
            Arrays.fill(used, true);
            retVal = cofactorExpansion(0, used);
        }
        return retVal;
    }

    /**
     * Performs co-factor expansion along the given axis.
     */
    public double cofactorExpansion(int skipCol, boolean[] used)
    {
        // When reached through determinant(), exactly one row is still available on the last
        // column, and its element is the 1x1 minor.
        if (skipCol == columnCount()-1)
        {
            for (int i = 0; i < used.length; i++)
                if (used[i])
                    return get(i, skipCol);
            // Empty
            return 0;
        }
        
        double value = 0;
        // The sign flips only across rows still available, which gives each cofactor its sign
        // within the reduced minor.
        double alternatingSign = 1;
        for (int j = 0; j < rowCount(); j++)
        {
            if (used[j])
            {
                // Mark as used
                used[j] = false;

                // Iterate one further:
                double cofactor = cofactorExpansion(skipCol + 1, used);
               
                value += alternatingSign * values[j][skipCol] *
                         cofactor;
                
                // Restore as unused
                used[j] = true;

                // Alternate sign:
                alternatingSign = -alternatingSign;
            }
        }
        return value;
    }
    
    public boolean approxEquals(Matrix a, Matrix b, double e)
    {
        if (a.rowCount() != b.rowCount() ||
            a.columnCount() != b.columnCount())
            return false;

        int rows = a.rowCount();
        int cols = a.columnCount();
        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                if (Math.abs(a.get(i, j) - b.get(i, j)) > e)
                    return false;
            }
        }
        return true;
    }
}
