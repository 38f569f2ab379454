/*
 * Radio whose planning properties can be edited: transmit power, antenna type, direction, tilt and
 * height, primary and extension channels, band, spatial streams, and the greenfield and short
 * guard interval settings. It can also produce an AccessPointMeasurement of its own.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.WlanBand;

public interface SimulatedRadio extends Radio {

    public Power getTransmitPower();

    public void setTransmitPower(Power transmitPower);

    void setAntenna(AntennaType antennaType);

    AntennaType getAntennaType();

    void setAntennaDirection(double direction);

    double getAntennaDirection();

    void setChannel(Channel channel);

    AccessPointMeasurement createAccessPointMeasurement();

    WlanBand getWlanBand();

    void setWlanBand(WlanBand bandType);

    double getAntennaTilt();

    void setAntennaTilt(double tilt);

    Length getAntennaHeight();

    void setAntennaHeight(Length antennaHeight);

    void setExtensionChannel(Channel channel);

    Channel getExtensionChannel();

    @Override
    CompositeAccessPoint getOwner();

    int getSpatialStreamCount();

    void setSpatialStreamCount(int spatialStreamCount);

    boolean isGreenField();

    void setGreenField(boolean greenfield);

    boolean isShortGuardInterval();

    void setShortGuardInterval(boolean shortgi);

    /**
     * Sets channel and band together as one BandChannel, alongside the separate setChannel and
     * setWlanBand.
     */
    void setBandChannel(BandChannel bandChannel);

}
