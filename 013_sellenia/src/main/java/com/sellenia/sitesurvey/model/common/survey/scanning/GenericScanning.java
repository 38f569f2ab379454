package com.sellenia.sitesurvey.model.common.survey.scanning;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;

/**
 * One scan round of a scanning unit (Wi-Fi or BLE) and the measurements it gave.
 */
public interface GenericScanning {

    TimeInterval getTimeInterval();

    GenericScanningUnit getScanningUnit();

    boolean startsBefore(TimePoint timePoint);

    boolean endsBefore(TimePoint timePoint);

    TimePoint timePointInMiddle();
}
