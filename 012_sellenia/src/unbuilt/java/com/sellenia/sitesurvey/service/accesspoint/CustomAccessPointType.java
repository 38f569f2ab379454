/*
 * An access point type with the custom vendor and model names from Messages, and a single radio on
 * the G band whose antenna can be swapped.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.wifi.WlanBand;

import java.util.Collections;
import java.util.List;

public class CustomAccessPointType extends AccessPointType {

    private AntennaType antennaType;

    public CustomAccessPointType() {
        // The superclass is given a fixed G radio with an omnidirectional antenna; getRadioTypes
        // below replaces it with the current antenna.
        super(Messages.getString("CustomAccessPointType.CustomVendorName"), //$NON-NLS-1$
              Messages.getString("CustomAccessPointType.CustomModelName"), //$NON-NLS-1$
              new RadioType[] { new RadioType(WlanBand.G, AntennaType.omnidirectional()) });
        this.antennaType = AntennaType.omnidirectional();
    }

    public void setAntennaType(AntennaType antennaType) {
        this.antennaType = antennaType;
    }

    /**
     * Built anew on each call from the current antennaType, so setAntennaType takes effect at
     * once; the returned list is an immutable singleton.
     */
    @Override
    public List<RadioType> getRadioTypes() {
        return Collections.singletonList(new RadioType(WlanBand.G, this.antennaType));
    }
}
