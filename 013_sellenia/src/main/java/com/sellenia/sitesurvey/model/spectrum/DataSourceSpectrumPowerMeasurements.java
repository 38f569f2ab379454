/*
 * Supplies one spectrum part's compact power bytes by asking the data source with the stored
 * identifier. When keepInMemory is set, the first result is cached in kept for later calls;
 * otherwise every call reads again. getMeasurementCount answers from the identifier's length, so
 * it never triggers a read.
 */
package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;

/**
 * Power measurements read from the project when asked for; with keepInMemory the bytes are kept
 * after the first read.
 */
public class DataSourceSpectrumPowerMeasurements implements SpectrumPowerMeasurements {

    private final SpectrumDataSource dataSource;
    private final SpectrumDataIdentifier identifier;
    private final boolean keepInMemory;
    private byte[] kept;

    public DataSourceSpectrumPowerMeasurements(SpectrumDataSource dataSource, SpectrumDataIdentifier identifier,
                                               boolean keepInMemory) {
        this.dataSource = dataSource;
        this.identifier = identifier;
        this.keepInMemory = keepInMemory;
    }

    @Override
    public int getMeasurementCount() {
        return identifier.getLength();
    }

    @Override
    public byte[] getMeasurementsCompacted() {
        // kept is only ever assigned when keepInMemory is true, so with caching off this shortcut
        // is never taken.
        if (kept != null) {
            return kept;
        }
        byte[] data = dataSource.getSpectrumMeasurementData(identifier);
        if (keepInMemory) {
            kept = data;
        }
        return data;
    }
}
