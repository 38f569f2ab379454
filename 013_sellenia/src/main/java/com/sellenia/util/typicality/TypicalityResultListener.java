package com.sellenia.util.typicality;

/**
 * Interface to get notified whenever a value involved in a reading is atypical in the location/tag context.
 */
public interface TypicalityResultListener
{
    /**
     *
     * @param deviceID - The tagID / MAC whose reading was atypical
     * @param locationID - The location that observation is corresponding to
     * @param delta - A number describing how atypical is the given value. Usually
     * the number of standard deviations from the mean is reported here.
     */
    public void handleResult(long deviceID, int locationID, double delta);


}
