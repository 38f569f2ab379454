/*
 * Collects usage analytics and forwards them to the cloud. Per-user startup timestamps, the last
 * report time and attached sidekick data are kept in SystemSettings. Between onResume and onPause
 * it builds up one Session plus project sessions keyed by the current project's UUID, fed by
 * onProjectSession, onLocation, onProjectAction and the task hooks. onPause packs these into one
 * AnalyticsEvent for the analytics logger and then clears both. A crash log left by the previous
 * run, found at construction, adds one fatal error action to the next project session.
 */
package com.sellenia.support;

import com.sellenia.client.CloudStorageException;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.DefaultAnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.cloud.event.Session;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.survey.model.entity.ID;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.sellenia.sitesurvey.cloud.event.AnalyticsDebugCode.logIfDetailsShown;

public class DefaultAnalyticsService implements ReportingHooks {

    private static final Logger LOG =
            LoggerFactory.getLogger(DefaultAnalyticsService.class);

    private final CloudService cloudService;
    private final SystemSettings systemSettings;
    private final ActivationService applicationInfo;
    private DefaultAnalyticsLogger analyticsLogger;
    private String analyticsInstanceId;
    /**
     * Created lazily by onProjectSession or onLocation, and while null onProjectAction drops
     * actions. onPause empties the map but keeps the instance.
     */
    private Map<String, ProjectSession> projectSessions;
    /**
     * Set by onResume and cleared in onPause, which reads its timestamp for the duration.
     */
    private Session session;
    private SiteSurveyDomain siteSurveyDomain;
    private ToolSystem toolSystem;
    private AccessPointEditor contextProvider;
    /**
     * Set when the previous run left a crash log, and cleared once the fatal error action is
     * recorded.
     */
    private boolean fatalErrorDetected = false;

    public DefaultAnalyticsService(CloudService cloudService,
            SystemSettings systemSettings, ActivationService applicationInfo) {
        this.cloudService = cloudService;
        this.systemSettings = systemSettings;
        this.applicationInfo = applicationInfo;

        // Retrieve saved id from settings, if doesn't exist create new one and save it
        analyticsInstanceId = systemSettings.getAnalyticsInstanceID();
        if (analyticsInstanceId == null || analyticsInstanceId.isEmpty()) {
            // Keeps the string form of a fresh ID from its fifth character on.
            analyticsInstanceId = new ID().toString().substring(4);
            systemSettings.setAnalyticsInstanceID(analyticsInstanceId);
        }
        checkForFatalErrorExit();
    }

    private void checkForFatalErrorExit() {

        // A relative name, so the file is looked up in the current working directory, using the
        // pid the previous run stored.
        String fileName =
                "hs_err_pid" + systemSettings.getPreviousPid() + ".log";
        // The current pid is saved before the check, so each start looks only for the log of the
        // run just before it.
        systemSettings.setPreviousPid(ProcessHandle.current().pid());
        // Check if error log exists from previous run
        try {
            File file = new File(fileName);
            if (file.exists()) {
                logIfDetailsShown(() -> "Previous exit recognised as fatal " +
                        "error exit.");
                onFatalErrorExit();
            }
        } catch (Exception e) {
            // Any failure while checking is logged at info level and construction goes on.
            LOG.info("Exception occurred when looking for " + fileName, e);
        }
    }

    private void onFatalErrorExit() {
        setFatalErrorDetected();
    }

    private void setFatalErrorDetected() {
        fatalErrorDetected = true;
    }

    @Override
    public void onDomainLoaded(final SiteSurveyDomain domain) {
        siteSurveyDomain = domain;
    }

    @Override
    public void onToolSystem(final ToolSystem ts) {
        toolSystem = ts;
    }

    @Override
    public void onDeEvent(AccessPointEditor editor) {
        contextProvider = editor;
    }

    @Override
    public void onStart() {
        // Timestamps are stored per logged-in user id and read again by getSessionTimes and
        // logStartupUsageData.
        systemSettings.setStartUpUTCTimeStamps(cloudService.loggedInUserIdProperty().get(), currentUtcTime());
        LOG.debug("Persisting startup usage data on application launch for " +
                cloudService.getLoggedInUser() + ".");
        logStartupUsageData();
    }

    private ZonedDateTime currentUtcTime() {
        return ZonedDateTime.now(ZoneId.of("UTC"));
    }

    @Override
    public ZonedDateTime[] getSessionTimes() {
        return systemSettings.getStartUpUTCTimeStamps(cloudService.loggedInUserIdProperty().get());
    }

    @Override
    public void onStop() {
        // Clears this user's stored startup timestamps before logging what remains.
        systemSettings.resetStartUpUTCTimeStamps(cloudService.loggedInUserIdProperty().get());
        LOG.debug("Successful usage report upload. Resetting startup usage " +
                "data for " + cloudService.getLoggedInUser() + ".");
        logStartupUsageData();
    }

    private void logStartupUsageData() {
        LOG.debug("Attached Sidekick - " +
                systemSettings.getAttachedSidekick());
        LOG.debug("Startup timestamps for " + cloudService.getLoggedInUser() +
                " - " + StringUtils.join(
                systemSettings.getStartUpUTCTimeStamps(cloudService.loggedInUserIdProperty().get()), ","));
    }

    @Override
    public ZonedDateTime getCurrentTime() {
        // Returns the stored last usage report time for the logged-in user, not the clock.
        ZonedDateTime usageReportTimes =
                systemSettings.getLastUsageReportUTCTime(cloudService.loggedInUserIdProperty().get());
        LOG.debug("Last usage report: " + usageReportTimes);
        return usageReportTimes;
    }

    @Override
    public void onAction(String sidekickSerialNumber) {
        // The serial is persisted and shown by logStartupUsageData.
        systemSettings.setAttachedSidekick(sidekickSerialNumber);
        LOG.debug("Sidekick detected. Saving serial number in startup usage " +
                "data.");
    }

    @Override
    public void onError(String sidekickFirmwareVersio) {
        // The argument is saved as the sidekick version that onResume copies into each new
        // Session.
        systemSettings.setAttachedSidekickVersion(sidekickFirmwareVersio);
        LOG.debug("Sidekick detected. Saving fw version in startup usage " +
                "data.");
    }

    @Override
    public void logEvent(AnalyticsEvent event)
            throws CloudStorageException, IOException {
        try {
            // Posts the event as JSON text to the event API through invokeCallWithAutoLogin,
            // reading the access token inside the call.
            cloudService.invokeCallWithAutoLogin(
                    () -> CloudServiceHelper.postText(
                            CloudServiceHelper.EVENT_API_URL, JsonHelper.toJson(event),
                            CloudServiceHelper.TEXT,
                            cloudService.getAccessToken()));
        } catch (CloudStorageException | IOException e) {
            logIfDetailsShown(() -> "Error while logging analytics data. " +
                    "Exception: " + e);

            LOG.debug("Error while logging analytics data. Ignoring ", e);
            // Failures are logged and then rethrown unchanged to the caller.
            throw e;
        }
    }

    @Override
    public void setAnalyticsLogger(final DefaultAnalyticsLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
    }

    @Override
    public AnalyticsLogger getAnalyticsLogger() {
        return analyticsLogger;
    }

    @Override
    public void onProjectSession(final ProjectSession session) {
        // The analytics id is the SHA-1 hex of the root project ID string from its fifth character
        // on, so projects with the same first ancestor share one id. siteSurveyDomain must already
        // be set.
        session.setAnalyticsId(DigestUtils.sha1Hex(getRootProjectId().toString().substring(4)));
        // add to the project sessions, keyed by the current project id
        String projectId = getCurrentProjectId().toUuid().toString();
        if (projectSessions == null) {
            projectSessions = new HashMap<>();
        }

        // The first session for a project is stored. Later ones go to
        // ProjectSession.combineSessions together with the stored instance, which stays under the
        // key.
        if (!projectSessions.containsKey(projectId)) {
            logIfDetailsShown(() -> "Adding new project session.");
            projectSessions.put(projectId, session);
        } else {
            logIfDetailsShown(() -> "Combining new with existing project " +
                    "session version.");
            ProjectSession
                    .combineSessions(projectSessions.get(projectId), session);
        }
        if (fatalErrorDetected) {
            logIfDetailsShown(() -> "Adding fatal error data action.");
            // With a null location this goes through getOrCreateProjectSession, which now finds
            // the session just stored for the current project and appends the action. The flag is
            // then cleared, so the action is added once.
            onProjectAction(ProjectAnalytics.createFatalErrorAction(), null);
            fatalErrorDetected = false;
        }
    }

    @Override
    public void onLocation(final EventLocation location) {
        // Creating the map here enables onProjectAction, and getOrCreateProjectSession relies on
        // it being non-null.
        if (projectSessions == null) {
            projectSessions = new HashMap<>();
        }
        ProjectSession session = getOrCreateProjectSession(location);
        ProjectAnalytics.fillProjectSession(siteSurveyDomain, session, contextProvider);
    }

    private ID getRootProjectId() {
        // Uses the first project ancestor when there is one, otherwise the current project itself.
        ID id = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getId();
        if (!siteSurveyDomain.getProjectInformationController().
                getCurrentProjectInformation().getProjectAncestors().isEmpty()) {
            id = siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getProjectAncestors().getFirst();
        }
        return id;
    }

    private ID getCurrentProjectId() {
        return siteSurveyDomain.getProjectInformationController().getCurrentProjectInformation().getId();
    }

    @Override
    public void onProjectAction(final ProjectAction action,
                                final EventLocation location) {
        // Before any onProjectSession or onLocation call the map is null, and the action is
        // dropped.
        if (projectSessions != null) {
            getOrCreateProjectSession(location).getProjectActions()
                    .add(action);
        }
    }

    private ProjectSession getOrCreateProjectSession(EventLocation location) {
        // A null location falls back to EventLocation.LOCAL for a new session.
        EventLocation eventLocation = location == null ? EventLocation.LOCAL :
                location;
        ProjectSession currentProjectSession;
        // With an empty map, as at start or after onPause, a RESUME session is made for the
        // current project. If the map holds only project A and the user works in project B, an
        // UPDATE session is made for B. Either way onProjectSession registers it before it is
        // returned.
        if (!projectSessions.isEmpty()) { // get current project session, and add to collection
            String projectId = getCurrentProjectId().toUuid().toString();
            currentProjectSession = projectSessions.get(projectId);
            if (currentProjectSession == null) {
                currentProjectSession = new ProjectSession(EventType.UPDATE, eventLocation);
                onProjectSession(currentProjectSession); // adds current project session to the collections.
            }
        } else {
            currentProjectSession = new ProjectSession(EventType.RESUME,
                    eventLocation);
            onProjectSession(currentProjectSession); // adds current project session to the collections.
        }
        return currentProjectSession;
    }

    @Override
    public void onResume() {
        // An existing session is kept, so repeated onResume calls do not restart its timestamp.
        if (!hasSession()) {
            session = new Session();
            session.setAttachedSidekickVersion(
                    systemSettings.getAttachedSidekickVersion());
        }
    }

    public boolean hasSession() {
        return session != null;
    }

    @Override
    public void onPause() {
        try {
            // Turns the active tool off and on again before the report is built.
            if (toolSystem != null && toolSystem.getToolContext().getTool().isActive()) {
                toolSystem.getToolContext().getTool().deactivate();
                toolSystem.getToolContext().getTool().activate();
            }

            // Only log events if there are project sessions.
            if (projectSessions != null && !projectSessions.isEmpty()) {
                final AnalyticsEvent event =
                        AnalyticsEvent.create(analyticsInstanceId, applicationInfo);
                // Needs the session from onResume. The duration in whole seconds from its
                // timestamp to now, in UTC, is stored as a string.
                final Duration duration = Duration.between(session.getZonedTimestamp(),
                        ZonedDateTime.now(ZoneId.of("UTC")));
                session.setDuration("" + duration.getSeconds());
                event.setSession(session);
                ArrayList<ProjectSession> projectReports = new ArrayList<>();
                projectSessions.keySet().forEach(
                        k -> projectReports.add(projectSessions.get(k)));
                event.setProjectSessions(projectReports);
                analyticsLogger.logEvent(event);
            }
        } catch (Throwable ex) {
            // Any failure, including a missing session or logger, is only logged at debug level.
            LOG.debug("Error while creating and logging event, ", ex);
        } finally {
            // Runs whether or not logging succeeded, so collected data is discarded after every
            // pause and the next onResume starts a fresh Session.
            if (this.projectSessions != null) {
                this.projectSessions.clear();
            }
            session = null;
        }
    }

    //User Interaction Management
    @Override
    public void onWarning(final String sessionId) {
        // Interaction tracking goes to the logger's session monitor, and start, end and isEnabled
        // all use the same name.
        analyticsLogger.getUserSessionMonitor().startUserInteraction(sessionId);
    }

    @Override
    public void onInfo(final String sessionId) {
        analyticsLogger.getUserSessionMonitor().endUserInteraction(sessionId);
    }

    @Override
    public void onTask(String type, String subtype, TaskParams params) {
        TaskParams p;
        // Missing params become an empty built instance, whose location is passed on to
        // onProjectAction.
        if (params == null) {
            p = new TaskParams.Builder().build();
        } else {
            p = params;
        }
        onProjectAction(
                ProjectAnalytics.createTaskAction(type, subtype, p),
                p.getLocation());
    }

    @Override
    public void onToolUsage(AnalyticsToolUsage toolUsage, ActionType action,
                            TaskParams params) {
        // A null action gives a null subtype.
        onTask(toolUsage.getTypeAsString(),
                action != null ? action.getTypeAsString() : null,
                params);
    }

    @Override
    public void onPair(final String type, final String subtype) {
        // Always records with freshly built empty params.
        onTask(type, subtype, new TaskParams.Builder().build());
    }

    @Override
    public void onToolAction(AnalyticsToolUsage toolUsage, ActionType action) {
        onPair(toolUsage.getTypeAsString(),
                action != null ? action.getTypeAsString() : null);
    }

    @Override
    public boolean isEnabled(final String sessionId) {
        // Asks the logger's session monitor whether the named interaction is active.
        return getAnalyticsLogger().getUserSessionMonitor().isUserInteractionActive(sessionId);
    }


}
