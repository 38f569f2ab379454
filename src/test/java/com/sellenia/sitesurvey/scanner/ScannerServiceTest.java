package com.sellenia.sitesurvey.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + FilePathsUtil.getCustomEssPrefencesFilePath().toAbsolutePath())) {
            new PreferencesMigrator().createTables(connection);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    @Test
    public void activatedFakeAdapterScansIntoTheSinkUntilDeactivated() throws Exception {
        TimeSource timeSource = () -> TimePoint.from(1_000L);
        FakeClientGateway gateway = new FakeClientGateway(timeSource, 0, 5);
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        ActiveScanners activeScanners = new ActiveScanners(new ScannerConfigurationController(),
                new RegulatoryDomainSelection(userSettings), new AutomaticChannelConfigurationSelection(userSettings),
                ApplicationScanningState.newAlwaysEnabledInstance(), new ElpPortSelection(userSettings),
                new SimpleIntegerProperty(0), 3, 10, false);
        DefaultConnectedScanningInterfaces connected = new DefaultConnectedScanningInterfaces();
        BlockingQueue<Scanning> sink = new LinkedBlockingQueue<>();
        ScannerController controller = new ScannerController(sink::add, activeScanners);
        DefaultScannerService service = new DefaultScannerService(Collections.singletonList(gateway), timeSource,
                activeScanners, connected);

        ScanningInterface adapter = gateway.getScanningInterfaceList().get(0);
        connected.addConnectedScanningInterface(adapter);
        List<Scanner> scanners = service.listScanners();
        assertEquals(1, scanners.size());

        controller.start();
        try {
            service.activate(scanners.get(0));
            Scanning scanning = sink.poll(10, TimeUnit.SECONDS);
            assertNotNull(scanning);
            assertEquals(5, scanning.getMeasurementCount());
            assertEquals(adapter.getScanningUnit(), scanning.getScanningUnit());

            service.deactivate(scanners.get(0));
            assertEquals(0, controller.getNumberOfActiveThreads());
        } finally {
            controller.stop();
        }
    }
}
