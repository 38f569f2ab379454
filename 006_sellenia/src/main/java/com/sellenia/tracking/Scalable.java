/*
 * Lets an object's scale factor be set and read back.
 */
package com.sellenia.tracking;

public interface Scalable {
    void setScale(double value);

    double getScale();
}
