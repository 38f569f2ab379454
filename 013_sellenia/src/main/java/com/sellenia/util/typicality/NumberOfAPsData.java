/*
 * Holds one access-point count and exposes it as a one-element double array for the TypicalityData
 * exchange.
 */
package com.sellenia.util.typicality;

public class NumberOfAPsData implements TypicalityData
{

    int numberOfAPs;

    @Override
    public double[] getData()
    {
        return new double[]{numberOfAPs};
    }

    @Override
    public void putData(double[] data)
    {
        // The cast truncates toward zero, so 3.9 becomes 3.
        numberOfAPs = (int)data[0];
    }

    public int getNumberOfAPs()
    {
        return numberOfAPs;
    }

    public void setNumberOfAPs(int numberOfAPs)
    {
        this.numberOfAPs = numberOfAPs;
    }

}
