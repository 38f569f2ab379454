/*
 * Command-line check that starts the scanning system, limits every card scanner to channel 1 and
 * inspects each scan through a sink. The sink keeps measurements with a parsed Meru information
 * element and station signal above -40 dBm, keyed by the element's access point ethernet MAC. When
 * more than one distinct key is found, it logs each of those measurements. main registers a
 * shutdown hook before starting, so exit stops the scanners and logs the run time measured from
 * class load. startScanning creates scanningSystem lazily, and the sink, stopScanning and
 * isScanning read it.
 */
package com.sellenia.client.tools;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.DefaultClientGatewayFactory;
import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.DefaultScanningSystem;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.ie.InformationElementParser;
import com.sellenia.wifi.ie.MeruInformationElement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.SimpleIntegerProperty;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.InstanceofPredicate;
import org.apache.log4j.Logger;

/**
 * Test tool that scans channel 1 with the card scanners and reports
 * when more than one strong Meru signal is seen.
 */
public class MeruDriverTestTool {

    private final static Logger LOGGER = Logger.getLogger(MeruDriverTestTool.class);
    /**
     * Read by logInfo; while false, the default for an unassigned boolean, messages go to
     * SimpleConsoleLogger instead of log4j.
     */
    private static boolean isLogger;

    /**
     * Set once when the class loads, so exit reports time from then, not from when scanning
     * started.
     */
    private static final TimePoint startTime = SystemClock.now();

    /**
     * Both settings objects wrap the same TransactionManager instance and feed the selections
     * passed to DefaultScanningSystem.
     */
    private final UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
    private final SystemSettings systemSettings = new SystemSettings(TransactionManager.getInstance());
    ScanningSystem scanningSystem;
    /**
     * Guards exit so stopScanning runs at most once, even when exit is called again.
     */
    private boolean isExit;

    /**
     * Creates the scanning system with a sink that checks the Meru IEs of each scan.
     */
    private void initScanning() {

        logInfo("initializing scanning");

        final DefaultClientGatewayFactory clientGatewayFactory = new DefaultClientGatewayFactory(Optional.empty());

        final ScanningSink sink = new ScanningSink() {

            // Called with each scan; it reads the scanningSystem field at call time, not when the
            // sink was built.
            @Override
            public void push(Scanning scanning) {
                // Ignore the scan unless it comes from the scanning unit of every active card scanner.
                Set<Scanner> scanners = new HashSet<>(scanningSystem.getActiveScanners().getScanners());
                // filter removes non-CardScanner entries in place, which is why the active
                // scanners are first copied into a new set.
                CollectionUtils.filter(scanners,
                    new InstanceofPredicate(CardScanner.class));

                CardScanner scanner = null;
                for (Scanner s : scanners) {
                    CardScanner card = (CardScanner) s;
                    Object scannerDeviceMacAddress =
                        card.getScanningInterface().getScanningUnit().getMacAddress();
                    Object clientMacAddress =
                        scanning.getScanningUnit().getMacAddress();
                    // A scan is processed only if its unit MAC equals that of every card scanner;
                    // with no card scanners the loop does nothing and every scan is processed.
                    if (!scannerDeviceMacAddress.equals(clientMacAddress))
                    {
                        return;
                    }
                }

                // Collect measurements with a Meru IE stronger than -40 dBm, keyed by the AP's ethernet MAC.
                HashMap<Object, Measurement> dictStrongMeruScans = new HashMap<>();
                if (scanning != null) 
                {
                    for (Measurement measurement : Elements.of(scanning.measurements())) {
                        StationMeasurement station =
                            (StationMeasurement) measurement.getStationMeasurement();

                        AccessPointMeasurement ap = (AccessPointMeasurement)
                            measurement.getAccessPointMeasurement();
                        byte[] infoElements = ap.getInformationElementBytes();
                        // Parse only the Meru IE.
                        InformationElementParser parser = new
                            InformationElementParser(Collections.singletonList(MeruInformationElement.FACTORY));
                        Set<?> parsedInfoElements = parser.parse(infoElements);
                        // Access points without a Meru element are skipped; when several parse,
                        // only the first one the set's iterator yields is used, and set order is
                        // not fixed.
                        if(parsedInfoElements == null || parsedInfoElements.isEmpty())
                            continue;
                        if(parsedInfoElements.size() > 1)
                            logInfo("Received multiple Meru IEs");
                        Object informationElement = parsedInfoElements.iterator().next();
                        MeruInformationElement meruie = (MeruInformationElement) informationElement;
                        // The test is strictly above -40 dBm, so -35 is kept and -40 is not; a
                        // later measurement whose element has the same ethernet MAC replaces the
                        // earlier one, leaving one entry per such MAC.
                        if (station.getSignalStrength().dBmValue() > -40.0) {
                            dictStrongMeruScans.put(meruie.getAccessPointEthernetMacAddress(), measurement);
                        }
                    }
                } else {
                    logInfo("invalid scanning result: NULL");
                }

                // Two radios reporting one ethernet MAC count once; two different ethernet MACs,
                // for example both at -30 dBm, give size 2 and trigger the report.
                int numberOfDictStrongMeruScans = dictStrongMeruScans.size();
                Collection<Measurement> strongMeruIeMeasurements = dictStrongMeruScans.values();
                if (numberOfDictStrongMeruScans > 1) {
                    logInfo("ERROR, more than 1 strong signal:");
                    for (Measurement measurement : strongMeruIeMeasurements) {
                        StationMeasurement station =
                            (StationMeasurement) measurement.getStationMeasurement();

                        AccessPointMeasurement ap = (AccessPointMeasurement)
                            measurement.getAccessPointMeasurement();
                        // The element is parsed again here only to print its ethernet MAC next to
                        // the radio MAC, signal and channel.
                        byte[] infoElements = ap.getInformationElementBytes();
                        // Parse only the Meru IE.
                        InformationElementParser parser = new
                            InformationElementParser(Collections.singletonList(MeruInformationElement.FACTORY));
                        Set<?> parsedInfoElements = parser.parse(infoElements);
                        if(parsedInfoElements == null || parsedInfoElements.isEmpty())
                            continue;
                        if(parsedInfoElements.size() > 1)
                            logInfo("Received multiple Meru IEs");
                        Object informationElement = parsedInfoElements.iterator().next();
                        MeruInformationElement meruie = (MeruInformationElement) informationElement;
                        logInfo("APMac:" + ap.getMac().toString() +
                            " EthernetMac:" + meruie.getAccessPointEthernetMacAddress().toString() +
                            " rssi:" + station.getSignalStrength().toDbmString() + " dBm" +
                            " channel:" + ap.getChannel().toString());
                    }
                }

            }
        };
        TimeSource timeSource = SystemClock.timeSource();
        // Wires in the system time source, the sink, a client gateway made from that time source,
        // selections read from user settings, an integer property starting at 0, system settings
        // and a scanning state that is always enabled.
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
            ApplicationScanningState.newAlwaysEnabledInstance()
        );
    }

    private void startScanning() {
        logInfo("starting scanning...");
        // Lazy creation lets one tool instance reuse a single scanning system across calls.
        if(scanningSystem == null) {
            initScanning();
        }
        // Starting and channel changes happen between startConfigurationChange and
        // endConfigurationChange; the finally block ends the change even when start or setChannels
        // throws.
        scanningSystem.getScannerConfigurationController().startConfigurationChange();
        try {
            scanningSystem.start();

            Set<Scanner> scanners = new HashSet<>(scanningSystem.getActiveScanners().getScanners());
            CollectionUtils.filter(scanners,
                new InstanceofPredicate(CardScanner.class));

            CardScanner scanner = null;
            for (Scanner s : scanners) {
                CardScanner card = (CardScanner) s;

                final ScanningInterface scanningInterface = card.getScanningInterface();
                // Restricts each card scanner's interface to the single channel 1.
                scanningSystem.getScannerConfigurationController().setChannels(scanningInterface, ChannelSet.fromNumbers(1));

            }

            } finally {

            scanningSystem.getScannerConfigurationController().endConfigurationChange();
            }
    }

    private void stopScanning() {
        // stop the scanning if it is running
        if (scanningSystem != null) {
            // Shutdown is skipped when no scanner thread is active, for example when start never
            // got scanners running.
            if(isScanning()) {
                scanningSystem.shutdown();
                logInfo("shutting down scanning system...");
            }
        }
    }

    private boolean isScanning() {
        // Needs scanningSystem to be set; stopScanning checks that before calling.
        return scanningSystem.getScannerController().getNumberOfActiveThreads() > 0;
    }

    /**
     * When the application exit, make sure the scanning (if any) stops
     *
     */
    void exit() {
        if (!isExit) {
            stopScanning();
            isExit = true;
        }
        // Logged on every call, not only the first, as a closed interval from class load to now.
        logInfo("total test time: " + TimeInterval.closed(startTime, SystemClock.now()).length());
    }



    /**
     * Every message of the tool, including those from the sink, goes through here.
     */
    void logInfo(String message) {
        if(isLogger) {
            LOGGER.info(message);
        } else {
            SimpleConsoleLogger.log(message);
        }
    }

    /**
     * @param args ignored
     */
    public static void main(String[] args) {
        final MeruDriverTestTool tool = new MeruDriverTestTool();
        Thread.currentThread().setName("MeruDriverTestTool");
        tool.logInfo("starting...");

        // add an exit handler, so we can stop the scanning
        // when the application terminates
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // Runs during JVM shutdown, for example on Ctrl+C, and stops any active scanners
                // through exit.
                tool.exit();
            }
        });

        // The hook is registered first, so a shutdown during startup still reaches exit.
        tool.startScanning();
    }
}
