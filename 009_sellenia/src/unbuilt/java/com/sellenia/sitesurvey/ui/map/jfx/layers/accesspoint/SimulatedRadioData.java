/*
 * Copies a simulated radio's display settings into final fields, so a layer can draw the radio
 * without reading the model again. Bluetooth radios get an unknown channel and WLAN band. Any
 * other radio is cast to SimulatedWifiRadio to read them. The map ID is not stored but comes from
 * the owning access point's data.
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

public class SimulatedRadioData implements LayerObjectData
{
    private final ID id;
    private final boolean isRadioEnabled;
    private final boolean isBluetooth;
    private final AntennaType antennaType;
    /**
     * -1 when the radio has no owner or its access point index is empty.
     */
    private final int index;
    private final AccessPointData owner;
    private final Channel channel;
    private final WlanBand wlanBand;
    private final double antennaDirection;
    private final RadioTechnology radioTechnology;
    private final boolean isTilted;
    private final boolean isAntennaRotatable;

    public SimulatedRadioData(SimulatedRadio<?, ?> radio, AccessPointData owner)
    {
        this.id = radio.getId();
        this.isRadioEnabled = radio.isRadioEnabled();
        this.isBluetooth = radio.isBluetooth();
        this.antennaType = radio.getAntennaType();
        this.index = radio.getOwner() != null ? radio.getAccessPointIndex().orElse(-1) : -1;
        this.owner = owner;

        // A radio that is not Bluetooth must be a SimulatedWifiRadio, or this cast throws
        // ClassCastException.
        this.channel = this.isBluetooth ? UnknownChannel.getInstance() : ((SimulatedWifiRadio) radio).getChannel();
        this.wlanBand = this.isBluetooth ? WlanBand.UNKNOWN : ((SimulatedWifiRadio) radio).getWlanBand();

        this.antennaDirection = radio.getAntennaDirection();
        this.radioTechnology = radio.getRadioTechnology();
        // Compared exactly against 0.0, so any non-zero tilt including mounting offset, however
        // small, counts as tilted.
        this.isTilted = radio.getAntennaTiltWithMountingOffset() != 0.0;
        this.isAntennaRotatable = radio.isAntennaRotatable();
    }

    public boolean isRadioEnabled()
    {
        return isRadioEnabled;
    }

    public boolean isBluetooth()
    {
        return isBluetooth;
    }

    public AntennaType getAntennaType()
    {
        return antennaType;
    }

    public int getIndex()
    {
        return index;
    }

    public AccessPointData getOwner()
    {
        return owner;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public WlanBand getWlanBand()
    {
        return wlanBand;
    }

    public double getAntennaDirection()
    {
        return antennaDirection;
    }

    public boolean isTilted()
    {
        return isTilted;
    }

    public boolean isAntennaRotatable()
    {
        return isAntennaRotatable;
    }

    @Override
    public ID getId()
    {
        return id;
    }

    @Override
    public ID getMapId()
    {
        // Read from the owning access point's data on each call rather than stored.
        return getOwner().getMapId();
    }

    public RadioTechnology getRadioTechnology()
    {
        return radioTechnology;
    }

}
