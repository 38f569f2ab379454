/*
 * Value object that pairs a radio technology with a WLAN band and an enabled flag, and supplies
 * the label text shown for that choice. Instances come only from the factories create (enabled)
 * and disabled, because the constructor is private. getName gives the band name for WLAN, a
 * localized Bluetooth string for Bluetooth, and "Off" in every other case. equals and hashCode
 * both cover all three fields.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.WlanBand;

public class RadioWlanBandState {

    public static final String TEXT_FOR_COMPUTING_BOUNDING_BOX_OF_BLUETOOTH_ICON = "BL";
    
    /**
     * Looked up once when the class loads, so a locale change made afterwards is not reflected in
     * this text.
     */
    private static final String TEXT_TO_BE_SHOWN_IN_BLUETOOTH_RADIO_POPUP_MENU =
            Messages.getString("Bluetooth.RadioTechnology");
    
    private final RadioTechnology radioTechnology;
    private final WlanBand technology;
    private final boolean bEnabledState;

    public static final String getDisabledName() {
        return "Off";
    }
    
    public static String getShortDisabledName() {
        return getDisabledName();
    }
    
    public static RadioWlanBandState create(RadioTechnology radioTechnology, WlanBand technology) {
        return new RadioWlanBandState(radioTechnology, technology, true);
    }

    public static RadioWlanBandState disabled(RadioTechnology radioTechnology, WlanBand technology) {
        return new RadioWlanBandState(radioTechnology, technology, false);
    }
    
    private RadioWlanBandState(RadioTechnology radioTechnology, WlanBand technology, boolean bEnabledState) {
        this.radioTechnology = radioTechnology;
        this.technology = technology;
        this.bEnabledState = bEnabledState;
    }
    
    /**
     * The enabled flag is checked first, so a disabled state always reads "Off". An enabled state
     * whose technology is neither WLAN nor Bluetooth also falls through to "Off".
     */
    public String getName() {
        if (bEnabledState) {
            if (radioTechnology.isWlan())
                return technology.getBandName();
            
            if (radioTechnology.isBluetooth())
                return TEXT_TO_BE_SHOWN_IN_BLUETOOTH_RADIO_POPUP_MENU;
        }
        
        return getDisabledName();
    }
    
    public boolean isEnabled() {
        return bEnabledState;
    }
    
    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }
    
    public WlanBand getTechnology() {
        return technology;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (bEnabledState ? 1231 : 1237);
        result = prime * result + ((radioTechnology == null) ? 0 : radioTechnology.hashCode());
        result = prime * result + ((technology == null) ? 0 : technology.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        RadioWlanBandState other = (RadioWlanBandState) obj;
        
        if (bEnabledState != other.bEnabledState)
            return false;
        
        // Both remaining fields are compared by reference with ==.
        if (radioTechnology != other.radioTechnology)
            return false;
        
        if (technology != other.technology)
            return false;
        
        return true;
    }

    @Override
    public String toString() {
        return "RadioWlanBandState [radioTechnology=" + radioTechnology + ", technology=" + technology
                + ", bEnabledState=" + bEnabledState + "]";
    }
}
