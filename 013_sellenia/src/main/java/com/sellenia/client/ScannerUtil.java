/*
 * Starts a scanning system that feeds the caller's sink, and offers a console demo that prints
 * each measurement. Construction creates user and system settings over the shared transaction
 * manager. startWith then builds a DefaultScanningSystem from a fresh system-clock time source, a
 * gateway the factory creates for that same time source, and selection objects over the user
 * settings, and starts it. Scannings flow from that system into the given sink. stop shuts the
 * system down and needs an earlier startWith call.
 */
package com.sellenia.client;

import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.DefaultScanningSystem;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.util.Optional;

import javafx.beans.property.SimpleIntegerProperty;

public class ScannerUtil {
    
    /**
     * Built with an empty Optional; each startWith call asks it for a new gateway.
     */
    private DefaultClientGatewayFactory clientGatewayFactory = new DefaultClientGatewayFactory(
            Optional.empty());
    
    private ScanningSystem scanningSystem;
    private final UserSettings userSettings;
    private final SystemSettings systemSettings;
    private final TransactionManager transactionManager =
            TransactionManager.getInstance();
    
    public ScannerUtil() {
        this.userSettings = new UserSettings(transactionManager);
        this.systemSettings = new SystemSettings(transactionManager);
    }
    
    public void startWith(ScanningSink sink) {
        TimeSource timeSource = SystemClock.timeSource();
        // The same time source goes to both the scanning system and the gateway so they read one
        // clock. A second call overwrites the field, so only the latest system can be stopped
        // through this object.
        scanningSystem = new DefaultScanningSystem(
                timeSource, 
                sink, 
                clientGatewayFactory.create(timeSource),
                new RegulatoryDomainSelection(userSettings),
                new AutomaticChannelConfigurationSelection(userSettings),
                new StartElpScannerSelection(userSettings),
                new ElpPortSelection(userSettings),
                new SimpleIntegerProperty(0), 
                systemSettings,
                ApplicationScanningState.newAlwaysEnabledInstance());
        scanningSystem.start();
    }
    
    /**
     * Valid only after startWith; before that the scanning system field is still null and this
     * call throws NullPointerException.
     */
    public void stop() {
        scanningSystem.shutdown();
    }
    
    /**
     * Constructs, starts with the sink and returns the running instance, which the caller keeps so
     * it can call stop later.
     */
    public static ScannerUtil start(ScanningSink sink) {
        ScannerUtil scannerUtil = new ScannerUtil();
        scannerUtil.startWith(sink);
        
        return scannerUtil;
    }
    
    /**
     * Demo entry point that never calls stop; it only prints what the sink receives.
     */
    public static void main(String[] args) {
        start(new ScanningSink() {
            @Override
            public void push(Scanning scanning) {
                for (Measurement it : Elements.of(scanning.measurements())) {
                    AccessPointMeasurement apMeasurement =
                            it.getAccessPointMeasurement();
                    StationMeasurement s = it.getStationMeasurement();
                    // One line per measurement: timestamp, station signal strength, then station
                    // and access-point channels in brackets, then the access-point MAC, e.g. "T:
                    // -60 [6  6] M".
                    System.out.println(
                            String.format("%s: %s [%s  %s] %s", 
                                    it.getTimestamp(), 
                                    s.getSignalStrength(), 
                                    s.getChannel(), 
                                    apMeasurement.getChannel(), 
                                    apMeasurement.getMac()));
                }
            }
            
        });
    }
    
}
