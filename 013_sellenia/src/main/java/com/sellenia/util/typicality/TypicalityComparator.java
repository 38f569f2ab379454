package com.sellenia.util.typicality;

/**
 * Used to determine how atypical a measurement is.
 */
public interface TypicalityComparator<T extends TypicalityData> {

    /**
     * How many atypical measurements for a specific location are needed before notifying
     * listeners.
     * @param minAppearances
     */
    public void setMinAppearances(int minAppearances);

    /**
     * Returns the minAppearance factor: How many atypical measurements for a specific location are needed before notifying listeners.
     * @return
     */
    public int getMinAppearance();

    /**
     * Atypicality factor <code>delta > minDelta</code>: how many standard deviations is the value away from the mean?
     * @param minDelta
     */
    public void setMinDelta(double minDelta);

    /**
     * The number of standard deviations a value must exceed to count as atypical.
     */
    public double getMinDelta();


    /**
     * Records the observation for the device/location pair and notifies the listeners when it is
     * judged atypical often enough.
     */
    public void process( long deviceID, int locationID, T data );

    public void registerListener(TypicalityResultListener trl);

    public void unRegisterListener(TypicalityResultListener trl);

}
