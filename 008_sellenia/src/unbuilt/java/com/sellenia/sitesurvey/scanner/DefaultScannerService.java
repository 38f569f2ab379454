/*
 * Scanner service that lists the available scanners and switches the active one through a
 * ProxyScanner. listScanners builds a fresh list on each call: one card scanner per interface in
 * the snapshot, the shared RTLS scanners when that feature is enabled, and the CoreWLAN scanner on
 * OS X. Registered listeners are notified of both snapshot changes and proxy updates. activate
 * deactivates the proxy's current target before activating and installing the new scanner.
 */
package com.sellenia.sitesurvey.scanner;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.ScanningInterfaceSnapshot;
import com.sellenia.client.SnapshotListener;
import com.sellenia.client.T301ConfigurationGateway;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.scanner.osx.CoreWLANScanner;

import java.util.ArrayList;
import java.util.List;

public class DefaultScannerService implements ScannerService {

    private final ScanningInterfaceSnapshot snapshot;
    private final EpeRssiScanner epeRssiScanner;
    private final CardScannerFactory cardScannerFactory;
    private final ProxyScanner proxyScanner;
    private final ElpScanner elpScanner;
    private final Scanner coreWLANScanner;

    public DefaultScannerService(
            ScanningInterfaceSnapshot snapshot, 
            TimeSource clock,
            ProxyScanner proxyScanner, 
            T301ConfigurationGateway  t301Configurationgateway ) {
        this.snapshot = snapshot;
        this.proxyScanner = proxyScanner;
        
        this.epeRssiScanner = new EpeRssiScanner(clock);
        this.cardScannerFactory = new CardScannerFactory(t301Configurationgateway, snapshot);
        this.elpScanner = new ElpScanner();
        // The CoreWLAN scanner exists only on OS X; elsewhere the field is null, and listScanners
        // uses the same OS check to skip it.
        if (OS.get().equals(OS.OSX)) {
            coreWLANScanner = new CoreWLANScanner(clock);
        }
        else {
            coreWLANScanner = null;
        }
    }

    @Override
    public List<Scanner> listScanners() {
        List<Scanner> result = new ArrayList<Scanner>();
        // New card scanner instances are created on every call, but CardScanner equality by
        // interface and snapshot makes them equal to earlier ones for the same interface.
        for (ScanningInterface each : snapshot.getInterfaceList()) {
            result.add(cardScannerFactory.createFrom(each));
        }
        if (FeatureManager.getInstance().getRtlsFeatureSelection().isRTLSEnabled()) {
                // The same EPE RSSI and ELP instances are returned on every call, and only while
                // the RTLS feature is enabled at the time of the call.
                result.add(epeRssiScanner);
                result.add(elpScanner);
        }
        if (OS.get().equals(OS.OSX)) {
            result.add(coreWLANScanner);
        }
        return result;
    }

    @Override
    public Scanner getActiveScanner() {
        return proxyScanner.getScanner();
    }

    @Override
    public void addUpdateListener(final UpdateListener listener) {
        // Each call registers a new snapshot listener that ignores both interface lists and only
        // notifies; nothing here removes it.
        snapshot.addSnapshotListener(new SnapshotListener() {

            @Override
            public void snapshotUpdated(List<ScanningInterface> current, List<ScanningInterface> old) {
                listener.stateUpdated();
            }

        });
        proxyScanner.addUpdateListener(listener);
    }

    @Override
    public void activate(Scanner scanner) {
        // The current target is deactivated first, then the new scanner is activated, and only
        // after that is it installed in the proxy, so getActiveScanner returns it only once
        // activation has finished.
        proxyScanner.deactivate();
        scanner.activate();
        proxyScanner.setScanner(scanner);
    }
}
