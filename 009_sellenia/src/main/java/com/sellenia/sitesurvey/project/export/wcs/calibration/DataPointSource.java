package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.commons.functors.Closure;

import java.util.ArrayList;
import java.util.List;

/**
 * Yields data points one at a time to a closure.
 */
public interface DataPointSource {

    public void forEeach(Closure<DataPoint> closure);

    /**
     * All data points, in the order they are yielded.
     */
    default List<DataPoint> extract() {
        List<DataPoint> result = new ArrayList<>();
        forEeach(result::add);
        return result;
    }

}
