package com.sellenia.accesspoint;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.DefaultAnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.map.ToolSystem;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Receives the application's usage events. Every hook but the logger defaults to a no-op, so an
 * implementer overrides only what it reports.
 */
public interface AnalyticsHandler {

    AnalyticsLogger getAnalyticsLogger();

    default void setAnalyticsLogger(DefaultAnalyticsLogger analyticsLogger) {}

    default void onDomainChanged(SiteSurveyDomain domain) {}

    default void onToolSystemChanged(ToolSystem toolSystem) {}

    default void onMessage(String deviceSerialName) {}

    default void onWarning(String deviceFirmware) {}

    default void onAnalyticsEvent(AnalyticsEvent event) throws CloudStorageException, IOException {}

    default void onProjectSession(ProjectSession projectSession) {}

    default void onProjectAction(ProjectAction projectAction) {}

    default void onProjectOpened() {}

    default void onProjectClosed() {}

    /**
     * Begins the interaction with this id.
     */
    default void onSelectionChanged(String id) {}

    /**
     * Ends the interaction with this id.
     */
    default void onLabelChanged(String id) {}

    default void onProjectSaved(String target, String action, String filePath, String reportType,
            List<String> reportOptions, Long duration, Map<String, Integer> deviceTypes) {}

    /**
     * Whether the interaction with this id is in progress.
     */
    default boolean isSupported(String id) {
        return false;
    }
}
