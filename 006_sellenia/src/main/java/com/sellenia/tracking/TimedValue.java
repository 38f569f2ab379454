/*
 * Holds a mutable pair of a time and a double value; set and copyFrom each overwrite both fields
 * together.
 */
package com.sellenia.tracking;

public class TimedValue {

    long time;
    double value;


    public void copyFrom(TimedValue tv) {
        time = tv.time;
        value = tv.value;
    }

    public void set(long time, double value) {
        this.time = time;
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public double getValue() {
        return value;
    }


}
