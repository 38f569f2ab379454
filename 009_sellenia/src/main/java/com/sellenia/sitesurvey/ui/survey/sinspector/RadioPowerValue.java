/*
 * Holds one radio power reading: a signal power, a noise power, a flag for whether it came from
 * the selected scanning, and the reading's age in milliseconds. All fields are final. Ordering
 * uses power first and noise as a reversed tie-breaker. Equality and hashing also use the flag and
 * the age.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;

public class RadioPowerValue implements Comparable<RadioPowerValue> {

    /**
     * Used when no reading exists: both powers are the UnknownPower singleton, the flag is false
     * and the age is 0.
     */
    public static final RadioPowerValue UNKNOWN = new RadioPowerValue(
            UnknownPower.getInstance(),
            UnknownPower.getInstance(),
            false, 0);

    private final Power power;
    private final Power noise;
    private final boolean isFromSelectedScanning;
    private final long measurementAgeInMillis;

    public RadioPowerValue(Power power, Power noise, boolean isFromSelectedScanning, long measurementAgeInMillis) {
        this.power = power;
        this.noise = noise;
        this.isFromSelectedScanning = isFromSelectedScanning;
        this.measurementAgeInMillis = measurementAgeInMillis;
    }

    public Power getPower() {
        return power;
    }

    public Power getNoise() {
        return noise;
    }

    public boolean isFromSelectedScanning() {
        return isFromSelectedScanning;
    }

    public long getMeasurementAgeInMillis() {
        return measurementAgeInMillis;
    }

    @Override
    public int compareTo(RadioPowerValue other) {
        // Power alone decides the order unless it ties. The flag and the age are never read here,
        // so two values can compare as 0 while equals reports them as different.
        int powerComp = this.power.compareTo(other.power);
        if (powerComp == 0) {
            // power equal, but other values may differ -> compare noise (inverted order)
            powerComp = this.noise.compareTo(other.noise);
            if (powerComp != 0) {
                // Negating ranks lower noise higher. With equal power and this.noise ranking below
                // other.noise, the raw result is negative and the method returns a positive
                // number.
                powerComp = -powerComp;
            }
        }
        return powerComp;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the constants Boolean.hashCode uses. The next step folds the long's
        // high and low 32 bits together, as Long.hashCode does.
        result = prime * result + (isFromSelectedScanning ? 1231 : 1237);
        result = prime
                * result
                + (int) (measurementAgeInMillis ^ (measurementAgeInMillis >>> 32));
        result = prime * result + ((noise == null) ? 0 : noise.hashCode());
        result = prime * result + ((power == null) ? 0 : power.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RadioPowerValue other = (RadioPowerValue) obj;
        // Checks the same four fields that hashCode mixes, so equal objects give equal hashes; a
        // null power matches only another null power.
        if (isFromSelectedScanning != other.isFromSelectedScanning) {
            return false;
        }
        if (measurementAgeInMillis != other.measurementAgeInMillis) {
            return false;
        }
        if (noise == null) {
            if (other.noise != null) {
                return false;
            }
        } else if (!noise.equals(other.noise)) {
            return false;
        }
        if (power == null) {
            if (other.power != null) {
                return false;
            }
        } else if (!power.equals(other.power)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "RadioPowerValue [power=" + power + ", noise=" + noise + ", isFromSelectedScanning="
                + isFromSelectedScanning + ", measurementAgeInMillis=" + measurementAgeInMillis + "]";
    }

}
