/*
 * Describes a scanning unit that may carry scan device information, has a formatted device name
 * and reports whether it is known.
 */
package com.sellenia.sitesurvey.model.common.survey.scanning;

import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;

import java.util.Optional;

public interface GenericScanningUnit {
    Optional<ScanDeviceInformation> getScanDeviceInformation();

    String getFormattedDeviceName();

    boolean isKnown();
}
