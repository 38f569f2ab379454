/*
 * Represents one scanning interface of a scanning unit, reached through a client gateway and
 * identified by a handle and a chipset. Capability checks delegate to the CardCapabilities given
 * at construction. Validity checks, scans and configuration reads and writes go through the
 * gateway, which receives this object to identify the interface. activate and deactivate do
 * nothing here. Equality combines unit, handle, gateway and chipset, and hashing uses the unit and
 * the handle.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.CardCapabilities;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.NullClientGateway;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.client.jni.stucture.JniCardCapabilitiesV2;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CardScanner implements Scanner {

    private final ScanningUnit scanningUnit;
    private final long handle;
    private final ClientGateway gateway;
    private final ChipSet chipset;
    private final CardCapabilities capabilities;

    /**
     * Placeholder scanner with handle -1, the unknown scanning unit and chipset, a
     * NullClientGateway and default capabilities. It is an anonymous subclass only to give a fixed
     * toString.
     */
    public static final CardScanner UNKNOWN =
        new CardScanner(UnknownScanningUnit.getInstance(), -1, new NullClientGateway(), ChipSet.UNKNOWN,
                        new JniCardCapabilitiesV2()) {
            @Override
            public String toString() {
                return "UnknownScanningInterface";
            }
        };

    public CardScanner(ScanningUnit scanningUnit, long handle, ClientGateway gateway,
                       ChipSet chipset, CardCapabilities capabilities) {
        this.scanningUnit = scanningUnit;
        this.handle = handle;
        this.gateway = gateway;
        this.chipset = chipset;
        this.capabilities = capabilities;
    }

    @Override
    public boolean isValid() {
        // Reports invalid whenever the gateway knows of no scanning units, without asking about
        // this interface. Otherwise the gateway decides whether this interface is connected.
        if (getClientGateway().getNumberOfScanningUnits() <= 0) {
            return false;
        }
        return getClientGateway().isConnected(this);
    }

    @Override
    public List<Scanning> scan() throws ScanFailedException {
        // Wraps the gateway's single result in a one-element immutable list to fit the Scanner
        // interface.
        return Collections.singletonList(getClientGateway().scan(this));
    }

    @Override
    public String getName() {
        return getScanningUnit().getDeviceName();
    }

    @Override
    public String getFormattedName() {
        return getScanningUnit().getFormattedDeviceName();
    }

    @Override
    public void accept(ScannerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void activate() {
        // no need to do anything
    }

    @Override
    public void deactivate() {
        // no need to do anything
    }

    public Optional<SidekickDeviceInformation> getScanDeviceInformation() {
        return getScanningUnit().getScanDeviceInformation();
    }

    public boolean canChangeChannelWaitTime() {
        return capabilities.canChangeScanTime();
    }

    public boolean canChangeScanChannels() {
        return capabilities.canSelectChannels();
    }

    public boolean canChangeRegulatoryDomain() {
        return capabilities.canChangeRegulatoryDomain();
    }

    public boolean canChangeSurveyMode() {
        return capabilities.canChangeSurveyMode();
    }

    public boolean canChangeScanMode() {
        return capabilities.canChangeScanType();
    }

    /**
     * True if the supported channel set shares at least one channel with
     * ChannelSet.KNOWN_6G_CHANNELS.
     */
    public boolean canScan6Gig() {
        return getSupportedChannels().containsSome(ChannelSet.KNOWN_6G_CHANNELS);
    }

    public ChannelSet getSupportedChannels() {
        return capabilities.getSupportedChannels();
    }

    public ClientGateway getClientGateway() {
        return gateway;
    }

    public ScanningUnit getScanningUnit() {
        return scanningUnit;
    }

    public long getHandle() {
        return handle;
    }

    public boolean hasChipSet(ChipSet chipset) {
        // Compares by identity, as equals does for the chipset.
        return this.chipset == chipset;
    }

    public ChipSet getChipset() {
        return chipset;
    }

    public ScannerConfiguration getLastScanningConfiguration() {
        return gateway.getScannerConfiguration(this);
    }

    public void setScanningConfiguration(ScannerConfiguration scannerConfiguration) {
        // Sends a one-entry map to the gateway. Any exception, checked or not, is rethrown as
        // RuntimeException with the original as its cause.
        Map<CardScanner, ScannerConfiguration> configurations = new HashMap<>();
        configurations.put(this, scannerConfiguration);
        try {
            gateway.setScannerConfiguration(configurations);
        } catch (Exception e) {
            throw new RuntimeException("setScannerConfiguration() threw exception", e);
        }
    }

    @Override
    public int hashCode() {
        // XOR of the unit's hash with the low 32 bits of the handle. For example, handle -1
        // becomes 0xFFFFFFFF and flips every bit of the unit hash. Gateway and chipset are left
        // out, which still gives equal objects equal hashes.
        return scanningUnit.hashCode() ^ (int)handle;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Uses a getClass comparison rather than instanceof, so UNKNOWN's anonymous class never
        // equals a plain CardScanner, even with matching fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        CardScanner other = (CardScanner)obj;
        return other.scanningUnit.equals(scanningUnit)
            && other.handle == handle
            && other.gateway.equals(gateway)
            && other.chipset == chipset;
    }

    @Override
    public String toString() {
        return "ScanningInterface<index: " + handle + ", card: " + scanningUnit + ">";
    }
}
