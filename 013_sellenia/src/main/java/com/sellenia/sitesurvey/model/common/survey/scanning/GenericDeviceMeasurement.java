package com.sellenia.sitesurvey.model.common.survey.scanning;

import com.domainlanguage.time.TimePoint;

/**
 * What a device (Wi-Fi access point or BLE device) announced about itself, identified by its address. A frozen
 * measurement belongs to one point in time and is kept apart from other measurements of the same device.
 */
public interface GenericDeviceMeasurement<ADDRESS_TYPE> {

    ADDRESS_TYPE getMac();

    /** Null when not frozen. */
    TimePoint getFreezeTime();

    boolean isFrozen();

    GenericDeviceMeasurement<ADDRESS_TYPE> freeze(TimePoint freezeTime);

    GenericDeviceMeasurement<ADDRESS_TYPE> unFreeze();
}
