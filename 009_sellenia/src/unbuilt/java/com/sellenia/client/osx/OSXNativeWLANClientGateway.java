/*
 * Adapts one native CoreWLAN scanner to the ClientGateway interface. The constructor activates the
 * scanner and records its single scanning unit. getScanningInterfaceList wraps each recorded unit
 * in a CardScanner that points back to this gateway. scan hands the work to the native scanner no
 * matter which CardScanner is passed. Configuration is not stored, and listeners are only kept in
 * an UpdateSupport.
 */
package com.sellenia.client.osx;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.OSXCardCapabilities;
import com.sellenia.client.ScanFailedException;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.constants.ChipSet;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;
import com.sellenia.wifi.ScanningUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSXNativeWLANClientGateway implements ClientGateway {

    private static final Logger LOGGER = LoggerFactory.getLogger(OSXNativeWLANClientGateway.class);

    private final OSXCoreWLANScanner scanner;
    /**
     * Filled once in the constructor, so it holds exactly one unit; getNumberOfScanningUnits
     * returns the matching constant 1.
     */
    private final List<ScanningUnit> scanningUnits = new ArrayList<>();
    private final UpdateSupport deviceUpdateSupport = new UpdateSupport();

    public OSXNativeWLANClientGateway(TimeSource timeSource) {
        scanner = new OSXCoreWLANScanner(timeSource);

        scanner.activate();

        ScanningUnit scanningUnit = scanner.getScanningUnit();
        scanningUnits.add(scanningUnit);
    }

    @Override
    public Scanning scan(CardScanner scanner) {
        // Stays null when the native scan throws ScanFailedException; the message is logged and
        // null is returned to the caller.
        Scanning scanning = null;
        try {
            // The scanning interface parameter is ignored; this gateway has a single native scanner.
            scanning = this.scanner.scan().get(0);
        } catch (ScanFailedException e) {
            LOGGER.error(e.getMessage());
        }
        return scanning;
    }

    @Override
    public void addScannerEventListener(UpdateListener updateListener) {
        deviceUpdateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeScannerEventListener(UpdateListener updateListener) {
        deviceUpdateSupport.removeUpdateListener(updateListener);
    }

    @Override
    public void setScannerConfiguration(Map<CardScanner, ScannerConfiguration> scannerConfigurations) {
        // Nothing to do here at this point.
    }

    @Override
    public ScannerConfiguration getScannerConfiguration(CardScanner cardScanner) {
        // Returns a new default configuration on every call, since setScannerConfiguration keeps
        // nothing.
        return new ScannerConfiguration();
    }

    @Override
    public List<CardScanner> getScanningInterfaceList() {
        List<CardScanner> scanningInterfaces = new ArrayList<CardScanner>();
        // The index is the position of the unit in scanningUnits, so the single unit gets index 0.
        int index = 0;
        for (ScanningUnit scanningUnit : scanningUnits) {
            CardScanner cardScanner = new CardScanner(
                    scanningUnit,
                    index,
                    this,
                    ChipSet.APPLE,
                    new OSXCardCapabilities());
            scanningInterfaces.add(cardScanner);

            index++;
        }
        return scanningInterfaces;
    }

    @Override
    public int getNumberOfScanningUnits() {
        return 1;
    }

    @Override
    public boolean isConnected(CardScanner scanningInterface) {
        // Reports every interface as connected, without checking the argument.
        return true;
    }
}
