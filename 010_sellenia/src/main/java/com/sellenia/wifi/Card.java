package com.sellenia.wifi;

import com.sellenia.rssinormalization.DeviceIdentification;

import java.util.Set;

/**
 * Holds information about a particular WLAN card, most interestingly which WLAN bands it supports.
 */
public interface Card {
    Driver getDriver();

    String getDeviceName();

    String getFirmwareVersion();

    MACAddress getMacAddress();

    String getVendorName();

    Set<WlanBand> getWlanBands();

    DeviceIdentification getNormalizationIdentification();

    boolean isAtheros();
}
