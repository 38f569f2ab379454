/*
 * Lets a measurement be written to and restored from a plain double array.
 */
package com.sellenia.util.typicality;

public interface TypicalityData
{

    public double[] getData();
    public void putData(double[] data);

}
