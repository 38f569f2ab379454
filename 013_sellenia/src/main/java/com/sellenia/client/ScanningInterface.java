/*
 * Represents one scanning card reached through a client gateway, identified by its scanning unit
 * and a numeric handle, and carrying its chip set and capability flags. Configuration and scans
 * are not done here but handed to the gateway, with this object as key or argument, so equality
 * and hashing decide which card the gateway acts on. The capability queries only read the card
 * capabilities given at construction. UNKNOWN is a placeholder whose scans always fail.
 */
package com.sellenia.client;

import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScanningInterface {
    
    /**
     * Placeholder with handle -1, a null gateway and an unknown chip set; scan throws instead of
     * reaching the gateway. As an anonymous subclass it never equals a plain ScanningInterface,
     * because equals compares exact classes.
     */
    public static final ScanningInterface UNKNOWN =
            new ScanningInterface(UnknownScanningUnit.getInstance(), -1L, new NullClientGateway(), 
                    ChipSet.UNKNOWN, new JniCardCapabilitiesV2()) {
        /**
         * {@inheritDoc}
         */
        @Override
        public Scanning scan() throws ScanFailedException {
            throw new ScanFailedException();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return "UnknownScanningInterface";
        }
    };
    private final ScanningUnit scanningUnit;
    private final long handle;
    private final ClientGateway gateway;
    private final ChipSet chipset;
    private final CardCapabilities capabilities;
    
    public ScanningInterface(
            ScanningUnit scanningUnit, 
            long handle, 
            ClientGateway gateway, 
            ChipSet chipSet,
            CardCapabilities capabilities) {
        this.scanningUnit = scanningUnit;
        this.handle = handle;
        this.gateway = gateway;
        this.chipset = chipSet;
        this.capabilities = capabilities;
    }
    /**
     * Gets the value of the scanningUnit property.
     *
     * @return The value of the scanningUnit property.
     */
    public ScanningUnit getScanningUnit() {
        return scanningUnit;
    }
    /**
     * Gets the value of the handle property.
     *
     * @return The value of the handle property.
     */
    public long getHandle() {
        return handle;
    }
    /**
     * @param chipSet A ChipSet constant.
     * @return True, if the wlan card uses that chipset.
     */
    public boolean hasChipSet(ChipSet chipSet) {
        return this.chipset == chipSet;
    }
    
    /**
     * @return Returns the chipSet.
     */
    public ChipSet getChipset() {
        return chipset;
    }
    
    /**
     * Sends the gateway a one-element set and picks this interface's entry from the result; yields
     * null if the returned map has no entry for it.
     */
    public ScannerConfiguration getLastScanningConfiguration()  {
        return gateway.getScannerConfiguration(Collections.singleton(this)).get(this);
    }
    
    /**
     * The one-entry map is keyed by this object, so the gateway's lookup depends on equals and
     * hashCode below.
     */
    public void setScanningConfiguration(ScannerConfiguration scanningConfiguration)  {
        Map<ScanningInterface, ScannerConfiguration> map = new HashMap<>();
        map.put(this, scanningConfiguration);
        try {
            gateway.setScannerConfiguration(map);
        }catch (Exception e) {
            // Any exception from the gateway, checked or not, is rethrown unchecked with the
            // original kept as the cause, so callers need no throws clause.
            throw new RuntimeException("setScannerConfiguration() threw exception", e);
        }
    }
    
    public Scanning scan() throws ScanFailedException {
        return gateway.scan(this);
    }
    
    /**
     * @return Returns the canChangeChannelWaitTime.
     */
    public boolean canChangeChannelWaitTime() {
        return capabilities.canChangeScanTime();
    }
    
    /**
     * @return Returns the canChangeScanChannels.
     */
    public boolean canChangeScanChannels() {
        return capabilities.canSelectChannels();
    }
    
    /**
     * @return Returns the canChangeRegulatoryDomain.
     */
    public boolean canChangeRegulatoryDomain() {
        return capabilities.canChangeRegulatoryDomain();
    }
    
    /**
     * @return Returns the canChangeSurveyMode.
     */
    public boolean canChangeSurveyMode() {
        return capabilities.canChangeSurveyMode();
    }
    
    /**
     * @return Returns the canChangeScanMode.
     */
    public boolean canChangeScanMode() {
        return capabilities.canChangeScanType();
    }
    
    /**
     * @return Returns the supportedChannels.
     */
    public ChannelSet getSupportedChannels() {
        return capabilities.getSupportedChannels();
    }
    
    @Override
    public int hashCode() {
        // Uses only the unit and handle, which are a subset of the fields equals compares, so
        // equal objects always hash alike. The handle's low 32 bits are XORed in. For handle -1
        // these are all ones, which flips every bit of the unit's hash.
        return scanningUnit.hashCode() ^ (int) handle;
    }
    
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // Exact class match, not instanceof, so a subclass instance never equals a base-class
        // instance.
        if (!other.getClass().equals(getClass())) {
            return false;
        }
        
        ScanningInterface otherInterface = (ScanningInterface) other;
        // Capabilities are left out, so two interfaces that differ only in capabilities count as
        // equal.
        return otherInterface.scanningUnit.equals(scanningUnit) && 
                otherInterface.handle == handle &&
                otherInterface.gateway.equals(gateway) &&
                otherInterface.chipset == chipset;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "ScanningInterface<index: " + handle + ", card: " + scanningUnit + ">";
    }
    
    public ClientGateway getClientGateway() {
        return gateway;
    }
    
    
}
