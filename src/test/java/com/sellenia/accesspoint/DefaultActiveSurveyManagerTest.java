/*
 * Builds a DefaultActiveSurveyManager over a temporary data directory with fresh preference
 * tables, a fixed recording clock and a recording-state property that the tests switch by hand.
 * Two tests start and stop the manager directly, one in ping mode and one in iperf3 mode. The
 * third test sets ping to start on survey and watches the ping system follow the recording state,
 * polling rather than checking once.
 */
package com.sellenia.accesspoint;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.ping.MockPingSystem;
import com.sellenia.sitesurvey.preferences.PreferencesMigrator;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.scanner.MockScannerService;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.survey.recorder.ActiveSurveyRecordingState;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.wifi.MACAddress;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.BooleanSupplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The active survey manager as SiteSurveyApplication joins it on Linux: it drives the MockPingSystem.
 */
public class DefaultActiveSurveyManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockPingSystem pingSystem = new MockPingSystem();
    private final SimpleAssociationSource associations = new SimpleAssociationSource();
    /**
     * This property is shared with the ActiveSurveyRecordingState built below. Setting it is how
     * the tests start and pause a recording.
     */
    private final ObjectProperty<SurveyRecordingState> recording =
            new SimpleObjectProperty<>(SurveyRecordingState.NOT_RECORDING);
    private DefaultActiveSurveyManager manager;

    @Before
    public void setUp() throws Exception {
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        // The data directory property is set first because getCustomEssPrefencesFilePath is read
        // after it. This places the SQLite preferences file, and the tables created in it, inside
        // the temporary folder.
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + FilePathsUtil.getCustomEssPrefencesFilePath().toAbsolutePath())) {
            new PreferencesMigrator().createTables(connection);
        }
        // The recording clock always returns the time point 1000, so recordings get fixed times.
        manager = new DefaultActiveSurveyManager(new DefaultRecordingBuilder(() -> TimePoint.from(1_000L)),
                pingSystem, new ThroughputRunner(associations), associations,
                new ActiveSurveyRecordingState(recording), new MockScannerService(),
                new SystemSettings(TransactionManager.getInstance()), ApplicationScanningState.newAlwaysEnabledInstance());
        // Every test starts from ping mode. The IPERF3 test switches away from it.
        manager.getConfiguration().setSurveyMode(ActiveSurveyMode.PING, false);
    }

    @After
    public void tearDown() {
        // The manager is shut down before the data directory property is cleared.
        manager.shutdown();
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    @Test
    public void startedByHandInPingModeTheManagerRunsThePingSystemUntilStopped() {
        manager.start();
        assertTrue(pingSystem.isRunning());

        manager.stop();
        assertFalse(pingSystem.isRunning());
        assertFalse(manager.isRunning());
    }

    @Test
    public void startedByHandInAnIperfModeWithNoThroughputHostNothingRuns() {
        // With no throughput host configured, start leaves the manager not running.
        manager.getConfiguration().setSurveyMode(ActiveSurveyMode.IPERF3, false);

        manager.start();
        assertFalse(manager.isRunning());
    }

    @Test
    public void pingOnSurveyRunsOnlyWhileTheSurveyIsRecorded() throws Exception {
        associations.getAssociations().put(new MACAddress(0x000336F7L), new DefaultAssociation(new MACAddress(1L), "A"));
        manager.getConfiguration().setPingAutoStart(AutoStartMode.ON_SURVEY, false);
        manager.getConfiguration().setPingHost("localhost", false);

        recording.set(SurveyRecordingState.RECORDING_ACTIVE);
        waitFor(pingSystem::isRunning);
        // Pausing the recording, without stopping it, is enough to stop the ping system.
        recording.set(SurveyRecordingState.RECORDING_PAUSED);
        waitFor(() -> !pingSystem.isRunning());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks at most 100 times, 50 ms apart, which is about 5 seconds. The final assert checks
        // once more, so a condition met only during the last wait still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
