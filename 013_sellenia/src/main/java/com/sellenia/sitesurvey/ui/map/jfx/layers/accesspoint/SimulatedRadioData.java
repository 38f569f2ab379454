/*
 * Takes an immutable snapshot of a simulated radio's display fields at construction, for map
 * layers that draw radios, linked to the owning AccessPointData for its map id. Later changes to
 * the radio are not seen until a new instance is built.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

public class SimulatedRadioData implements LayerObjectData {

    private final ID id;
    private final boolean isRadioEnabled;
    private final boolean isBluetooth;
    private final AntennaType antennaType;
    /**
     * Position of the radio on its access point, or -1 when the radio has no owner or no index.
     */
    private final int index;
    private final AccessPointData owner;
    private final Channel channel;
    private final WlanBand wlanBand;
    private final double antennaDirection;
    private final RadioTechnology radioTechnology;
    private final boolean isTilted;
    private final boolean isAntennaRotatable;

    public SimulatedRadioData(SimulatedRadio<?, ?> radio, AccessPointData owner) {
        this.id = radio.getId();
        this.isRadioEnabled = radio.isRadioEnabled();
        this.isBluetooth = radio.isBluetooth();
        this.antennaType = radio.getAntennaType();
        // The owner check comes first, so an unowned radio gets -1 without its index being read.
        this.index = radio.getOwner() != null ? radio.getAccessPointIndex().orElse(-1) : -1;
        this.owner = owner;
        // Bluetooth radios get UnknownChannel and WlanBand.UNKNOWN; any other radio must be a
        // SimulatedWifiRadio, or the cast throws ClassCastException.
        this.channel = isBluetooth ? UnknownChannel.getInstance() : ((SimulatedWifiRadio) radio).getChannel();
        this.wlanBand = isBluetooth ? WlanBand.UNKNOWN :((SimulatedWifiRadio) radio).getWlanBand();
        this.antennaDirection = radio.getAntennaDirection();
        this.radioTechnology = radio.getRadioTechnology();
        // Any nonzero tilt, positive or negative, counts as tilted; the angle itself is not kept.
        this.isTilted = radio.getAntennaTilt() != 0;
        this.isAntennaRotatable = radio.isAntennaRotatable();
    }

    public boolean isRadioEnabled() {
        return isRadioEnabled;
    }

    public boolean isBluetooth() {
        return isBluetooth;
    }

    public AntennaType getAntennaType() {
        return antennaType;
    }

    public int getIndex() {
        return index;
    }

    public AccessPointData getOwner() {
        return owner;
    }

    public Channel getChannel() {
        return channel;
    }

    public WlanBand getWlanBand() {
        return wlanBand;
    }

    public double getAntennaDirection() {
        return antennaDirection;
    }

    public boolean isTilted() {
        return isTilted;
    }

    public boolean isAntennaRotatable() {
        return isAntennaRotatable;
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        // Read through the owner on each call, so the owner passed to the constructor must not be
        // null for this to work.
        return getOwner().getMapId();
    }

    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }
}
