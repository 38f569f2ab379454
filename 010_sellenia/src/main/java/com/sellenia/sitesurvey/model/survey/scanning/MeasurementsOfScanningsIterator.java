package com.sellenia.sitesurvey.model.survey.scanning;

import com.sellenia.commons.iterator.CollatingIterator;

import java.util.Iterator;

/**
 * A sequence of Scannings can be represented as a sequence of Measurements.
 */
public class MeasurementsOfScanningsIterator extends CollatingIterator<Measurement, Scanning> {

    public MeasurementsOfScanningsIterator(Iterator<Scanning> scannings) {
        super(scannings);
    }
    
    @Override
    protected Iterator<Measurement> iteratorFrom(Scanning scanning) {
        return scanning.measurements();
    }

}
