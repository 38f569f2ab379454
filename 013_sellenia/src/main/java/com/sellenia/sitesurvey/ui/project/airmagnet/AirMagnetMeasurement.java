/*
 * Holds a single AirMagnet reading after conversion to typed values: its map position, channel,
 * network, access point name, signal and noise power, band and BSSID. All of these are fixed at
 * construction except the click-on-map flag, which a setter can change later.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

import com.sellenia.commons.geometry.Point;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

/**
 * Typed value holder for one measurement; only clickOnMap can change after construction.
 */
public class AirMagnetMeasurement {

    /**
     * Position of the reading on the map, held as double coordinates.
     */
    private final Point<Double> point;
    private final Channel channel;
    /**
     * Despite the field name, this holds a Network object rather than a plain SSID string.
     */
    private final Network ssid;
    private final String accessPointName;
    /**
     * Signal and noise levels are held as Power objects, even though the names end in Dbm.
     */
    private final Power signalDbm;
    private final Power noiseDbm;
    private final WlanBand wlanBand;
    private final MACAddress bssid;
    /**
     * This is the only non-final field, so it can be changed through setClickOnMap after
     * construction.
     */
    private boolean clickOnMap;

    public AirMagnetMeasurement(Point<Double> point, Channel channel, Network ssid, String accessPointName, Power signalDbm,
                                Power noiseDbm, WlanBand wlanBand, MACAddress bssid, boolean clickOnMap) {
        this.point = point;
        this.channel = channel;
        this.ssid = ssid;
        this.accessPointName = accessPointName;
        this.signalDbm = signalDbm;
        this.noiseDbm = noiseDbm;
        this.wlanBand = wlanBand;
        this.bssid = bssid;
        this.clickOnMap = clickOnMap;
    }

    public Point<Double> getPoint() {
        return point;
    }

    public Channel getChannel() {
        return channel;
    }

    public Network getSsid() {
        return ssid;
    }

    public String getAccessPointName() {
        return accessPointName;
    }

    public Power getSignalDbm() {
        return signalDbm;
    }

    public Power getNoiseDbm() {
        return noiseDbm;
    }

    public WlanBand getWlanBand() {
        return wlanBand;
    }

    public MACAddress getBssid() {
        return bssid;
    }

    public boolean isClickOnMap() {
        return clickOnMap;
    }

    /**
     * Changes the flag in place, so any code holding this instance sees the new value.
     */
    public void setClickOnMap(boolean clickOnMap) {
        this.clickOnMap = clickOnMap;
    }
}
