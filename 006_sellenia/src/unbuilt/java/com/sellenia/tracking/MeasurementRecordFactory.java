/*
 * Returns a new MeasurementRecord on every getResult call.
 */
package com.sellenia.tracking;

/**
 * Supplies new measurement records.
 */

public class MeasurementRecordFactory
    implements ResultSupplier
{

    @Override
    public PooledNode getResult()
    {
        return new MeasurementRecord();
    }

}
