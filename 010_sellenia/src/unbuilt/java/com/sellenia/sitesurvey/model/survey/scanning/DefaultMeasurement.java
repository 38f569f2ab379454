/*
 * Pairs one access-point measurement with one station measurement and answers the Measurement
 * questions on timing, channel, source and strength by delegating to those two parts. Both parts
 * are required and fixed at construction. The timestamp comes only from the station part, so time
 * ordering between measurements depends on station data alone.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;

/**
 * An object of this class is a Measurement of 2 parts, an AccessPointMeasurement and a StationMeasurement
 * 
 */
public class DefaultMeasurement implements Measurement {

    private final AccessPointMeasurement accessPointMeasurement;

    private final StationMeasurement stationMeasurement;


    public DefaultMeasurement(AccessPointMeasurement accessPointMeasurement, StationMeasurement stationMeasurement) {
        // Rejecting null here lets every later delegation dereference both parts without checks.
        if (accessPointMeasurement == null || stationMeasurement == null) {
            throw new IllegalArgumentException();
        }

        this.accessPointMeasurement = accessPointMeasurement;
        this.stationMeasurement = stationMeasurement;
    }

    @Override
    public AccessPointMeasurement getAccessPointMeasurement() {
        return accessPointMeasurement;
    }

    @Override
    public StationMeasurement getStationMeasurement() {
        return stationMeasurement;
    }

    @Override
    public boolean isFromSameSourceAs(AccessPointMeasurement apMeasurement) {
        // Uses equals on the whole access-point measurement.
        return getAccessPointMeasurement().equals(apMeasurement);
    }

    @Override
    public boolean isStrongerThan(Measurement other) {
        if (other == null) {
            // Null counts as weaker, so any measurement is stronger than none.
            return true;
        }
        
        return getStationMeasurement().hasGreaterSignalStrength(other.getStationMeasurement());
    }
    
    @Override
    public boolean isMeasuredOnAccessPointChannel() {
        // True when the station's channel equals the channel recorded in the access-point part.
        return stationMeasurement.getChannel().equals(accessPointMeasurement.getChannel());
    }
    
    @Override
    public boolean isAfter(Measurement measurement) {
        return getTimestamp().isAfter(measurement.getTimestamp());
    }
    
    @Override
    public TimePoint getTimestamp() {
        // delegate to station measurement, which tracks the timestamp
        return stationMeasurement.getTimestamp();
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, because equal pairs always get the same
        // value; all instances fall into one hash bucket.
        return 0;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so subclass instances are never equal to this class.
        if (!obj.getClass().equals(this.getClass())) {
            return false;
        }
        DefaultMeasurement that = (DefaultMeasurement) obj;
        return that.accessPointMeasurement.equals(this.accessPointMeasurement)
            && that.stationMeasurement.equals(this.stationMeasurement);
    }
    
    @Override
    public String toString() {
        return "<" + accessPointMeasurement + ", " + stationMeasurement + ">";
    }

}
