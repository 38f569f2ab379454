/*
 * Gathers project statistics from a SiteSurveyDomain into a ProjectSession, and builds
 * ProjectAction records for survey, task, error and fatal-error events. fillProjectSession is the
 * entry point for session data: it sets the project version and then calls each helper, and every
 * helper writes its own part of the session. The counting helpers clear the session's maps before
 * filling them, so calling them again on the same session replaces the counts instead of adding to
 * them. The action factories are independent static builders and share no state with the session
 * helpers.
 */
package com.sellenia.support;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.cloud.event.ActionFactory;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.cloud.event.ProjectCategory;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.cloud.event.SidekickAction;
import com.sellenia.sitesurvey.cloud.event.param.SidekickTaskParams;
import com.sellenia.sitesurvey.cloud.event.param.TaskParams;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Recording;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveyRouteStatistics;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveyRouteStatisticsCollector;
import com.sellenia.wifi.FrequencyBand;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ProjectAnalytics {
	/**
	 * Builds a fresh map of total route time per device label and hands it to the session. Only
	 * surveys that have a recording are counted. Each survey is labelled once by classifyDevice,
	 * and then the durations of all its maps are summed under that label.
	 */
	private static void addRouteStats(SiteSurveyDomain domain, ProjectSession projectSession) {

		Map<String, Duration> routeTotalByType = new HashMap<>();

		// For each route:
		for (Survey survey : domain.getSurveyRepository().listAll()) {
			if (survey.getRecording() != null) {
				SurveyRouteStatistics surveyRouteStatistics = SurveyRouteStatisticsCollector.collectStatistics(survey);
				String deviceName = classifyDevice(surveyRouteStatistics);

				// Sum the duration of that route over all maps, by type (Sidekick / USB NIC Antenna / Other)
				for (com.sellenia.survey.model.map.Map map : surveyRouteStatistics.getSurveyRouteMaps()) {
					var e = surveyRouteStatistics.getStatsForMap(map);

					// Durations under the same label add up across surveys: a sidekick route of
					// 300000 ms and another of 180000 ms give "sidekick" = 8 minutes.
					routeTotalByType.merge(deviceName, java.time.Duration.ofMillis(e.getDurationMilliSeconds()), java.time.Duration::plus);
				}
			}
		}

		projectSession.addSurveyStats(routeTotalByType);

	}

	/**
	 * Labels a route by the scanning unit of its first track only. It is called only for surveys
	 * whose recording is non-null. A recording with no tracks is labelled "Other".
	 */
	private static String classifyDevice(SurveyRouteStatistics surveyRouteStatistics) {
		String deviceName;
		Recording recording = surveyRouteStatistics.getSurvey().getRecording();

		// Report the device of the first track.
		if (recording.trackIterator().hasNext()) {
			Track track = recording.trackIterator().next();
			// The sidekick check comes first, so a sidekick unit is labelled "sidekick" whatever
			// its device name is. The USB-NIC name match ignores case.
			if ( track.getScanningUnit().getScanDeviceInformation().isPresent() && track.getScanningUnit().getScanDeviceInformation().get().isAnySidekickDevice())
				deviceName = "sidekick";
			else if ("Sellenia USB-NIC-300".equalsIgnoreCase(track.getScanningUnit().getDeviceName()))
				deviceName = "Sellenia USB-NIC-300";
			else
				deviceName = "Other";
		} else {
			deviceName = "Other"; // Projects without tracks N/A
		}
		return deviceName;
	}

	private static void setProjectType(SiteSurveyDomain domain, ProjectSession projectSession) {
		String category = getProjectCategory(domain);

		projectSession.setProjectType(category);
	}

	private static void setAccuracySetting(SiteSurveyDomain domain, ProjectSession projectSession) {
		String accuracySetting = getAccuracySetting(domain);

		projectSession.setAccuracySetting(accuracySetting);
	}

	/**
	 * Counts every wall segment once under the localization key of its wall type's name, for
	 * example three segments of one type give that key = 3.
	 */
	private static void countWallsByType(SiteSurveyDomain domain, ProjectSession projectSession) {
		Map<String, Integer> wallTotalbyType = projectSession.getWallTotalByType();

		wallTotalbyType.clear();

		domain.getWallSegmentRepository().stream().map(WallSegment::getWallType).forEach(wt -> {
			// A type whose name has a null key is counted under "Other", so all unnamed types
			// share one entry.
			String localizationKey = Objects.requireNonNullElse(wt.getName().getKey(), "Other");

			wallTotalbyType.merge(localizationKey, 1, Integer::sum);
		});
	}

	/**
	 * Counts note containers, not individual notes, per container type key; containers without
	 * notes are skipped.
	 */
	private static void countNotesByType(SiteSurveyDomain domain, ProjectSession projectSession) {
		Map<String, Integer> noteTotalByType = projectSession.getNoteTotalByType();

		noteTotalByType.clear();

		// The null test runs first, so containsNotes is reached only when getNotes is non-null.
		List<NoteContainer> noteContainerList = domain.getNoteContainerRepository().stream().filter(nc -> {
			return nc.getNotes() != null && nc.containsNotes();
		}).toList();

		noteContainerList.forEach(noteContainer -> {
			String key = noteContainer.getTypeKey();

			noteTotalByType.merge(key, 1, Integer::sum);

		});
	}

	/**
	 * Splits access points into simulated and measured counts keyed by vendor plus model. For
	 * measured ones it also counts, per vendor plus model, how many access points have at least
	 * one selectable radio on each band. The editor decides which radios are selectable.
	 */
	private static void countAccessPoints(SiteSurveyDomain domain, ProjectSession projectSession, AccessPointEditor accessPointEditor) {
		Map<String, Integer> simulatedAPTotalbyType = projectSession.getSimulatedApTotalByType();
		simulatedAPTotalbyType.clear();

		Map<String, Integer> measuredAPTotalbyType = projectSession.getMeasuredApTotalByType();
		measuredAPTotalbyType.clear();

// <String vendor+model,<radioBand, Count>>
		Map<String, Map<FrequencyBand, Integer>> measuredAPTotalbyVendorByBand = projectSession.getMyMeasuredApTotalByVendorByBand();
		measuredAPTotalbyVendorByBand.clear();

		domain.getAccessPointRepository().stream().forEach(ap -> {
			List<MeasuredWifiRadio> measuredWifiRadios = ap.getMeasuredWifiRadios();

			String vendorName = "Other";
			String modelName = "Other";
			if (ap.getApVendorModel().isPresent()) {
				vendorName = ap.getApVendorModel().get().getVendor().getVendor();
				modelName = ap.getApVendorModel().get().getModel().getModel();
			}

			// Vendor and model are joined with no separator, and an access point without a vendor
			// model becomes "OtherOther".
			String vendorPlusModel = vendorName + modelName;

			// An access point with no measured radios counts as simulated; any measured radio
			// makes it count as measured.
			if (measuredWifiRadios.isEmpty()) {
				simulatedAPTotalbyType.merge(vendorPlusModel, 1, Integer::sum);
			}
			else {
				measuredAPTotalbyType.merge(vendorPlusModel, 1, Integer::sum);

				// The set keeps each band at most once per access point. Two selectable radios on
				// one band and one on another add 1 to each of the two bands, not 2 and 1. A
				// measured access point with no selectable radio adds no band entry.
				Set<FrequencyBand> apRadioBands = new HashSet<>();
				measuredWifiRadios.forEach(mr -> {
					if (accessPointEditor.isRadioSelectable(mr))
					{
						FrequencyBand frequencyBand = mr.getFrequencyBand();
						apRadioBands.add(frequencyBand);
					}
				});

// Now we have a list of all unique radio bands, counting how many times the vendor+model has supported a specific band is
// just a matter of  adding 1 to the count for the band.
				apRadioBands.forEach(frequencyBand -> {

					measuredAPTotalbyVendorByBand
							.computeIfAbsent(vendorPlusModel, k -> new HashMap<>())
							.merge(frequencyBand, 1, Integer::sum);
				});
			}

		});
	}

	/**
	 * Looks only at user-defined areas. It counts areas per requirement key and sums device
	 * numbers per device profile key.
	 */
	private static void countCoverageRequirements(SiteSurveyDomain domain, ProjectSession projectSession) {
		Map<String, Integer> coverageRequirementMap = projectSession.getCoverageRequirementMap();

		coverageRequirementMap.clear();

		Map<String, Integer> userAreaDeviceTotalByType = projectSession.getUserAreaDeviceTotalByType();
		userAreaDeviceTotalByType.clear();

		domain.getCapacityRelatedAreaRepository().stream().filter(capacityRelatedArea -> capacityRelatedArea instanceof UserDefinedArea)
				.map(capacityRelatedArea -> (UserDefinedArea) capacityRelatedArea).forEach(ud -> {
					String localizationKey = Objects.requireNonNullElse(ud.getRequirement().getName().getKey(), "Other");

					coverageRequirementMap.merge(localizationKey, 1, Integer::sum);

					ud.listUserDefinedAreaItems().forEach(udi -> {
						String deviceLocalizationKey = Objects.requireNonNullElse(udi.getDeviceProfile().getLocalizationKey(), "Other");
						// Adds the number of devices, not the number of items. An area with items
						// of 10 and 5 devices of one profile adds 15 to that profile's key.
						userAreaDeviceTotalByType.merge(deviceLocalizationKey, udi.getNumberOfDevices(), Integer::sum);
					});
				});
	}

	/**
	 * Keeps the last sidekick device in the cache's key-set iteration order. If the cache holds no
	 * sidekick device, the session's sidekick version is left as it was.
	 */
	private static void setSidekickVersion(SiteSurveyDomain domain, ProjectSession projectSession) {
		domain.getScanDeviceInformationIdCache().getCache().keySet().stream()
				.filter(SidekickDeviceInformation::isAnySidekickDevice)
				.reduce((prev, item) -> item
				).ifPresent(sidekickDeviceInformation -> {
					String firmware = sidekickDeviceInformation.getFirmware();

					projectSession.setProjectSidekickVersion(firmware);
				});

	}


	/**
	 * Fills the given session in place and returns that same instance. The project version number
	 * is turned into a string by concatenation.
	 */
	public static ProjectSession fillProjectSession(SiteSurveyDomain domain, ProjectSession session, AccessPointEditor accessPointEditor) {
		session.setCloudProjectVersion(domain.getProjectInformationController().getCurrentProjectInformation().getProjectVersion() + "");

		addRouteStats(domain, session);

		setSidekickVersion(domain, session);

		setProjectType(domain, session);

		setAccuracySetting(domain, session);

		countWallsByType(domain, session);

		countNotesByType(domain, session);

		countAccessPoints(domain, session, accessPointEditor);

		countCoverageRequirements(domain, session);

		return session;
	}

	/**
	 * Fills the session exactly as fillProjectSession does and then adds the error details.
	 */
	public static ProjectSession fillErrorSession(SiteSurveyDomain domain, String errorDetails, ProjectSession session, AccessPointEditor accessPointEditor) {
		fillProjectSession(domain, session, accessPointEditor);

		session.setErrorDetails(errorDetails);

		return session;
	}


	/**
	 * Builds a survey action from a recording in progress: its duration runs from the first to the
	 * last route point, its distance is the sum of the straight steps between consecutive points,
	 * and its device is that of the first track.
	 */
	@SuppressWarnings("deprecation")
	public static ProjectAction createSurveyAction(String name, RecordingBuilder recordingBuilder) {
		ProjectAction projectAction = new ProjectAction(AnalyticsToolUsage.SURVEY.getTypeAsString());


		projectAction.setAction(name);
		List<RoutePoint> routePointList = recordingBuilder.routePointList();

		// An empty route leaves the duration unset. A single point gives a closed interval of zero
		// length.
		if (!routePointList.isEmpty()) {
			var routePointLength = TimeInterval
					.closed(
							routePointList.get(0).getTimestamp(),
							routePointList.get(routePointList.size() - 1).getTimestamp()
					)
					.length();
			projectAction.setDurationSec(TimeUtil.secondsFrom(routePointLength) + "");
		}

		// Calculate the distance directly from the route points

		double dist = 0;

		RoutePoint prevRoutePoint = null;

		for (RoutePoint routePoint : routePointList) {
			if (prevRoutePoint != null) {
				dist += routePoint.getPosition().distanceTo(prevRoutePoint.getPosition()).getValue();
			}

			prevRoutePoint = routePoint;
		}

		// A total of 0, which happens with fewer than two points or when no point moves, is sent
		// as null instead of "0.0".
		projectAction.setDistanceMeters(dist == 0 ? null : dist + "");

		String device = null;
		// With no tracks the device stays null.
		if (recordingBuilder.tracks().hasNext()) {
			device = recordingBuilder.tracks().next().getScanningUnit().getDeviceName();
		}
		projectAction.setDevice(device);
		return projectAction;
	}


	/**
	 * The concrete action type comes from the context via ActionFactory. The action name, type,
	 * location, report options, metadata and per-type totals are then copied from the params.
	 */
	@SuppressWarnings("deprecation")
	public static ProjectAction createTaskAction(String context, String action, TaskParams taskParams) {
		ProjectAction projectAction = ActionFactory.getActionByTool(context);

		projectAction.setAction(action);
		projectAction.setType(taskParams.getType());

		if (taskParams.getLocation() != null) {
			projectAction.setLocation(taskParams.getLocation().getLocationAsString());
		}

		projectAction.getReportOptions().addAll(taskParams.getReportOptions());

		projectAction.getMetadatas().addAll(taskParams.getMetadatas());

		projectAction.getTotalByType().putAll(taskParams.getTotalByType());

		if (taskParams.getDuration() != null) {
			// The stored duration is divided by 1000 before it is sent as seconds.
			projectAction.setDurationSec((taskParams.getDuration() / 1000) + "");
		}
		// When the factory returns a SidekickAction, the params must be SidekickTaskParams, or the
		// cast throws ClassCastException.
		if (projectAction instanceof SidekickAction sidekickAction) {
			SidekickTaskParams sidekickTaskParams = (SidekickTaskParams) taskParams;

			sidekickAction.setValue(sidekickTaskParams.getValue());
			sidekickAction.setSidekickId(sidekickTaskParams.getSidekickId());
			sidekickAction.setModel(sidekickTaskParams.getSidekickModel());
			sidekickAction.setBatteryLevel(sidekickTaskParams.getBatteryLevel());
			sidekickAction.setFirmwareVersion(sidekickTaskParams.getFirmwareVersion());
			sidekickAction.setStorageUsed(sidekickTaskParams.getStorageUsed());
		}

		return projectAction;
	}

	/**
	 * Reports the innermost cause instead of the outer wrapper: its simple class name, its message
	 * (which may be null) and its flattened stack trace.
	 */
	public static ProjectAction createErrorAction(Throwable error) {
		Throwable rootCause = findRootCause(error);

		String errorType = rootCause.getClass().getSimpleName();
		String errorMessage = rootCause.getMessage();
		String errorStacktrace = formatStackTrace(rootCause.getStackTrace());

		ProjectAction projectAction = new ProjectAction("Error");
		projectAction.setContext("Error");

		projectAction.setErrorType(errorType);
		projectAction.setErrorMessage(errorMessage);
		projectAction.setErrorStacktrace(errorStacktrace);

		return projectAction;

	}

	/**
	 * Flattens frames into one line, each like "@ Line # 42 in class: Foo.java in method: run ".
	 * An empty trace gives an empty string.
	 */
	private static String formatStackTrace(StackTraceElement[] stackTrace) {
		StringBuilder stbString = new StringBuilder();

		for (StackTraceElement el : stackTrace) {
			stbString.append(String.format("@ Line # %d in class: %s in method: %s ",
					el.getLineNumber(), el.getFileName(), el.getMethodName()));
		}
		return stbString.toString();
	}

	/**
	 * Follows getCause until it is null or points back at the same throwable, which stops a cause
	 * that refers to itself.
	 */
	private static Throwable findRootCause(Throwable e) {
		Throwable rootCause = e;

		while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
			rootCause = rootCause.getCause();
		}
		return rootCause;
	}


	/**
	 * Carries only the "Error" type and the "FatalError" context, with no error details.
	 */
	@SuppressWarnings("deprecation")
	public static ProjectAction createFatalErrorAction() {
		ProjectAction projectAction = new ProjectAction("Error");
		projectAction.setContext("FatalError");
		return projectAction;
	}

	/**
	 * A project without maps is TEMPLATE whatever else it holds. Otherwise: surveys and simulated
	 * radios give HYBRID, surveys only give SURVEYED, simulated radios only give SIMULATED, and
	 * neither gives EMPTY. The initial empty string is always replaced.
	 */
	public static String getProjectCategory(SiteSurveyDomain domain) {
		String category = "";

		boolean noMaps = domain.getMapRepository().isEmpty();
		if (noMaps) {
			return ProjectCategory.TEMPLATE.getCategory();
		}

		boolean noSurveys = domain.getSurveyRepository().isEmpty();
		boolean hasSimulatedAps = domain.getAccessPointRepository().simulatedRadios().findAny().isPresent();

		if (noSurveys) {
			category = ProjectCategory.SIMULATED.getCategory();
		}
		else {
			category = ProjectCategory.SURVEYED.getCategory();
		}

		if (!noSurveys && hasSimulatedAps) {
			category = ProjectCategory.HYBRID.getCategory();
		}
		if (noSurveys && !hasSimulatedAps) {
			category = ProjectCategory.EMPTY.getCategory();
		}

		return category;
	}

	public static String getAccuracySetting(SiteSurveyDomain domain) {
			// Reads the "speed_accuracy" visualization property and returns "" when it is absent.
			return domain.getProjectInformationController().getCurrentProjectInformation().getProjectConfiguration().getVisualizationProperties().get("speed_accuracy", "");
	}

}
