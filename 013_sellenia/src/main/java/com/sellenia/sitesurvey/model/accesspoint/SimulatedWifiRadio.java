/*
 * Extends the generic simulated radio with Wi-Fi settings: band and channel, spatial streams,
 * greenfield and short guard interval. It fixes the address and measurement types to MACAddress
 * and AccessPointMeasurement.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.survey.model.entity.context.ContextAwareEntity;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;

public interface SimulatedWifiRadio
    extends WifiRadio, SimulatedRadio<MACAddress, AccessPointMeasurement>, ContextAwareEntity<AbstractRadio>
{

    void setBandChannel(BandChannel bandChannel);

    void setChannel(Channel channel);

    @Deprecated
    void setWlanBand(WlanBand wlanBand);

    WlanBand getWlanBand();

    int getSpatialStreamCount();

    void setSpatialStreamCount(int spatialStreamCount);

    boolean isGreenField();

    void setGreenField(boolean greenField);

    boolean isShortGuardInterval();

    void setShortGuardInterval(boolean shortGuardInterval);

    /**
     * Narrows the generic measurement type to AccessPointMeasurement so that callers need no cast.
     */
    @Override
    AccessPointMeasurement createAccessPointMeasurement();

}
