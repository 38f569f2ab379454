/*
 * Base state for a scanning track: its scanning unit, scanning time intervals, testing and
 * calibration flags, an event context and a binary file ID. Changing either flag notifies the
 * current event context through partUpdated. Setting the context or the binary file ID does not
 * notify it.
 */
package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullEventContext;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultGenericTrack<SCANNING_UNIT_TYPE extends GenericScanningUnit>
                                         implements GenericTrack {

    /**
     * Starts as an empty list unless the second constructor supplies one, which is then stored and
     * returned as the same list object.
     */
    private List<TimeInterval> scanningTimeIntervals = new ArrayList<>();
    private final SCANNING_UNIT_TYPE scanningUnit;
    private boolean testingData = false;
    private boolean calibrationData = false;
    /**
     * The null-object default lets the flag setters run before setEventContext is called.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;
    /**
     * Each track gets a fresh ID unless setBinaryFileId replaces it.
     */
    private ID binaryFileId = new ID();

    public DefaultGenericTrack(SCANNING_UNIT_TYPE scanningUnit, boolean isTestingData, boolean isCalibrationData) {
        this.scanningUnit = scanningUnit;
        this.testingData = isTestingData;
        this.calibrationData = isCalibrationData;
    }

    public DefaultGenericTrack(List<TimeInterval> scanningTimeIntervals, SCANNING_UNIT_TYPE scanningUnit, boolean isTestingData, boolean isCalibrationData) {
        this.scanningTimeIntervals = scanningTimeIntervals;
        this.scanningUnit = scanningUnit;
        this.testingData = isTestingData;
        this.calibrationData = isCalibrationData;
    }

    @Override
    public SCANNING_UNIT_TYPE getScanningUnit() {
        return scanningUnit;
    }

    /**
     * A null scanning unit counts as unknown rather than causing an error.
     */
    public boolean hasKnownScanningUnit() {
        return (scanningUnit != null && scanningUnit.isKnown());
    }

    @Override
    public boolean isTestingData() {
        return testingData;
    }

    @Override
    public boolean isCalibrationData() {
        return calibrationData;
    }

    @Override
    public void setTestingData(boolean testingData) {
        this.testingData = testingData;
        eventContext.partUpdated();
    }

    @Override
    public void setCalibrationData(boolean calibrationData) {
        this.calibrationData = calibrationData;
        eventContext.partUpdated();
    }

    /**
     * Returns the stored list itself, so changes by callers are seen by the track.
     */
    @Override
    public List<TimeInterval> getScanningTimeIntervals() {
        return scanningTimeIntervals;
    }

    /**
     * The context is swapped without notifying either the old or the new one.
     */
    @Override
    public void setEventContext(EventContext eventContext) {
        this.eventContext = eventContext;
    }

    @Override
    public void setBinaryFileId(ID binaryFileId) {
        this.binaryFileId = binaryFileId;
    }

    @Override
    public ID getBinaryFileId() {
        return binaryFileId;
    }

}
