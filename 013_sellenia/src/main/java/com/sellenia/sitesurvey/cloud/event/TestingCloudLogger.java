/*
 * Implements the logger by discarding every event; the given cloud service is kept but never read.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.amazonaws.xray.entities.Entity;
import com.sellenia.sitesurvey.project.CloudService;

public class TestingCloudLogger implements CloudLogger {
    
    @SuppressWarnings("unused")
    private final CloudService cloudService;

    public TestingCloudLogger(CloudService cloudService) {
        this.cloudService = cloudService;
    }

    @Override
    public void logEvent(Entity traceEvent) {
        // ignore
    }

}
