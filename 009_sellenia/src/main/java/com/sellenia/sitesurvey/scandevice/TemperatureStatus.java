/*
 * Temperature states a scan device reports, including a separate error state.
 */
package com.sellenia.sitesurvey.scandevice;

public enum TemperatureStatus {
    NORMAL,
    LOW,
    VERY_LOW,
    HIGH,
    VERY_HIGH,
    ERROR
}
