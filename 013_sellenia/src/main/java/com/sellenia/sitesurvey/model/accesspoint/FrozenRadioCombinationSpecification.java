package com.sellenia.sitesurvey.model.accesspoint;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Keeps frozen radios from being combined with unfrozen radios, or with
 * frozen radios whose freeze times do not overlap.
 */
public class FrozenRadioCombinationSpecification implements RadioCombinationSpecification {

    /**
     * Has no state, so one shared instance is enough.
     */
    public static final FrozenRadioCombinationSpecification INSTANCE = new FrozenRadioCombinationSpecification();

    /**
     * @return {@code false} if the {@link Radio#isFrozen() freeze status} of the
     * radio is different for the arguments. Then return {@code false} if both
     * radios are frozen, but {@link #areFrozenAtSameTime(Radio, Radio)}
     * returns {@code false}.
     * Otherwise returns {@code true}
     */
    @Override
    public boolean areCombinable(Radio pivot, Radio other) {
        if (pivot.isFrozen() != other.isFrozen()) {
            return false;
        }
        else if (pivot.isFrozen() && other.isFrozen()) {
            return areFrozenAtSameTime(pivot, other);
        }
        else {
            return true;
        }
    }

    public static boolean areFrozenAtSameTime(Radio pivot, Radio other) {
        // Each interval is widened on both sides by LEGACY_FREEZE_TIME_WINDOW. The intervals are
        // closed, so touching ends count as overlapping.
        return freezeIntervalOf(pivot).intersects(freezeIntervalOf(other));
    }

    /**
     * Only WLAN and Bluetooth radios are supported. Any other technology throws
     * IllegalArgumentException.
     */
    private static Collection<GenericDeviceMeasurement<?>> getAPMs(Radio radio) {
        if (radio.isWlanRadio()) {
            return ((WifiRadio) radio).accessPointMeasurements().collect(Collectors.toSet());
        }
        else if (radio.isBluetooth()) {
            return ((BleRadio) radio).accessPointMeasurements().collect(Collectors.toSet());
        }
        else {
            throw new IllegalArgumentException("Unsupported radio type:" + radio.getRadioTechnology());
        }
    }

    /**
     * Spans from the earliest to the latest freeze time among the radio's measurements. A radio
     * with no measurements throws IllegalStateException.
     */
    private static TimeInterval freezeIntervalOf(Radio radio) {
        TimePoint start = null;
        TimePoint end = null;
        for (GenericDeviceMeasurement<?> each : getAPMs(radio)) {
            TimePoint freezeTime = each.getFreezeTime();
            if (start == null) {
                start = freezeTime;
            }
            else if (freezeTime.isBefore(start)) {
                start = freezeTime;
            }

            if (end == null) {
                end = freezeTime;
            }
            else if (freezeTime.isAfter(end)) {
                end = freezeTime;
            }
        }
        if (start == null || end == null) {
            throw new IllegalStateException("radio.isFrozen() check should prevent from reaching this code branch");
        }

        return TimeInterval.closed(start.minus(AccessPointMeasurement.LEGACY_FREEZE_TIME_WINDOW), end.plus(AccessPointMeasurement.LEGACY_FREEZE_TIME_WINDOW));
    }
}
