/*
 * Adapts any Iterable of data points to DataPointSource, so a list that is already collected can
 * be passed wherever a source is expected.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.functors.Closure;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPoint;
import com.sellenia.sitesurvey.project.export.wcs.calibration.DataPointSource;

public class IterableDataPointSource implements DataPointSource {

    private final Iterable<DataPoint> dataPoints;

    public IterableDataPointSource(Iterable<DataPoint> dataPointSource){
        this.dataPoints = dataPointSource;
    }

    /**
     * Hands each element to the closure in the iterable's order; each call starts a new iteration
     * of the wrapped iterable.
     */
    @Override
    public void forEeach(Closure<DataPoint> closure) {
        for(DataPoint dataPoint : dataPoints){
            closure.execute(dataPoint);
        }
    }

}
