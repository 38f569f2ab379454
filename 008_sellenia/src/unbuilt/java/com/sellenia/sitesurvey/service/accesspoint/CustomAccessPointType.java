/*
 * Access point type with localized custom vendor and model names and a single G-band radio type on
 * FrequencyBand.TWO without spatial streams. The antenna type of that radio type can be replaced
 * after construction.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.List;

public class CustomAccessPointType extends AccessPointType {

    /**
     * Starts omnidirectional, matching the radio type passed to the superclass.
     */
    private AntennaType antennaType = AntennaType.omnidirectional();

    public CustomAccessPointType() {
        super(
            Messages.getString("CustomAccessPointType.CustomVendorName"),
            Messages.getString("CustomAccessPointType.CustomModelName"),
            new RadioType[] {RadioType.createWithoutSpatialStreams(
                WlanBand.G, AntennaType.omnidirectional(), FrequencyBand.TWO)
        });
    }
    
    public void setAntennaType(AntennaType antennaType) {
        this.antennaType = antennaType;
    }

    @Override
    public List<RadioType> getRadioTypes() {
        // A fresh list is built on each call from the current antennaType, so setAntennaType shows
        // up here, although the radio type handed to the superclass constructor was built with an
        // omnidirectional antenna.
        return Collections.singletonList(RadioType.createWithoutSpatialStreams(
            WlanBand.G, antennaType, FrequencyBand.TWO));
    }
}
