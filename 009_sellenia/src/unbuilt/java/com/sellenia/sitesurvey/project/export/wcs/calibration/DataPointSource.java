package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.functors.Closure;

/**
 * Yields data points one at a time to a closure.
 */
public interface DataPointSource {

    public void forEeach(Closure<DataPoint> closure);

}
