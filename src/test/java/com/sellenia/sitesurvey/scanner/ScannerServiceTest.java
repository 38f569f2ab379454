/*
 * Builds the scanner controller and the default scanner service around one ActiveScanners
 * instance, which is the state the two share. The service activates scanners into it and the
 * controller runs them and pushes every scanning into a blocking-queue sink. Preferences live in a
 * SQLite file under a temporary data directory whose tables are created before any settings object
 * is built. Scanning reaches the sink only when the adapter is listed as connected, the controller
 * is started and the scanner is activated.
 */
package com.sellenia.sitesurvey.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.client.FakeClientGateway;
import com.sellenia.client.ScanningInterface;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.preferences.PreferencesMigrator;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.DefaultConnectedScanningInterfaces;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.ScannerConfigurationController;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.SimpleIntegerProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scanner service as the scanning system joins it: a connected adapter of the fake client gateway is offered,
 * activated, and the scanner controller pushes its scans into the sink.
 */
public class ScannerServiceTest {

    /**
     * A fresh folder per test keeps each test's preferences database separate.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Receives scannings from the controller's threads. poll with a timeout lets the test wait for
     * one without a fixed sleep.
     */
    private final BlockingQueue<Scanning> sink = new LinkedBlockingQueue<>();
    private FakeClientGateway gateway;
    private DefaultConnectedScanningInterfaces connected;
    private ScannerController controller;
    private DefaultScannerService service;

    @Before
    public void setUp() throws Exception {
        // The data directory must point into the temporary folder before the preferences file path
        // is resolved below.
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + FilePathsUtil.getCustomEssPrefencesFilePath().toAbsolutePath())) {
            // The tables have to exist before UserSettings and the selections built on it read
            // preferences.
            new PreferencesMigrator().createTables(connection);
        }
        TimeSource timeSource = () -> TimePoint.from(1_000L);
        // A fake gateway whose scans report five access points each, stamped by a clock fixed at
        // 1000 ms.
        gateway = new FakeClientGateway(timeSource, 0, 5);
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        // This single ActiveScanners object is handed to both the controller and the service.
        // Activation through the service is visible to the controller only because of that.
        ActiveScanners activeScanners = new ActiveScanners(new ScannerConfigurationController(),
                new RegulatoryDomainSelection(userSettings), new AutomaticChannelConfigurationSelection(userSettings),
                ApplicationScanningState.newAlwaysEnabledInstance(), new ElpPortSelection(userSettings),
                new SimpleIntegerProperty(0), 3, 10, false);
        connected = new DefaultConnectedScanningInterfaces();
        controller = new ScannerController(sink::add, activeScanners);
        // The service lists scanners for adapters of the given gateway that are registered in the
        // connected set.
        service = new DefaultScannerService(Collections.singletonList(gateway), timeSource,
                activeScanners, connected);
    }

    @After
    public void tearDown() {
        // Cleared so the temporary data directory does not leak into tests that run later in the
        // same JVM.
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    @Test
    public void activatedFakeAdapterScansIntoTheSinkUntilDeactivated() throws Exception {
        ScanningInterface adapter = gateway.getScanningInterfaceList().get(0);
        // The adapter is marked connected before listing, and the one-scanner assertion depends on
        // it.
        connected.addConnectedScanningInterface(adapter);
        List<Scanner> scanners = service.listScanners();
        assertEquals(1, scanners.size());

        // The controller is started before activation, which is the order the scanning path is
        // exercised in here.
        controller.start();
        try {
            service.activate(scanners.get(0));
            // Waits at most ten seconds for the first scanning; null means nothing reached the
            // sink.
            Scanning scanning = sink.poll(10, TimeUnit.SECONDS);
            assertNotNull(scanning);
            assertEquals(5, scanning.getMeasurementCount());
            assertEquals(adapter.getScanningUnit(), scanning.getScanningUnit());

            service.deactivate(scanners.get(0));
            // Deactivation through the service has to leave the controller with no scanning
            // threads.
            assertEquals(0, controller.getNumberOfActiveThreads());
        } finally {
            // Stopped in finally so a failed assertion does not leave controller threads running.
            controller.stop();
        }
    }

    @Test
    public void anAdapterActivatedWhileTheControllerIsStoppedDoesNotScan() throws Exception {
        connected.addConnectedScanningInterface(gateway.getScanningInterfaceList().get(0));
        // Activation succeeds although the controller was never started.
        service.activate(service.listScanners().get(0));

        assertEquals(0, controller.getNumberOfActiveThreads());
        // One second without a scanning is taken as evidence that nothing scans.
        assertNull(sink.poll(1, TimeUnit.SECONDS));
    }
}
