/*
 * Defines the contract for discovering scanning interfaces, running a scan on one, and reading or
 * changing its scan settings: bands, channels, channel wait time, mode and regulatory domain. It
 * also covers registering device-event listeners. Every per-interface method takes the
 * ScanningInterface to act on, and DefaultClientGateway resolves it to that interface's native
 * index.
 */
package com.sellenia.client;

import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

public interface ClientGateway {

    List<ScanningInterface> createScanningInterfaceList();

    /**
     * Returns one complete Scanning or throws ScanFailedException; DefaultClientGateway also
     * throws while the native library is locked.
     */
    Scanning scan(ScanningInterface scanningInterface) throws ScanFailedException;

    /**
     * These capability checks report what the card allows and can be consulted before calling the
     * matching setter.
     */
    boolean isAbleToChangeChannelWaitTime(ScanningInterface scanningInterface);

    boolean isAbleToChangeBands(ScanningInterface scanningInterface);

    boolean isAbleToChangeChannels(ScanningInterface scanningInterface);

    void setChannelWaitTime(ScanningInterface scanningInterface, int waitTime);

    void setScanChannels(ScanningInterface scanningInterface, ChannelSet channels);

    void setScanbands(ScanningInterface scanningInterface, Set<WlanBand> bands);

    void setMode(ScanningInterface scanningInterface, WlanScannerMode mode);

    void setRegulatoryDomain(ScanningInterface scanningInterface, RegulatoryDomain domain);

    int getChannelWaitTime(ScanningInterface scanningInterface);

    ChannelSet getScanChannels(ScanningInterface scanningInterface);
    
    Set<WlanBand> getScanBands(ScanningInterface scanningInterface);
    
    WlanScannerMode getMode(ScanningInterface scanningInterface);

    RegulatoryDomain getRegulatoryDomain(ScanningInterface scanningInterface);

    /**
     * Registered listeners receive stateUpdated when the gateway reports a device change.
     */
    void addDeviceEventListener(UpdateListener deviceEventListener);

    void removeDeviceEventListener(UpdateListener deviceEventListener);

    Preferences getPreferences();

    void setT301CommunicationChannel(ScanningInterface scanning, Channel channel);

}
