/*
 * Battery states a scan device reports, from charging through warning levels.
 */
package com.sellenia.sitesurvey.scandevice;

public enum BatteryStatus {
    DRAINING,
    PLUGGED_IN,
    CHARGING,
    CHARGING_SLOWLY,
    CHARGING_OVERHEAT,
    LOW_WARNING,
    VERY_LOW_WARNING
}
