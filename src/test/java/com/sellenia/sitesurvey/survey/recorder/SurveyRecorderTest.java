/*
 * Runs a survey recorder fed by a scanning source and, in one test, by the fake GPS receiver. It
 * checks that a finished recording lands in the domain's survey repository and its access points
 * in the access point service. A settable clock, advanced by the tests, stamps the fake adapter's
 * scans and the recording builder. One test also drives the recording builder alone to check that
 * a throughput session with a result is kept with that result.
 */
package com.sellenia.sitesurvey.survey.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.DefaultCommandHistory;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.accesspoint.SimpleAssociationSource;
import com.sellenia.client.FakeClientGateway;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.gps.GpsCoordinate.Quadrant;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.sitesurvey.gps.GpsProjectionist;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.DefaultRecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ThroughputSession;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.preferences.NullApplicationPreferences;
import com.sellenia.sitesurvey.preferences.PreferencesMigrator;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.esx.store.InMemoryBinaryStore;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The survey recorder as SiteSurveyApplication joins it: fed by the scanning source and the GPS receiver, saving the
 * finished recording into the project's survey repository and the measured access points into the access point service.
 */
public class SurveyRecorderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Milliseconds of the test clock. Tests move it forward so scans and recording events get
     * increasing times.
     */
    private final AtomicLong now = new AtomicLong(1_000L);
    private final TimeSource clock = () -> TimePoint.from(now.get());
    private DefaultSiteSurveyDomain domain;
    private AccessPointService accessPointService;
    private SurveyRecorder recorder;
    private DefaultScanningSource scanningSource;
    private CardScanner adapter;

    @Before
    public void setUp() throws Exception {
        // Preferences go to a temporary data directory, and their tables exist before UserSettings
        // is built.
        System.setProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY, folder.newFolder("data").getPath());
        try (Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + FilePathsUtil.getCustomEssPrefencesFilePath().toAbsolutePath())) {
            new PreferencesMigrator().createTables(connection);
        }
        UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
        domain = new DefaultSiteSurveyDomain();
        accessPointService = new AccessPointService(domain.getAccessPointRepository(),
                domain.getAntennaTypeRepository(), new DefaultCommandHistory(), domain.getSurveyRepository(),
                new NullApplicationPreferences(), new GroupingLogicFactory(), new RegulatoryDomainSelection(userSettings),
                domain.getAccessPointMeasurementIdCache(), domain.getBleDeviceMeasurementIdCache(),
                new NoOpAnalyticsService());
        InMemoryBinaryStore binaryStore = new InMemoryBinaryStore();
        // The binary store is created once and returned by the supplier, so every request for a
        // store gets the same in-memory instance.
        recorder = new SurveyRecorder(domain.getSurveyRepository(), new DefaultRecordingBuilder(clock),
                () -> binaryStore, accessPointService, null, null, new GpsProjectionist(domain.getMapRepository()),
                new ScanningService(),
                new SimpleAssociationSource(), userSettings, () -> "surveyor");
        scanningSource = new DefaultScanningSource();
        // The recorder is the source's sink, so each push in scan() goes to the recorder.
        scanningSource.addSink(recorder);
        // A fake adapter with four access points per scan, driven by the test clock.
        adapter = new CardScanner(new FakeClientGateway(clock, 0, 4).getScanningInterfaceList().get(0));
    }

    @After
    public void tearDown() {
        System.clearProperty(FilePathsUtil.DATA_DIRECTORY_PROPERTY);
    }

    @Test
    public void recordedScansOfTheFakeAdapterBecomeASurveyAndMyAccessPoints() throws Exception {
        recorder.start();
        scan();
        scan();
        // Stopping the recorder is what produces the saved survey checked below.
        recorder.stop();

        SurveyRepository surveys = domain.getSurveyRepository();
        assertEquals(1, surveys.size());
        // Two scans of four access points give 2 × 4 = 8 measurements. The four distinct radios
        // each appear once in the access point service.
        assertEquals(2, surveys.countTotalScannings());
        assertEquals(8, surveys.countTotalMeasurements());
        assertEquals(4, accessPointService.getAllWifiRadios().size());
        // Every access point created from the recording is marked as the user's own.
        assertTrue(accessPointService.getAllAccessPoints().stream().allMatch(AccessPoint::isMyAccessPoint));
    }

    @Test
    public void scansBeforeTheStartAndWhilePausedAreNotRecorded() throws Exception {
        // This first scan comes before start and is not recorded. The second comes while paused
        // and is not recorded either, so only the third is counted.
        scan();
        recorder.start();
        recorder.setPaused(true);
        scan();
        recorder.setPaused(false);
        scan();
        recorder.stop();

        assertEquals(1, domain.getSurveyRepository().countTotalScannings());
    }

    @Test
    public void fixesOfTheFakeGpsBecomeTheSurveyRouteOnTheMapTheyFallOn() throws Exception {
        // The property is set only while the receiver is created and is cleared at once, so it
        // cannot affect other code that reads it later.
        System.setProperty("useFakeGpsRecorder", "true");
        GpsReceiverSystem gps = GpsReceiverSystem.create(SystemClock.timeSource());
        System.clearProperty("useFakeGpsRecorder");
        // The recorder receives GPS observations directly as a sink, alongside scannings from the
        // scanning source.
        gps.addGpsObservationSink(recorder);
        DefaultMap floor = new DefaultMap("floor");
        floor.setWidth(4000);
        // The first reference point sits at (1000, 1000). From there x grows by 1000 per minute of
        // longitude eastward and y by 2000 per minute of latitude southward.
        floor.setHeight(4000);
        // the fake GPS reports 60°09.xxx' N, 24°54.xxx' E; the map keeps its shape (a minute of latitude is twice as
        // long as one of longitude there) and has room around that square
        floor.setProjection(new Projection(new ReferencePoint(new Point<>(1000.0, 1000.0), gps(10, 54)),
                new ReferencePoint(new Point<>(2000.0, 1000.0), gps(10, 55)),
                new ReferencePoint(new Point<>(1000.0, 3000.0), gps(9, 54))));
        domain.getMapRepository().add(floor);

        // The test clock is moved to wall time, because the GPS receiver runs on the system clock
        // and its fixes would otherwise fall outside the recording's time span.
        now.set(System.currentTimeMillis());
        // Collecting is enabled before start, so the recorder keeps observations from the start of
        // the recording.
        recorder.setGpsObservationCollectingEnabled(true);
        recorder.start();
        gps.start();
        try {
            // Polls up to 100 × 50 ms = 5 s until the recorder has route edges, and stops as soon
            // as it has any.
            for (int i = 0; i < 100 && !recorder.hasRouteEdges(); i++) {
                Thread.sleep(50);
            }
        } finally {
            // The GPS receiver is shut down even if waiting is interrupted, so its threads do not
            // outlive the test.
            gps.shutdown();
        }
        // Moved again to wall time, so the recording ends after the last fix.
        now.set(System.currentTimeMillis());
        recorder.stop();

        // The single survey from the repository holds the recorded route.
        Route route = domain.getSurveyRepository().listAll().get(0).getRecording().getRoute();
        assertTrue(route.stream().count() >= 2);
        // Compares by reference: every route point must lie on the floor map added above.
        assertTrue(route.stream().allMatch(routePoint -> routePoint.getPosition().getMap() == floor));
    }

    @Test
    public void aThroughputSessionWithResultsIsInTheRecordingOnceWithItsResults() {
        // The recording builder is driven without the recorder here, and the fixed test clock
        // stamps its events.
        DefaultRecordingBuilder builder = new DefaultRecordingBuilder(clock);
        builder.start();
        builder.activeSurveyThroughputSessionStarted(new DefaultThroughputSession(ActiveSurveyMode.IPERF3, "server", 5201,
                128, 1, 1, ActiveSurveyDirection.INBOUND, ActiveSurveyProtocol.TCP, 0, new ArrayList<>()));
        // One second passes, so the throughput result falls after the session start.
        now.addAndGet(1_000L);
        builder.activeSurveyThroughputResult(Collections.singletonList(
                new Throughput(clock.now(), clock.now(), 1, true, 1_000_000L, 1.0, 0, 0, 0, 0)));
        builder.stop();

        // Built with no extra value and a new ID. The session list below must hold exactly one
        // session, and that session must keep the result.
        Recording recording = builder.build(Optional.empty(), new ID());
        List<ThroughputSession> sessions = new ArrayList<>();
        recording.throughputSessionIterator().forEachRemaining(sessions::add);
        assertEquals(1, sessions.size());
        assertTrue(sessions.get(0).getThroughputsIterator().hasNext());
    }

    private static GpsPoint gps(int latitudeMinutes, int longitudeMinutes) {
        // Builds a point at 60° N and 24° E with the given minutes and zero seconds, matching the
        // degrees the existing comment gives for the fake GPS.
        return new GpsPoint(new Latitude(new SexagesimalAngle(60, latitudeMinutes, 0), Quadrant.NORTH),
                new Longitude(new SexagesimalAngle(24, longitudeMinutes, 0), Quadrant.EAST));
    }

    private void scan() throws Exception {
        // Each scan advances the clock by one second, so successive scannings have distinct,
        // increasing times. Only the first scanning of the adapter's result is pushed.
        now.addAndGet(1_000L);
        scanningSource.push(adapter.scan().get(0));
    }
}
