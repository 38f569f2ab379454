/*
 * Wraps one WLAN card's scanning interface as a scanner and checks it against a shared interface
 * snapshot. activate puts the card into survey mode and, if the card's current channel and band
 * settings differ from the last stored ones, writes the stored ones back. deactivate returns the
 * card to normal WLAN mode. Each scan yields exactly one scanning. Equality and hashing use both
 * the interface and the snapshot, so separately created scanners for the same pair compare equal.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.ScanningInterfaceSnapshot;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanning.ScanningConfiguration;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class CardScanner implements Scanner {

    private static final Logger LOGGER = Logger.getLogger(CardScanner.class);
    
    private final ScanningInterface scanningInterface;
    private final ScanningInterfaceSnapshot snapshot;

    public CardScanner(ScanningInterface scanningInterface, ScanningInterfaceSnapshot snapshot) {
        this.scanningInterface = scanningInterface;
        this.snapshot = snapshot;
    }

    @Override
    public boolean isValid() {
        // Validity is decided entirely by the snapshot, based on whether it still accepts this
        // interface.
        return snapshot.isValid(scanningInterface);   
    }
    
    @Override
    public List<Scanning> scan() throws ScanFailedException {
        // The single result is wrapped in an immutable singleton list, so callers cannot add to
        // it.
        return Collections.singletonList(scanningInterface.scan());
    }

    public ScanningInterface getScanningInterface() {
        return scanningInterface;
    }
    
    /**
     * @return a user presentable name for this scanner.
     */
    @Override
    public String getName() {
        return scanningInterface.getCard().getDeviceName();
    }
    
    @Override
    public int hashCode() {
        // XOR of the same two fields that equals compares, which keeps hashCode consistent with
        // equals.
        return scanningInterface.hashCode() ^ snapshot.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // This requires an exact class match, so a CardScanner's equals returns false for a
        // T301Scanner even when both have the same interface and snapshot.
        if (obj.getClass() != getClass()) {
            return false;
        }
        
        CardScanner that = (CardScanner) obj;
        return that.scanningInterface.equals(scanningInterface) && that.snapshot.equals(snapshot);
    }

    @Override
    public void accept(ScannerVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void activate() {
        configure();
    }

    private void configure() {
        scanningInterface.setMode(WlanScannerMode.SURVEY_MODE);

        final ScanningConfiguration lastStoredConfig = scanningInterface.getLastScanningConfiguration();
        final ScanningConfiguration currentConfig = scanningInterface.getCurrentScanningConfiguration();

        // The settings are written only when the two configurations differ, in this order: channel
        // wait time, bands, then channels. Both configurations are logged at debug level first.
        if (!lastStoredConfig.equals(currentConfig)) {
            LOGGER.debug("*Current config\n" + currentConfig);
            LOGGER.debug("*Last stored config\n" + lastStoredConfig);
            
            scanningInterface.setChannelWaitTime(lastStoredConfig.getChannelWaitTime());
            scanningInterface.setScanBands(lastStoredConfig.getScanBands());
            scanningInterface.setScanChannels(lastStoredConfig.getScanChannels());
        }
    }

    @Override
    public void deactivate() {
        // Only the mode is reset here; the channel and band settings applied in configure stay on
        // the card.
        scanningInterface.setMode(WlanScannerMode.NORMAL_WLAN_MODE);
    }

    public ScanningInterfaceSnapshot getSnapshot() {
        return this.snapshot;
    }
}
