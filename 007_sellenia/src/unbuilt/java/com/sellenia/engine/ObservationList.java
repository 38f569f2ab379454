package com.sellenia.engine;

/**
 * Index-based access; valid indexes run from 0 to size() minus one.
 */
public interface ObservationList {
    int size();
    Measurement[] getSamples(int index);
    int getChannel(int index);
    long getTimestamp(int index);
    Location getMeasurement(int index);
    double getRssi(int index);
    boolean isValid(int index);
}
