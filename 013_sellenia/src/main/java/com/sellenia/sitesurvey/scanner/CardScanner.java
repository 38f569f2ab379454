/*
 * Wraps one scanning interface as a Scanner and hands validity, scanning, naming and device
 * information to that interface, its client gateway and its scanning unit. Identity rests wholly
 * on the wrapped interface. Two wrappers around the same interface are therefore equal and hash
 * alike, which lets freshly built wrappers collapse into one entry in a set.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScanningInterface;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Encapsulates a physical WLAN scanner card.
 */
public class CardScanner implements Scanner {
    
    private static final Logger LOGGER = Logger.getLogger(CardScanner.class);

    private final ScanningInterface scanningInterface;

    public CardScanner(ScanningInterface scanningInterface) {
        this.scanningInterface = scanningInterface;
    }

    @Override
    public boolean isValid() {
        // A gateway reporting zero or fewer scanning units makes the scanner invalid before the
        // connection is checked at all.
        if (scanningInterface.getClientGateway().getNumberOfScanningUnits() <= 0) {
            return false;
        }
        
        return scanningInterface.getClientGateway().isConnected(scanningInterface);
    }

    @Override
    public List<Scanning> scan() throws ScanFailedException {
        // Each call yields exactly one scan result in an immutable single-element list; a
        // ScanFailedException from the interface propagates unchanged.
        return Collections.singletonList(scanningInterface.scan());
    }

    public ScanningInterface getScanningInterface() {
        return scanningInterface;
    }

    @Override
    public String getName() {
        return scanningInterface.getScanningUnit().getDeviceName();
    }

    @Override
    public String getFormattedName() {
        return scanningInterface.getScanningUnit().getFormattedDeviceName();
    }

    @Override
    public int hashCode() {
        return scanningInterface.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass is never equal to a plain
        // CardScanner.
        if (obj.getClass() != getClass()) {
            return false;
        }
        CardScanner other = (CardScanner) obj;
        return other.scanningInterface.equals(this.scanningInterface);
    }

    @Override
    public void accept(ScannerVisitor visitor) {
        visitor.visit(this);
    }
    
    @Override
    public void activate() {
        // No handling needed
    }

    @Override
    public void deactivate() {
        // No handling needed
    }
    
    /**
     * Empty when the scanning unit reports no device information.
     */
    public Optional<ScanDeviceInformation> getScanDeviceInformation() {
        return scanningInterface.getScanningUnit().getScanDeviceInformation();
    }

}
