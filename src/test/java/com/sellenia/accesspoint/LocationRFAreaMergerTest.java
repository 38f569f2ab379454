/*
 * Merges a single area, given two angle samples, through LocationRFAreaMerger. It checks that the
 * result is valid and that its maximum distance is 20.0, the larger of the two samples' second
 * arguments.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFAreaImpl;

import org.junit.Test;

public class LocationRFAreaMergerTest {

    @Test
    public void theFirstMergedAreaKeepsItsMaximumDistanceAndIsValid() {
        LocationRFAreaImpl first = new LocationRFAreaImpl(3, 1.0);
        first.addAngleData(0, 12.0, 4.0, 1.0);
        first.addAngleData(90, 20.0, 5.0, 2.0);

        LocationRFArea merged = new LocationRFAreaMerger().mergeArea(first).getArea();

        assertTrue(merged.isValid());
        assertEquals(20.0, merged.getMaximumDistance(), 0.0);
    }
}
