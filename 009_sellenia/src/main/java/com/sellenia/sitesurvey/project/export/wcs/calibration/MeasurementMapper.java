package com.sellenia.sitesurvey.project.export.wcs.calibration;

/**
 * Produces radio measurements by pushing them into the given sink.
 */
public interface MeasurementMapper {

    public void map(RadioMeasurementSink sink);
}
