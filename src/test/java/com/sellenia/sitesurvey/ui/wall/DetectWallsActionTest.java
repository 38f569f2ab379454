package com.sellenia.sitesurvey.ui.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.accesspoint.ImageFormat;
import com.sellenia.accesspoint.WallDetectionInput;
import com.sellenia.rssidataalgorithms.wallsegmenation.wallpixeldetection.WallPixelDetectionProgressAbortHandler;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.DefaultCloudService;
import com.sellenia.sitesurvey.ui.project.AuthObject;
import com.sellenia.sitesurvey.ui.wall.automaticwalldetectionutils.AutomaticWallDetectionResult;
import com.sellenia.standin.CloudStandIn;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * Automatic wall detection: the map image goes to the cloud's wall detection, the job is followed
 * until it is done and its walls are fetched.
 */
public class DetectWallsActionTest {

    private CloudStandIn cloud;
    private String authUrl;
    private String userUrl;
    private String wallsUrl;

    /** Settings kept in memory instead of the settings database. */
    private static class MemorySettingsStore extends TransactionManager {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        @Override
        protected boolean update(String query, String key, String value) {
            values.put(key, value);
            return true;
        }

        @Override
        protected Optional<String> queryString(String query, String key) {
            return Optional.ofNullable(values.get(key));
        }
    }

    @After
    public void stopCloud() {
        CloudServiceHelper.EKAAS_BASE_URL = authUrl;
        CloudServiceHelper.EKAUSER_BASE_URL = userUrl;
        CloudServiceHelper.EKAPI_WALL_DETECTION_URL = wallsUrl;
        cloud.stop();
    }

    /**
     * The cloud finds no walls in this image: the job runs to its end and gives an empty list.
     */
    @Test
    public void detectionJobRunsToItsEndAndItsWallsAreFetched() throws Exception {
        cloud = new CloudStandIn(0, Duration.ofMinutes(5));
        cloud.start();
        authUrl = CloudServiceHelper.EKAAS_BASE_URL;
        userUrl = CloudServiceHelper.EKAUSER_BASE_URL;
        wallsUrl = CloudServiceHelper.EKAPI_WALL_DETECTION_URL;
        CloudServiceHelper.EKAAS_BASE_URL = cloud.getUrl() + "/authapi/v1/";
        CloudServiceHelper.EKAUSER_BASE_URL = cloud.getUrl() + "/userapi/v1/";
        CloudServiceHelper.EKAPI_WALL_DETECTION_URL = cloud.getUrl() + "/wallsapi";
        DefaultCloudService cloudService = new DefaultCloudService(new SystemSettings(new MemorySettingsStore()),
                () -> { }, () -> "device-1");
        cloudService.initialize();
        assertTrue(cloudService.authenticateUser(new AuthObject("surveyor@example.com", "secret"), true));
        List<String> states = new CopyOnWriteArrayList<>();

        List<AutomaticWallDetectionResult.JsonSegments> walls = new DetectWallsAction.DetectWallsCallable(
                new WallDetectionInput("floor plan".getBytes(StandardCharsets.UTF_8), ImageFormat.RASTER, 0.05),
                (percent, state) -> states.add(state + " " + (int) percent),
                new WallPixelDetectionProgressAbortHandler(), cloudService).call();

        assertTrue(walls.isEmpty());
        assertEquals(List.of("PENDING 0", "DOWNLOADING WALLS 100"), states);
    }
}
