package com.sellenia.sitesurvey.model.spectrum;

import com.sellenia.modelservice.spectrum.SpectrumPowerMeasurements;

/**
 * Power values kept in the project's spectrum data and read from it each time they are asked for, or only the first
 * time when they are to be kept in memory.
 */
public class DataSourceSpectrumPowerMeasurements implements SpectrumPowerMeasurements {

    private final SpectrumDataSource dataSource;
    private final SpectrumDataIdentifier identifier;
    private final boolean keepInMemory;
    private byte[] measurements;

    public DataSourceSpectrumPowerMeasurements(SpectrumDataSource dataSource, SpectrumDataIdentifier identifier,
            boolean keepInMemory) {
        this.dataSource = dataSource;
        this.identifier = identifier;
        this.keepInMemory = keepInMemory;
    }

    @Override
    public byte[] getMeasurementsCompacted() {
        if (measurements != null) {
            return measurements;
        }
        byte[] read = dataSource.getSpectrumMeasurementData(identifier);
        if (keepInMemory) {
            measurements = read;
        }
        return read;
    }

    @Override
    public int getMeasurementCount() {
        return identifier.getLength();
    }
}
