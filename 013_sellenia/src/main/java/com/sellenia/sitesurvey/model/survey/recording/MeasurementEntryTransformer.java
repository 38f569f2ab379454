package com.sellenia.sitesurvey.model.survey.recording;

import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.NullMimoData;
import com.sellenia.wifi.ScanningUnit;

import java.util.function.Function;

/**
 * Turns the legacy entries of one scanning unit's track into measurements of the recording (the
 * legacy format holds no MIMO data or information elements).
 */
class MeasurementEntryTransformer implements Function<MeasurementEntry, Measurement> {

    private final BinaryFileRecording recording;
    private final ScanningUnit scanningUnit;

    MeasurementEntryTransformer(BinaryFileRecording recording, ScanningUnit scanningUnit) {
        this.recording = recording;
        this.scanningUnit = scanningUnit;
    }

    @Override
    public Measurement apply(MeasurementEntry entry) {
        return recording.measurementFrom(scanningUnit, entry, NullMimoData.getInstance(), new byte[0]);
    }
}
