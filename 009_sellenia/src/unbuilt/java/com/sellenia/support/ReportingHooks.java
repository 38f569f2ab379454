/*
 * Optional callbacks and queries for analytics and usage tracking, each with a do-nothing default,
 * so an implementation overrides only what it needs. UsageReporter calls getCurrentTime,
 * getSessionTimes and onStop when it uploads ended sessions.
 */
package com.sellenia.support;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.DefaultAnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.ui.map.ToolSystem;

import java.io.IOException;
import java.time.ZonedDateTime;

@SuppressWarnings("unused")
public interface ReportingHooks {

    default void onStart() {}
    /**
     * The default reports no session start times.
     */
    default ZonedDateTime[] getSessionTimes() {return new ZonedDateTime[]{};  }
    default void onStop() {}
    /**
     * With this default, getCurrentTime plus seven days is not before the current time, so
     * UsageReporter's seven-day branch runs only for implementations that override this method.
     */
    default ZonedDateTime getCurrentTime() {return ZonedDateTime.now(); };
    default void onAction(String action) {}
    default void onError(String error) {}

    // Low level analytics logging
    default void logEvent(AnalyticsEvent event) throws CloudStorageException, IOException {}
    /**
     * Returns null by default, so callers must cope with having no logger.
     */
    default AnalyticsLogger getAnalyticsLogger() { return null; }
    default void setAnalyticsLogger(DefaultAnalyticsLogger logger) { }

    default void onDomainLoaded(SiteSurveyDomain domain) { }

    default void onToolSystem(ToolSystem toolSystem) { }
    default void onAccessPointEditor(AccessPointEditor editor) { }
    default void onProjectSession(ProjectSession projectSession) { }
    default void onPause() { }
    default void onResume() { }

    default void onProjectAction(ProjectAction projectAction, EventLocation eventLocation) { }

    default void onLocation(EventLocation eventLocation) { }

    default void onWarning(String text) { }
    default void onInfo(String text) { }
    default void onTask(String taskName, String taskType, TaskParams params) { }
    default void onToolUsage(AnalyticsToolUsage tool, ActionType actionId, TaskParams taskParams) { }
    default void onPair(String key1, String value1) { }

    default void onToolAction(AnalyticsToolUsage usage1, ActionType actionId) { }

    /**
     * Every key reads as disabled unless an implementation overrides this.
     */
    default boolean isEnabled(String key) { return false; }
}
