/*
 * Holds an immutable device class as a name and a WLAN adapter description, compared by value on
 * both fields.
 */
package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WlanAdapterInfo;

import java.util.Objects;

/**
 * A device class by name and the WLAN adapter its devices have.
 */
public class DeviceClassTypeImpl implements DeviceClassType {

    private final String name;
    private final WlanAdapterInfo adapter;

    public DeviceClassTypeImpl(String name, WlanAdapterInfo adapter) {
        this.name = name;
        this.adapter = adapter;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public WlanAdapterInfo getAdapter() {
        return adapter;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, adapter);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceClassTypeImpl)) {
            return false;
        }
        DeviceClassTypeImpl that = (DeviceClassTypeImpl) other;
        // Only another DeviceClassTypeImpl can be equal; an object of a different DeviceClassType
        // implementation with the same name and adapter is not, which matters where device classes
        // act as keys.
        return Objects.equals(name, that.name) && Objects.equals(adapter, that.adapter);
    }

    @Override
    public String toString() {
        return "DeviceClassTypeImpl [name=" + name + ", adapter=" + adapter + "]";
    }
}
