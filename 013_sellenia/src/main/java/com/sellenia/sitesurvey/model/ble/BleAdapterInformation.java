package com.sellenia.sitesurvey.model.ble;

import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;

/**
 * Represents the adapter is in scanning use. This interface
 * does not contain any technology specific parameters such as
 * selected channel or measurement interval.
 */
public interface BleAdapterInformation extends GenericScanningUnit {
    /**
     * The unknown implementation returns empty strings for all four properties, never null.
     */
    String getModelName();

    String getVendorName();

    String getFirmware();

    String getSerial();
}
