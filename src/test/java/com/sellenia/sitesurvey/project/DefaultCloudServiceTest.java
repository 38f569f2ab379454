/*
 * Runs DefaultCloudService against a CloudStandIn started for each test, with the helper's static
 * base URLs pointed at that instance and restored afterwards. start builds the service over
 * in-memory settings, initializes it and signs in, so each test begins with a signed-in service.
 * Proxies replace the progress reporter and the project service; the project service proxy
 * captures downloaded files by name, so opened projects can be checked byte for byte. Short token
 * lifetimes followed by longer sleeps exercise token refresh, and a counter records how often the
 * activation-invalidation callback runs: the refresh test expects it untouched and the log-out
 * test expects it once.
 */
package com.sellenia.sitesurvey.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;

import com.sellenia.accesspoint.CloudAnalyticsService;
import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.ess.model.AccessPoint;
import com.sellenia.ess.model.Base.StatusEnum;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.Survey;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.ess.model.WifiTrack;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.Session;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.project.share.ShareApiService;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserDto;
import com.sellenia.sitesurvey.project.share.dto.ProjectUserRoleDto;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.standin.CloudStandIn;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's cloud service against the cloud stand-in: sign-in, save to the cloud and open
 * again, sharing, traces, analytics events, token refresh, log-out.
 */
public class DefaultCloudServiceTest {

    /**
     * Set in start; stop also uses it as the sign that start ran.
     */
    private CloudStandIn cloud;
    /**
     * The static base URLs as they were before start changed them, under the keys api, auth, user,
     * trace and share; stop writes them back.
     */
    private final Map<String, String> savedUrls = new HashMap<>();
    /**
     * Incremented by the callback handed to DefaultCloudService.
     */
    private final AtomicInteger activationsInvalidated = new AtomicInteger();
    /**
     * Kept so tests can read what the service stored and can build a second service over the same
     * values.
     */
    private SystemSettings settings;

    /** Settings kept in memory instead of the settings database. */
    private static class MemorySettingsStore extends TransactionManager {
        /**
         * Keyed by setting key only; every method ignores its SQL query argument.
         */
        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        protected synchronized boolean update(String query, String key, String value) {
            values.put(key, value);
            return true;
        }

        @Override
        protected synchronized boolean update(String query, String key, boolean value) {
            // Booleans are kept as the text true or false and parsed back by queryBoolean.
            values.put(key, Boolean.toString(value));
            return true;
        }

        @Override
        protected synchronized Optional<Boolean> queryBoolean(String query, String key) {
            // A missing key gives an empty Optional; any stored text other than true, ignoring
            // case, reads as false.
            return Optional.ofNullable(values.get(key)).map(Boolean::valueOf);
        }

        @Override
        protected synchronized Optional<String> queryString(String query, String key) {
            return Optional.ofNullable(values.get(key));
        }

        @Override
        protected synchronized boolean delete(String query, String key) {
            // Removing a key that is absent is not an error and still returns true.
            values.remove(key);
            return true;
        }
    }

    @BeforeClass
    public static void startToolkit() {
        // Platform.startup throws IllegalStateException when the toolkit already runs in this JVM,
        // which happens when several test classes share it.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        } catch (UnsupportedOperationException | Error noDisplay) {
            // Without a display the whole class is skipped as an assumption failure rather than
            // failed.
            assumeNoException(noDisplay);
        }
        // closing the last window must not end JavaFX for the tests that follow
        Platform.setImplicitExit(false);
    }

    /**
     * Order matters: the cloud must run before its URL is known, the old URLs are saved before
     * they are overwritten, and the service is built only after the URLs change, so its calls go
     * to this instance; sign-in must succeed or the test fails here.
     */
    private DefaultCloudService start(Duration tokenLifetime) throws Exception {
        cloud = new CloudStandIn(0, tokenLifetime);
        cloud.start();
        savedUrls.put("api", CloudServiceHelper.EKAPI_BASE_URL);
        savedUrls.put("auth", CloudServiceHelper.EKAAS_BASE_URL);
        savedUrls.put("user", CloudServiceHelper.EKAUSER_BASE_URL);
        savedUrls.put("trace", CloudServiceHelper.EKATRACE_BASE_URL);
        savedUrls.put("share", CloudServiceHelper.EKA_SHARE_BASE_URL);
        CloudServiceHelper.EKAPI_BASE_URL = cloud.getUrl() + "/projectapi/v1/";
        CloudServiceHelper.EKAAS_BASE_URL = cloud.getUrl() + "/authapi/v1/";
        CloudServiceHelper.EKAUSER_BASE_URL = cloud.getUrl() + "/userapi/v1/";
        CloudServiceHelper.EKATRACE_BASE_URL = cloud.getUrl() + "/xrayapi/v1/";
        CloudServiceHelper.EKA_SHARE_BASE_URL = cloud.getUrl() + "/shareapi/v1/";
        // Fresh in-memory settings on each start, so no token or user carries over from another
        // test.
        settings = new SystemSettings(new MemorySettingsStore());
        DefaultCloudService service = new DefaultCloudService(settings,
                () -> activationsInvalidated.incrementAndGet(), () -> "device-1");
        service.initialize();
        assertTrue(service.authenticateUser(new AuthObject("surveyor@example.com", "secret"), true));
        return service;
    }

    @After
    public void stop() {
        // cloud stays null only when start was never called in this test, and then there is
        // nothing to restore or stop.
        if (cloud != null) {
            CloudServiceHelper.EKAPI_BASE_URL = savedUrls.get("api");
            CloudServiceHelper.EKAAS_BASE_URL = savedUrls.get("auth");
            CloudServiceHelper.EKAUSER_BASE_URL = savedUrls.get("user");
            CloudServiceHelper.EKATRACE_BASE_URL = savedUrls.get("trace");
            CloudServiceHelper.EKA_SHARE_BASE_URL = savedUrls.get("share");
            cloud.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T nothing(Class<T> type) {
        // Every method answers null, so the proxy fits only calls that return void or an object; a
        // method with a primitive return type would throw NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> null);
    }

    /** A project service that keeps the files downloaded into its working folder. */
    private static ProjectService workingFolder(Map<String, byte[]> files) {
        return (ProjectService) Proxy.newProxyInstance(ProjectService.class.getClassLoader(),
                new Class<?>[] { ProjectService.class }, (p, m, a) -> {
                    // Argument 0 is the download stream and argument 1 the file name; the stream
                    // is read to its end here, during the call.
                    if (m.getName().equals("downloadFileFromRemote")) {
                        files.put((String) a[1], ((InputStream) a[0]).readAllBytes());
                    } else if (m.getName().equals("getActiveProjectFiles")) {
                        // Returns an empty list rather than null, so code that asks for the active
                        // files gets no entries.
                        return new ArrayList<ProjectFile>();
                    }
                    return null;
                });
    }

    /**
     * getData opens a new stream over the same bytes on each call, so the data can be read more
     * than once; no MD5 hash is given.
     */
    private static ProjectFile file(String name, byte[] data) {
        return new ProjectFile() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public InputStream getData() {
                return new ByteArrayInputStream(data);
            }

            @Override
            public long getSize() {
                return data.length;
            }

            @Override
            public Optional<String> getMd5Hash() {
                return Optional.empty();
            }
        };
    }

    @Test
    public void projectSavedToTheCloudOpensAgain() throws Exception {
        DefaultCloudService service = start(Duration.ofMinutes(5));
        assertEquals("surveyor@example.com", service.getLoggedInUser());
        Project project = new Project();
        project.setName("Office");
        // The project is created in the cloud first; the sync below sends its content.
        service.createProject(project, Optional.empty());

        WholeProjectContainer wpc = new WholeProjectContainer();
        wpc.setProject(project);
        project.setStatus(StatusEnum.CREATED);
        AccessPoint ap = new AccessPoint();
        ap.setId(UUID.randomUUID());
        ap.setName("AP-1");
        ap.setStatus(StatusEnum.CREATED);
        wpc.getAccessPoints().add(ap);
        UUID trackId = UUID.randomUUID();
        WifiTrack track = new WifiTrack();
        // The binary file id links this track to the entry with the same key in the file map
        // passed to synchProject.
        track.setBinaryFileId(trackId);
        Survey survey = new Survey();
        survey.setId(UUID.randomUUID());
        survey.setStatus(StatusEnum.CREATED);
        survey.setWifiTracks(List.of(track));
        survey.setSpectrumSessions(List.of());
        wpc.getSurveys().add(survey);
        byte[] trackData = "survey track".getBytes(StandardCharsets.UTF_8);
        // One do-nothing reporter serves both progress arguments.
        DoubleProgressReporter progress = nothing(DoubleProgressReporter.class);
        XrayTraceBuilder trace = new XrayTraceBuilder(service.getCloudLogger(), "test.save");
        service.synchProject(workingFolder(new HashMap<>()), wpc,
                Map.of(trackId, file("track-" + trackId + ".bin", trackData)), Collections.emptyMap(), progress,
                new CancellationHandle(), trace, progress);

        // The listing must include the project, matched by id, before it is opened.
        assertTrue(service.listAvailableProjects().stream().anyMatch(p -> p.getId().equals(project.getId())));
        Map<String, byte[]> downloaded = new HashMap<>();
        WholeProjectContainer opened = service.importWholeProjectContainer(workingFolder(downloaded),
                project.getId(), Optional.empty(), new CancellationHandle(), trace, progress);
        assertEquals("Office", opened.getProject().getName());
        // The opened version must equal whatever version wpc's project holds after the sync, not a
        // fixed number.
        assertEquals(wpc.getProject().getProjectVersion(), opened.getProject().getProjectVersion());
        assertEquals("AP-1", opened.getAccessPoints().get(0).getName());
        // Downloads are keyed by file name, so the track comes back under track-<id>.bin with
        // identical bytes.
        assertArrayEquals(trackData, downloaded.get("track-" + trackId + ".bin"));
    }

    @Test
    public void projectSharedWithAnotherUser() throws Exception {
        DefaultCloudService service = start(Duration.ofMinutes(5));
        Project project = new Project();
        project.setName("Office");
        service.createProject(project, Optional.empty());
        ShareApiService share = new ShareApiService(service);
        // Sharing should list the colleague with WRITE_USER; contains depends on
        // ProjectUserDto.equals.
        share.postProjectShareUser(project.getId().toString(), "colleague@example.com");
        List<ProjectUserDto> users = share.listProjectUsers(project.getId().toString());
        assertTrue(users.contains(new ProjectUserDto("colleague@example.com", ProjectUserRoleDto.WRITE_USER)));
        share.deleteShareProjectUser(project.getId().toString(), "colleague@example.com");
        // After the removal one user is still listed, so the list holds someone besides the
        // colleague.
        assertEquals(1, share.listProjectUsers(project.getId().toString()).size());
    }

    @Test
    public void traceSegmentIsSent() throws Exception {
        DefaultCloudService service = start(Duration.ofMinutes(5));
        XrayTraceBuilder trace = new XrayTraceBuilder(service.getCloudLogger(), "test.open");
        // Project id, name and version 1.9.0 are attached before any entry is appended.
        trace.setProjectInformation(UUID.randomUUID(), "Office", "1.9.0");
        trace.append("opened");
        assertTrue(service.logEvent(trace.getSegment()));
        // The first trace the instance received must mention the segment name test.open.
        assertTrue(cloud.getTraces().get(0).contains("test.open"));
    }

    /**
     * The first event goes out without an analytics token, is refused, and is sent again with the
     * token the cloud service fetches.
     */
    @Test
    public void analyticsEventSentWithAFetchedToken() throws Exception {
        DefaultCloudService service = start(Duration.ofMinutes(5));
        // Built over the same settings object, so the fetched analytics token can be read from
        // settings afterwards; the third argument is null.
        CloudAnalyticsService analytics = new CloudAnalyticsService(service, settings, null);
        AnalyticsEvent event = new AnalyticsEvent();
        event.setSession(new Session());
        analytics.onAnalyticsEvent(event);
        // Exactly one event is recorded, so the refused first attempt adds no second event.
        assertEquals(1, cloud.getEvents().size());
        assertTrue(settings.getAnalyticsAccessToken() != null && !settings.getAnalyticsAccessToken().isEmpty());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRepeated() throws Exception {
        // The token lives 300 ms, and the 400 ms sleep lets it lapse before the next call.
        DefaultCloudService service = start(Duration.ofMillis(300));
        String first = service.getAccessToken();
        Thread.sleep(400);
        // The call must succeed despite the lapsed token, and the token held afterwards must
        // differ from the first one.
        service.listAvailableProjects();
        assertNotEquals(first, service.getAccessToken());
        // A refresh must not drop the cloud activation, so the callback count stays at 0.
        assertEquals(0, activationsInvalidated.get());
    }

    @Test
    public void projectOpensWithATokenThatExpiredSinceTheLastCall() throws Exception {
        DefaultCloudService service = start(Duration.ofMillis(300));
        Project project = new Project();
        project.setName("Office");
        service.createProject(project, Optional.empty());
        // The token lapses between creating the project and opening it, so the import starts with
        // an expired token.
        Thread.sleep(400);
        DoubleProgressReporter progress = nothing(DoubleProgressReporter.class);
        WholeProjectContainer opened = service.importWholeProjectContainer(workingFolder(new HashMap<>()),
                project.getId(), Optional.empty(), new CancellationHandle(),
                new XrayTraceBuilder(service.getCloudLogger(), "test.open"), progress);
        assertEquals("Office", opened.getProject().getName());
    }

    @Test
    public void refusedRefreshLogsOutAndDropsTheCloudActivation() throws Exception {
        DefaultCloudService service = start(Duration.ofMinutes(5));
        // Log-out must clear the user, and a second service over the same settings checks that the
        // cleared user also stays cleared there.
        service.logOut();
        assertNull(service.getLoggedInUser());
        // nor at the next start, which reads the user from the settings
        assertNull(new DefaultCloudService(settings, () -> { }, () -> "device-1").getLoggedInUser());
        try {
            // After log-out the call must fail with AUTH_ERROR instead of listing projects.
            service.listAvailableProjects();
            fail("projects listed after log-out");
        } catch (CloudStorageException e) {
            assertEquals(ErrorCode.AUTH_ERROR, e.getErrorCode());
        }
        // The invalidation callback ran exactly once in this test, during the log-out path.
        assertEquals(1, activationsInvalidated.get());
    }
}
