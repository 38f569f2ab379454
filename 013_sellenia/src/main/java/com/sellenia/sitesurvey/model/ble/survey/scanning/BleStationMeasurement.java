/*
 * One advertisement as seen by the BLE adapter: when it arrived, its signal strength and its
 * advertising data bytes. `equals` and `hashCode` cover all three, with the bytes compared by
 * content. `toString` shows only the time and the strength.
 */
package com.sellenia.sitesurvey.model.ble.survey.scanning;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericStationMeasurement;
import com.sellenia.wifi.physics.Power;

import java.util.Arrays;
import java.util.Objects;

/**
 * What the BLE adapter read of one advertisement: when, how strong, and the advertising data bytes.
 */
public class BleStationMeasurement implements GenericStationMeasurement {

    private final TimePoint timestamp;
    private final Power signalStrength;
    private final byte[] bleAdTypeElementBytes;

    public BleStationMeasurement(TimePoint timestamp, Power signalStrength) {
        // An empty array, not null, keeps `Arrays.equals` and `Arrays.hashCode` consistent with
        // the three-argument constructor.
        this(timestamp, signalStrength, new byte[0]);
    }

    public BleStationMeasurement(TimePoint timestamp, Power signalStrength, byte[] bleAdTypeElementBytes) {
        this.timestamp = timestamp;
        this.signalStrength = signalStrength;
        // The array is kept as given and not copied. `getBleAdTypeElementBytes` returns this same
        // array.
        this.bleAdTypeElementBytes = bleAdTypeElementBytes;
    }

    @Override
    public TimePoint getTimestamp() {
        return timestamp;
    }

    @Override
    public Power getSignalStrength() {
        return signalStrength;
    }

    public byte[] getBleAdTypeElementBytes() {
        return bleAdTypeElementBytes;
    }

    @Override
    public boolean hasGreaterSignalStrength(GenericStationMeasurement stationMeasurement) {
        // The comparison is strict, so equal signal strengths return false.
        return signalStrength.getValue() > stationMeasurement.getSignalStrength().getValue();
    }

    @Override
    public int hashCode() {
        // Built from the same fields as `equals`, with the bytes hashed by content.
        return Objects.hash(timestamp, signalStrength) * 31 + Arrays.hashCode(bleAdTypeElementBytes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BleStationMeasurement other = (BleStationMeasurement) obj;
        // Null timestamps or signals compare as equal to each other through `Objects.equals`.
        return Objects.equals(timestamp, other.timestamp) && Objects.equals(signalStrength, other.signalStrength)
                && Arrays.equals(bleAdTypeElementBytes, other.bleAdTypeElementBytes);
    }

    @Override
    public String toString() {
        return timestamp + " " + signalStrength;
    }
}
