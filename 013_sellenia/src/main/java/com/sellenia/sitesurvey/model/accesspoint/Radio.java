/*
 * Defines what every radio offers: position, technology, band, owner access point, state flags and
 * copying under a new ID. A static helper tells whether a radio's owner is one of the user's own
 * access points.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;

public interface Radio extends Positional {

    public boolean hasPosition();

    public RadioTechnology getRadioTechnology();

    public FrequencyBand getFrequencyBand();

    public boolean isFrozen();

    public void setOwner(AccessPoint owner);

    public AccessPoint getOwner();

    public boolean isSimulated();

    public boolean isRadioEnabled();

    public boolean isBluetooth();

    public boolean isWlanRadio();

    public AbstractRadio copyWithId(ID id);

    public ID getId();

    /**
     * True for a radio of the network under test, that is, of one of my access points.
     */
    public static boolean isDutRadio(Radio radio) {
        // The null check comes first so that a radio without an owner gives false instead of
        // calling isMyAccessPoint on null.
        return radio.getOwner() != null && radio.getOwner().isMyAccessPoint();
    }
}
