package com.sellenia.visualization.capacity;

import com.sellenia.visualization.WlanAdapterInfo;

/**
 * DeviceClassType : attributes of a homogeneous client group. The homogeneity is defined by how applications are used
 * by all the devices in the group and the RF properties of their Wi-Fi adapters
 */
public interface DeviceClassType {

    /**
     * Device type description, such as 'Laptop with Rx 2x2:2 Tx 1x1:1'. Use this method when showing to UI.
     *
     */
    String getName();

    /**
     * Wi-Fi adapter settings
     */
    WlanAdapterInfo getAdapter();

    /**
     * Redeclared to require value-based equality. Implementations must keep hashCode consistent
     * with equals, for example when used as map keys.
     */
    @Override
    int hashCode();

    @Override
    boolean equals(Object other);

}
