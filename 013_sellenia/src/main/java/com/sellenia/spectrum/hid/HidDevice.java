/*
 * Wraps the HID API's device description and gives it value identity, so the same listing found in
 * two enumerations compares equal and works in sets and as a map key. getHardwareId reduces it to
 * the vendor and product pair.
 */
package com.sellenia.spectrum.hid;

import com.codeminders.hidapi.HIDDeviceInfo;

import java.util.Objects;

/**
 * One HID device as the HID API lists it. Two listings are the same device when vendor id,
 * product id, serial number and path agree.
 */
public class HidDevice {

    private final HIDDeviceInfo info;

    public HidDevice(HIDDeviceInfo info) {
        this.info = info;
    }

    public HIDDeviceInfo getInfo() {
        return info;
    }

    public HidHardwareId getHardwareId() {
        // The ids are narrowed to short, keeping their low 16 bits; HidHardwareId prints them back
        // as unsigned values.
        return new HidHardwareId((short) info.getVendor_id(), (short) info.getProduct_id());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance equal a plain HidDevice with the same listing.
        if (!(o instanceof HidDevice)) return false;
        HIDDeviceInfo other = ((HidDevice) o).info;
        // A listing with the same ids and serial number but another path counts as a different
        // device.
        return info.getVendor_id() == other.getVendor_id()
                && info.getProduct_id() == other.getProduct_id()
                && Objects.equals(info.getSerial_number(), other.getSerial_number())
                && Objects.equals(info.getPath(), other.getPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(info.getVendor_id(), info.getProduct_id(), info.getSerial_number(), info.getPath());
    }

    @Override
    public String toString() {
        return info.getManufacturer_string() + " " + info.getProduct_string() + " (" + getHardwareId()
                + ", serial " + info.getSerial_number() + ")";
    }
}
