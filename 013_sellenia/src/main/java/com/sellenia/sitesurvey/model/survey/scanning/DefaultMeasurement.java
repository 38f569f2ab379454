/*
 * Pairs one access-point observation with the station-side reading of it and answers the
 * comparisons other scanning code needs. Time questions (timestamp, before, after) read only the
 * station measurement's timestamp. Signal strength comparison is handed to the station
 * measurement's hasGreaterSignalStrength. The channel check compares the primary numbers of the
 * two channels. Equality and hashing use both fields and tolerate either being null.
 */
package com.sellenia.sitesurvey.model.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericMeasurement;
import com.sellenia.wifi.MACAddress;

public class DefaultMeasurement implements Measurement {

    private final StationMeasurement stationMeasurement;
    private final AccessPointMeasurement accessPointMeasurement;

    public DefaultMeasurement(AccessPointMeasurement accessPointMeasurement, StationMeasurement stationMeasurement) {
        this.accessPointMeasurement = accessPointMeasurement;
        this.stationMeasurement = stationMeasurement;
    }

    public AccessPointMeasurement getAccessPointMeasurement() {
        return accessPointMeasurement;
    }

    public StationMeasurement getStationMeasurement() {
        return stationMeasurement;
    }

    /**
     * Matches only when the given access-point measurement equals the stored one by its own
     * equals; the station side plays no part.
     */
    public boolean isFromSameSourceAs(AccessPointMeasurement apMeasurement) {
        return getAccessPointMeasurement().equals(apMeasurement);
    }

    public boolean isStrongerThan(GenericMeasurement<MACAddress, AccessPointMeasurement, StationMeasurement> other) {
        // A null other counts as weaker, so when a running strongest value starts out null, the
        // first measurement compared replaces it.
        if (other == null) {
            return true;
        }
        return getStationMeasurement().hasGreaterSignalStrength(other.getStationMeasurement());
    }

    public boolean isMeasuredOnAccessPointChannel() {
        // Compares only the primary channel numbers, not the Channel objects; true means the
        // station heard the access point on that access point's own channel.
        return stationMeasurement.getChannel().getPrimaryNumber() ==
        accessPointMeasurement.getChannel().getPrimaryNumber();
    }

    public boolean isAfter(GenericMeasurement<MACAddress, AccessPointMeasurement, StationMeasurement> measurement) {
        // Unlike isStrongerThan, the argument must not be null here, because its timestamp is read
        // directly.
        return getTimestamp().isAfter(measurement.getTimestamp());
    }

    public TimePoint getTimestamp() {
        // The timestamp comes from the station measurement alone, so the access-point measurement
        // has no effect on time ordering or sorting.
        return stationMeasurement.getTimestamp();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds both fields with multiplier 31 and uses 0 for a null field, so objects that equals
        // treats as equal get the same hash.
        result = prime * result + ((accessPointMeasurement == null) ? 0 : accessPointMeasurement.hashCode());
        result = prime * result + ((stationMeasurement == null) ? 0 : stationMeasurement.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same runtime class, so an instance of a subclass never equals a
        // DefaultMeasurement.
        if (getClass() != obj.getClass())
            return false;
        DefaultMeasurement other = (DefaultMeasurement) obj;
        // A null field matches only a null field on the other object; otherwise the field's own
        // equals decides.
        if (accessPointMeasurement == null) {
            if (other.accessPointMeasurement != null)
                return false;
        }
        else if (!accessPointMeasurement.equals(other.accessPointMeasurement))
            return false;
        if (stationMeasurement == null) {
            if (other.stationMeasurement != null)
                return false;
        }
        else if (!stationMeasurement.equals(other.stationMeasurement))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "<" + accessPointMeasurement + ", " + stationMeasurement + ">";
    }

    public boolean isBefore(GenericMeasurement<MACAddress, AccessPointMeasurement, StationMeasurement> measurement) {
        return getTimestamp().isBefore(measurement.getTimestamp());
    }

}
