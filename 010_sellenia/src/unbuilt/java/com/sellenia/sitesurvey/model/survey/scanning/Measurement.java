/*
 * Declares what one measurement offers: its access-point and station parts, a timestamp, and
 * comparisons by time, channel, source and signal strength.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

public interface Measurement {

    public abstract AccessPointMeasurement getAccessPointMeasurement();

    public abstract StationMeasurement getStationMeasurement();

    public abstract TimePoint getTimestamp();

    public abstract boolean isAfter(Measurement measurement);

    public abstract boolean isMeasuredOnAccessPointChannel();

    public abstract boolean isFromSameSourceAs(
        AccessPointMeasurement apMeasurement);

    public abstract boolean isStrongerThan(Measurement other);

}
