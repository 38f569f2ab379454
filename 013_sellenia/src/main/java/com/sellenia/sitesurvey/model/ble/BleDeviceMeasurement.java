/*
 * A BLE device's address, optional freeze time and raw advertising data bytes, together with the
 * data elements taken from those bytes. The bytes are copied on the way in and on the way out, so
 * no caller shares the array. `freeze` and `unFreeze` never change this object; they return a new
 * measurement with the same address, bytes and elements. Only the freeze time differs.
 */
package com.sellenia.sitesurvey.model.ble;

import com.domainlanguage.time.TimePoint;
import com.sellenia.ble.ad.BleAdTypeElement;
import com.sellenia.ble.ad.BleAdTypeElementParser;
import com.sellenia.ble.address.BdAddress;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

/**
 * What a BLE device announced: its address and its advertising data. Two measurements are equal when address,
 * advertising data and freeze time are.
 */
public class BleDeviceMeasurement implements GenericDeviceMeasurement<BdAddress> {

    private final BdAddress mac;
    private final TimePoint freezeTime;
    /**
     * Only this field's contents, not the parsed elements, take part in `equals` and `hashCode`.
     */
    private final byte[] bleAdTypeElementBytes;
    private final BleAdTypeLookup adTypeLookup;

    /**
     * When no elements are given (empty set) they are parsed from the bytes.
     */
    public BleDeviceMeasurement(BdAddress mac, TimePoint freezeTime, byte[] bleAdTypeElementBytes, Set<BleAdTypeElement> elements) {
        if (mac == null) {
            throw new IllegalArgumentException("mac null");
        }
        if (bleAdTypeElementBytes == null) {
            throw new IllegalArgumentException("null bleAdTypeElementBytes");
        }
        this.mac = mac;
        this.freezeTime = freezeTime;
        this.bleAdTypeElementBytes = bleAdTypeElementBytes.clone();
        // Both null and an empty set lead to parsing. A measurement whose bytes yield no elements
        // therefore parses them again each time it is frozen or unfrozen.
        Set<BleAdTypeElement> parsed = elements == null || elements.isEmpty()
                ? BleAdTypeElementParser.DEFAULT_PARSER_STATIC.parse(this.bleAdTypeElementBytes)
                : elements;
        this.adTypeLookup = new BleAdTypeLookup(parsed);
    }

    @Override
    public BdAddress getMac() {
        return mac;
    }

    public byte[] getBleAdTypeElementBytes() {
        // Returns a fresh copy on every call, so changing the result never alters this measurement
        // or its hash.
        return bleAdTypeElementBytes.clone();
    }

    public BleAdTypeLookup getAdTypeLookup() {
        return adTypeLookup;
    }

    public <T extends BleAdTypeElement> Set<T> getBleAdTypeElement(Class<T> klass) {
        return adTypeLookup.getBleAdTypeElement(klass);
    }

    @Override
    public TimePoint getFreezeTime() {
        return freezeTime;
    }

    @Override
    public boolean isFrozen() {
        return freezeTime != null;
    }

    @Override
    public BleDeviceMeasurement freeze(TimePoint freezeTime) {
        // Freezing twice is refused; an unfrozen measurement is one whose freeze time is null.
        if (isFrozen()) {
            throw new IllegalArgumentException("already frozen");
        }
        // The existing elements are handed on, so the copy skips parsing unless the set is empty.
        return new BleDeviceMeasurement(mac, freezeTime, bleAdTypeElementBytes, adTypeLookup.getAllBleAdTypeElements());
    }

    @Override
    public BleDeviceMeasurement unFreeze() {
        if (!isFrozen()) {
            throw new IllegalArgumentException("Radio is not frozen");
        }
        return new BleDeviceMeasurement(mac, null, bleAdTypeElementBytes, adTypeLookup.getAllBleAdTypeElements());
    }

    @Override
    public int hashCode() {
        // Uses the same three parts as `equals`, with the bytes hashed by content, so equal
        // measurements hash alike.
        return Objects.hash(mac, freezeTime) * 31 + Arrays.hashCode(bleAdTypeElementBytes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BleDeviceMeasurement other = (BleDeviceMeasurement) obj;
        // The parsed elements are not compared. Two measurements with the same address, freeze
        // time and bytes are equal even if they were built with different element sets.
        return mac.equals(other.mac) && Objects.equals(freezeTime, other.freezeTime)
                && Arrays.equals(bleAdTypeElementBytes, other.bleAdTypeElementBytes);
    }

    @Override
    public String toString() {
        return mac + (isFrozen() ? " frozen at " + freezeTime : "");
    }
}
