package com.sellenia.sitesurvey.model.survey.recording;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.survey.model.entity.EventContext;
import com.sellenia.survey.model.entity.ID;

import java.util.List;

/**
 * The part of a survey recording that one scanning unit made: when it scanned, and where its binary measurement
 * data is stored.
 */
public interface GenericTrack {

    GenericScanningUnit getScanningUnit();

    boolean isTestingData();

    boolean isCalibrationData();

    void setTestingData(boolean testingData);

    void setCalibrationData(boolean calibrationData);

    List<TimeInterval> getScanningTimeIntervals();

    void setEventContext(EventContext eventContext);

    void setBinaryFileId(ID binaryFileId);

    ID getBinaryFileId();
}
