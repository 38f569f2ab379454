/*
 * Collects usage analytics for the active project and posts them to a cloud events endpoint.
 * Actions are grouped into one ProjectSession per active project UUID in sessionsById.
 * onProjectClosed starts the Session; onProjectOpened stamps its duration, hands it and all
 * project sessions to the logger as one AnalyticsEvent, then clears both. Uploads read the
 * analytics access token from SystemSettings and retry once after refreshing it on an auth error.
 * The domain must be set through onDomainChanged before project sessions or actions arrive, and
 * the logger through setAnalyticsLogger before the interaction calls.
 */
package com.sellenia.accesspoint;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.sitesurvey.cloud.event.AnalyticsEvent;
import com.sellenia.sitesurvey.cloud.event.AnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.DefaultAnalyticsLogger;
import com.sellenia.sitesurvey.cloud.event.EventLocation;
import com.sellenia.sitesurvey.cloud.event.EventType;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.cloud.event.Session;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.CloudCall;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.map.ToolSystem;
import com.sellenia.survey.model.entity.ID;

import java.io.IOException;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

public class CloudAnalyticsService implements AnalyticsHandler {

	private static final Logger LOG = Logger.getLogger(CloudAnalyticsService.class);
	
	private final CloudService cloudService;
	private final SystemSettings systemSettings;
	private final ActivationManager analyticsContext;
	private DefaultAnalyticsLogger analyticsLogger;
	/**
	 * Stored in SystemSettings; onAnalyticsEvent parses it as a UUID, so it must hold a UUID
	 * string.
	 */
	private String instanceId;
	/**
	 * Null until the first onProjectSession, and emptied rather than nulled by onProjectOpened.
	 * Keys are active project UUID strings, and only the first session per key is kept.
	 */
	private Map<String, ProjectSession> sessionsById;
	/**
	 * Created by onProjectClosed and reset to null by onProjectOpened; hasSession reports whether
	 * it exists.
	 */
	private Session currentSession;
	private SiteSurveyDomain domain;
	private ToolSystem toolSystem;

	public CloudAnalyticsService(CloudService service, SystemSettings settings, ActivationManager context) {
		this.cloudService = service;
		this.systemSettings = settings;
		this.analyticsContext = context;
		this.instanceId = systemSettings.getAnalyticsInstanceID();
		// An unset or empty stored ID gets a fresh one, written back to the settings so later
		// constructions reuse it.
		if (instanceId == null || "".equals(instanceId)) {
			// Keeps the ID's string form from the fifth character on.
			this.instanceId = new ID().toString().substring(4);
			systemSettings.setAnalyticsInstanceID(instanceId);
		}
	}
	
    @Override
    public void onDomainChanged(SiteSurveyDomain domain) {
    	this.domain = domain;
	}
    
    @Override
    public void onToolSystemChanged(ToolSystem toolSystem) {
    	this.toolSystem = toolSystem;
	}

	@Override
	public void onMessage(String deviceSerialName) {
		this.systemSettings.setAttachedSidekick(deviceSerialName);
		LOG.debug("Sidekick detected. Saving serial number in startup usage data.");
	}

	@Override
	public void onWarning(String deviceFirmware) {
		this.systemSettings.setAttachedSidekickVersion(deviceFirmware);
		LOG.debug("Sidekick detected. Saving fw version in startup usage data.");
	}

	@Override
	public void onAnalyticsEvent(AnalyticsEvent event) throws CloudStorageException, IOException {
		// Throws IllegalArgumentException before any network call if instanceId is not a valid
		// UUID string.
		final UUID uuid = UUID.fromString(instanceId);
		
        final String eventsPath = String.format("projects/%s/events", uuid);
        try {
			// The token is read inside the call, so a retry after refreshAccessToken posts with
			// the new token.
			runWithRetry(() -> {
				String accessToken = getAccessToken();
				CloudServiceHelper.postText(CloudServiceHelper.EKAPI_BASE_URL + eventsPath, JsonHelper.toJson(event), CloudServiceHelper.TEXT, accessToken);
			});
		} catch (CloudStorageException e) {
			// Both failure kinds are logged at debug level and then rethrown to the caller.
			LOG.debug("Error while logging analytics data. Ignoring ", e);
			throw e;
		} catch (IOException e) {
			LOG.debug("Error while logging analytics data. Ignoring ", e);
			throw e;
		}
	}

	/**
	 * Repeats the call once if it fails with AUTH_ERROR, refreshing the token first. A second
	 * AUTH_ERROR, other CloudStorageExceptions and any IOException end the loop.
	 */
	private void runWithRetry(CloudCall run) throws CloudStorageException, IOException {
		boolean refreshed = false;
		while (true) {
			try {
				run.call();
				return;
			} catch(CloudStorageException e) {
				// On the second pass any CloudStorageException is rethrown as is, so at most two
				// attempts are made.
				if (refreshed) {
					throw e;
				}
				// Rethrows anything that is not AUTH_ERROR, so only auth failures loop.
				handleAuthError(e);
				refreshed = true;
			}
		}
	}

	private void handleAuthError(CloudStorageException e) throws CloudStorageException, IOException {
		if(e.getErrorCode().equals(ErrorCode.AUTH_ERROR)) {
			refreshAccessToken();
		} else {
			throw e;
		}
	}
	
	/**
	 * Fetches a new analytics token from the cloud service and stores it in the settings, where
	 * getAccessToken reads it.
	 */
	private void refreshAccessToken() throws IOException, CloudStorageException {
		String analyticsToken = cloudService.getAnalyticsToken();
		systemSettings.setAnalyticsAccessToken(analyticsToken);
	}
	
	@Override
	public void setAnalyticsLogger(DefaultAnalyticsLogger analyticsLogger) {
		this.analyticsLogger = analyticsLogger;
	}
	
	@Override
	public AnalyticsLogger getAnalyticsLogger() {
		return this.analyticsLogger;
	}

	@Override
	public void onProjectSession(ProjectSession projectSession) {
		// The analytics ID is the SHA-1 hex of the root project ID's string form without its first
		// four characters; it is set even when this session is then not stored.
		projectSession.setAnalyticsId(DigestUtils.sha1Hex(getRootProjectId().toString().substring(4)));
		// Sessions are keyed by the active project, not the root, so each project in a lineage
		// gets its own entry.
		final String projectId = getProjectId().toUuid().toString();
		if (sessionsById == null) {
			sessionsById = new HashMap<>();
		}
		// A second session for the same project is dropped; the first one keeps collecting
		// actions.
		if (!sessionsById.containsKey(projectId)) {
			sessionsById.put(projectId, projectSession);
		}
	}
	
	/**
	 * Returns the first ancestor of the active project when it has any, else the active project's
	 * own ID.
	 */
	private ID getRootProjectId() {
		ID projectId = domain.getProjectInformation().getActiveProjectInformation().getId();
		if (!domain.getProjectInformation().getActiveProjectInformation().getProjectAncestors().isEmpty()) {
			projectId = domain.getProjectInformation().getActiveProjectInformation().getProjectAncestors().get(0);
		}
		return projectId;
	}
	
	private ID getProjectId() {
		ID projectId = domain.getProjectInformation().getActiveProjectInformation().getId();
		return projectId;
	}

	@Override
	public void onProjectAction(ProjectAction projectAction) {
		// Actions are ignored until a first onProjectSession has created the map.
		if (sessionsById == null) {
			return;
		}
		// The map is only emptied by onProjectOpened, so the next action after a report opens a
		// RESUME session for the current project.
		if (sessionsById.isEmpty()) {
			ProjectSession projectSession = new ProjectSession(EventType.RESUME, EventLocation.LOCAL);
			this.onProjectSession(projectSession);	
			projectSession.getProjectActions().add(projectAction);
		} else {
			final String projectId = getProjectId().toUuid().toString();
			ProjectSession currentProjectSession = sessionsById.get(projectId);
			if (currentProjectSession != null) {
				currentProjectSession.getProjectActions().add(projectAction);
			} else {
				// A project with no entry yet gets an UPDATE session holding this action.
				ProjectSession newProjectSession =  new ProjectSession(EventType.UPDATE, EventLocation.LOCAL);
				this.onProjectSession(newProjectSession);	
				newProjectSession.getProjectActions().add(projectAction);
			}
		}
	}

	@Override
	public void onProjectClosed() {
		// A session already in progress keeps its original timestamp.
		if (hasSession()) {
			return;
		}
		currentSession = new Session();
		// Copies the sidekick firmware stored earlier by onWarning.
		currentSession.setAttachedSidekickVersion(systemSettings.getAttachedSidekickVersion());
	}

    public boolean hasSession() {
        return currentSession != null;
    }

	@Override
	public void onProjectOpened() {
		try {
			if (toolSystem != null && toolSystem.getToolContext().getTool().isActive()) {
				toolSystem.getToolContext().getTool().deactivate();
				toolSystem.getToolContext().getTool().activate();
			}
			// With no project sessions nothing is logged, but the finally block still drops
			// currentSession.
			if (sessionsById == null || sessionsById.isEmpty()) {
				return;
			}
			AnalyticsEvent event = AnalyticsEvent.create(instanceId, analyticsContext);
			// Runs from the session's timestamp to now in UTC and is stored as whole seconds, e.g.
			// 90.7 s becomes "90".
			java.time.Duration wait = java.time.Duration.between(currentSession.getZonedTimestamp(), ZonedDateTime.now(ZoneId.of("UTC")));
			currentSession.setDuration(wait.getSeconds() + "");
			event.setSession(currentSession);
			List<ProjectSession> projectSessions = new ArrayList<>();
			sessionsById.keySet().stream().forEach(k -> projectSessions.add(sessionsById.get(k)));
			event.setProjectSessions(projectSessions);
			analyticsLogger.logEvent(event);
		} catch (Throwable e) {
			// Any Throwable here is logged at debug level and not rethrown, so the event is simply
			// not sent.
			LOG.debug("Error while creating and logging event, ", e);
		} finally {
			// Runs on every path, so the next onProjectClosed starts a fresh Session and the next
			// action a fresh RESUME session.
			if (sessionsById != null) {
				sessionsById.clear();
			}
			currentSession = null;
		}
	}
	
	private String getAccessToken() {
		return systemSettings.getAnalyticsAccessToken();
	}

	@Override
	public void onSelectionChanged(String id) {
		// A selection change begins an interaction for that id on the logger's session tracker.
		this.analyticsLogger.getUserSessionMonitor().beginInteraction(id);
	}

	@Override
	public void onLabelChanged(String id) {
		// A label change ends the interaction for that id.
		this.analyticsLogger.getUserSessionMonitor().endInteraction(id);
	}

	@Override
	public void onProjectSaved(String target, String action, String filePath, String reportType,
			List<String> reportOptions, Long duration, Map<String, Integer> deviceTypes) {
        // Saves are recorded as ordinary project actions, so they are dropped too while no session
        // map exists.
        onProjectAction(ProjectSessionBuilder.createProjectAction(target, action, filePath, reportType, reportOptions, duration, deviceTypes));
	}

	@Override
	public boolean isSupported(String id) {
		// Delegates to the tracker's hasInteraction for this id.
		return this.getAnalyticsLogger().getUserSessionMonitor().hasInteraction(id);
	}

}
