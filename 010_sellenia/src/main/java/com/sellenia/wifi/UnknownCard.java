/*
 * Provides a shared placeholder Card whose every getter returns an empty or zero value, so callers
 * can use it where no real card is known instead of null.
 */
package com.sellenia.wifi;

import com.sellenia.rssinormalization.DeviceIdentification;

import java.util.Collections;
import java.util.Set;

public class UnknownCard implements Card {
    public static final Card INSTANCE = new UnknownCard();

    public String getDeviceName() {
        return "";
    }

    public Driver getDriver() {
        // A new empty Driver is built on each call, so callers get equal but not identical
        // objects.
        return Driver.createEmpty();
    }

    public String getFirmwareVersion() {
        return "";
    }

    public MACAddress getMacAddress() {
        return new MACAddress(0L);
    }

    public DeviceIdentification getNormalizationIdentification() {
        return DeviceIdentification.NULL_DEVICE;
    }

    public String getVendorName() {
        return "";
    }

    public Set<WlanBand> getWlanBands() {
        return Collections.emptySet();
    }
    
    public boolean isAtheros() {
      return false;
    }

}
