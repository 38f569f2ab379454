/*
 * Static helpers that turn the current SiteSurveyDomain into analytics records. fillProjectSession
 * runs a fixed sequence of collectors, each reading one repository and writing counts or durations
 * into maps held by the given ProjectSession. The counters add to existing values, so filling the
 * same session twice doubles them. createSurveyAction and createProjectAction build single
 * ProjectAction records from a recording or from save parameters. parseDurationSeconds converts
 * durations to whole seconds by reading their text form.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeInterval;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.cloud.event.ProjectAction;
import com.sellenia.sitesurvey.cloud.event.ProjectCategory;
import com.sellenia.sitesurvey.cloud.event.ProjectSession;
import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNote;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNote;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.interferer.InterfererNote;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyNote;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class ProjectSessionBuilder {

	/**
	 * Unit words searched for in a duration's text; hoursLabel also matches "hours" as a
	 * substring.
	 */
	private static String hoursLabel = "hour";
	private static String minutesLabel = "minutes";
	private static String secondsLabel = "seconds";
	private static String millisecondsLabel = "milliseconds";
	/**
	 * Divisor that turns millisecond durations in createProjectAction into seconds.
	 */
	private static long millisPerSecond = 1000;

    /**
     * Sums the scanning time of every track in every survey, grouped into "sidekick", "Sellenia
     * USB-NIC-300" or "Other", and stores whole seconds as strings. A type with no scanning
     * intervals gets no entry.
     */
    private static void collectScanDurations(SiteSurveyDomain domain, ProjectSession projectSession) {
        Map<String, Duration> surveys = new HashMap<>();
        for (Iterator<Survey> iter = domain.getSurveyRepository().findAll();
             iter.hasNext();) {
            Survey survey = iter.next();
            for (Iterator<Track> trackIt = survey.getRecording().trackIterator();
                 trackIt.hasNext();) {
                Track track = trackIt.next();
                List<TimeInterval> intervals = track.getScanningTimeIntervals();
                String dsName = track.getScanningUnit().getDeviceName();
                String typeName;
                // Sidekick detection takes precedence over the device name, and the name match
                // ignores case.
                if (track.getScanningUnit().getScanDeviceInformation().isPresent() && track.getScanningUnit().getScanDeviceInformation().get().isSidekickDevice()) {
                	typeName = "sidekick";
                } else if ("Sellenia USB-NIC-300".equalsIgnoreCase(dsName)) {
                	typeName = "Sellenia USB-NIC-300";
                } else {
                	typeName = "Other";
                }
                for (int i = 0; i < intervals.size(); i++) {
                    Duration recordingTime = intervals.get(i).length();
                    // The first interval seeds the total and later ones are added with plus, e.g.
                    // 40 s and 25 s give 65 s.
                    if (!surveys.containsKey(typeName)) {
                        surveys.put(typeName, recordingTime);
                    } else {
                        surveys.put(typeName, surveys.get(typeName).plus(recordingTime));
                    }
                }
            }
        }
        surveys.keySet().stream().forEach(type -> {
        	Duration recordingTime = surveys.get(type);
        	// Converted only after summing, so sub-second parts are dropped once per type, not
        	// once per interval.
        	long recordingTimeSec = parseDurationSeconds(recordingTime);
        	// put replaces any earlier value for the type, unlike the counters below, which add.
        	projectSession.getScanDeviceDurationMap().put(type, "" + recordingTimeSec);
        });
    }

    private static void assignProjectType(SiteSurveyDomain domain, ProjectSession projectSession) {
        projectSession.setProjectType(resolveProjectCategory(domain));
    }

    private static void countWallTypes(SiteSurveyDomain domain, ProjectSession projectSession) {
        Stream<WallSegment> walls = domain.getWallSegmentRepository().stream();
        Iterator<WallSegment> i = walls.iterator();
        String nameKey = null;
        while(i.hasNext()) {
            WallType wallType = i.next().getWallType();
            // Walls whose type name has no key are counted under "Other"; e.g. three walls of one
            // key give that key 3.
            nameKey = wallType.getName().getKey() == null ? "Other" : wallType.getName().getKey();
            if (!projectSession.getWallTotalByType().containsKey(nameKey)) {
            	projectSession.getWallTotalByType().put(nameKey, 1);
            } else {
                int value = projectSession.getWallTotalByType().get(nameKey);
                projectSession.getWallTotalByType().put(nameKey, value + 1);
            }    
        }
    }

    private static void countCustomNotes(SiteSurveyDomain domain, ProjectSession projectSession) {
        Stream<CustomNote> customs = domain.getCustomNoteRepository().stream();
        Iterator<CustomNote> i = customs.iterator();
        Integer value;
        CustomNote note;
        while(i.hasNext()) {
            note = i.next();
            // Notes with null or empty text are not counted at all.
            if (note.getNotes() != null && !note.getNotes().isEmpty()) {
                // Each note is counted once, under the first type it matches in this chain, so
                // CustomNote, checked last, takes only notes matching none of the types above. A
                // missing key counts as 0 before the increment.
                if (note instanceof ProjectNotes) {
                    value = projectSession.getNoteTotalByType().get("project-notes") == null ? 0 : projectSession.getNoteTotalByType().get("project-notes");
                    projectSession.getNoteTotalByType().put("project-notes", value + 1);
                } else if (note instanceof AccessPointNote) {
                    value = projectSession.getNoteTotalByType().get("ap-notes") == null ? 0 : projectSession.getNoteTotalByType().get("ap-notes");
                    projectSession.getNoteTotalByType().put("ap-notes", value + 1);
                } else if (note instanceof Cable) {
                    value = projectSession.getNoteTotalByType().get("cable-notes") == null ? 0 : projectSession.getNoteTotalByType().get("cable-notes");
                    projectSession.getNoteTotalByType().put("cable-notes", value + 1);
                } else if (note instanceof UserDefinedAreaNote) {
                    value = projectSession.getNoteTotalByType().get("user-area-notes") == null ? 0 : projectSession.getNoteTotalByType().get("user-area-notes");
                    projectSession.getNoteTotalByType().put("user-area-notes", value + 1);
                } else if (note instanceof InterfererNote) {
                    value = projectSession.getNoteTotalByType().get("interferer-notes") == null ? 0 : projectSession.getNoteTotalByType().get("interferer-notes");
                    projectSession.getNoteTotalByType().put("interferer-notes", value + 1);
                } else if (note instanceof PictureNote) {
                    value = projectSession.getNoteTotalByType().get("picture-notes") == null ? 0 : projectSession.getNoteTotalByType().get("picture-notes");
                    projectSession.getNoteTotalByType().put("picture-notes", value + 1);
                } else if (note instanceof SurveyNote) {
                    value = projectSession.getNoteTotalByType().get("survey-notes") == null ? 0 : projectSession.getNoteTotalByType().get("survey-notes");
                    projectSession.getNoteTotalByType().put("survey-notes", value + 1);
                } else if (note instanceof CustomNote) {
                    value = projectSession.getNoteTotalByType().get("custom-notes") == null ? 0 : projectSession.getNoteTotalByType().get("custom-notes");
                    projectSession.getNoteTotalByType().put("custom-notes", value + 1);
                } else {
                    value = projectSession.getNoteTotalByType().get("Other") == null ? 0 : projectSession.getNoteTotalByType().get("Other");
                    projectSession.getNoteTotalByType().put("Other", value + 1);
                }
            }
        }
    }

    private static void countAccessPoints(SiteSurveyDomain domain, ProjectSession projectSession) {
        Stream<AccessPoint> aps = domain.getAccessPointRepository().stream();
        Iterator<AccessPoint> i = aps.iterator();
        String typeName, modelName, comboName;
        int value;
        while(i.hasNext()){
            AccessPoint ap = i.next();
            List<?> measuredWifiRadios = ap.getMeasuredWifiRadios();
            // Without a vendor model both parts become "Other", giving the key "OtherOther".
            typeName = ap.getApVendorModel().isPresent() ? ap.getApVendorModel().get().getVendor().getVendor() : "Other";
            modelName = ap.getApVendorModel().isPresent() ? ap.getApVendorModel().get().getModel().getModel() : "Other";
            // Vendor and model are joined with no separator, e.g. vendor "A" and model "B1" give
            // "AB1".
            comboName = typeName + modelName;
            // An access point with no measured radios counts as simulated; any measured radio puts
            // it in the measured map.
            if (measuredWifiRadios.isEmpty()) {
                if (!projectSession.getSimulatedAPTotalByType().containsKey(comboName)) {
                	projectSession.getSimulatedAPTotalByType().put(comboName, 1);
                } else {
                    value = projectSession.getSimulatedAPTotalByType().get(comboName);
                    projectSession.getSimulatedAPTotalByType().put(comboName, value + 1);
                }
            } else {
                if (!projectSession.getMeasuredAPTotalByType().containsKey(comboName)) {
                	projectSession.getMeasuredAPTotalByType().put(comboName, 1);
                } else {
                    value = projectSession.getMeasuredAPTotalByType().get(comboName);
                    projectSession.getMeasuredAPTotalByType().put(comboName, value + 1);
                }
            }
        }
    }

    private static void countCoverageAreas(SiteSurveyDomain domain, ProjectSession projectSession) {
        Stream<CapacityRelatedArea> areas = domain.getCapacityRelatedAreaRepository().stream();
        Iterator<CapacityRelatedArea> i = areas.iterator();
        CapacityRelatedArea crArea;
        UserDefinedArea udArea;
        String requirementName;
        int value;
        List<UserDefinedAreaItem> udItems;
        UserDefinedAreaItem udItem;
        String deviceName;
        Integer udAreaCount;
        while (i.hasNext()) {
            crArea = i.next();
            // Only user-defined areas are counted; other capacity-related areas are passed over.
            if (crArea instanceof UserDefinedArea) {
                udArea = (UserDefinedArea) crArea;
                requirementName = udArea.getRequirement().getName().getKey();
                requirementName = requirementName == null ? "Other" : requirementName;
                if (!projectSession.getCoverageRequirementMap().containsKey(requirementName)) {
                	projectSession.getCoverageRequirementMap().put(requirementName, 1);
                } else { 
                    value = projectSession.getCoverageRequirementMap().get(requirementName);
                    projectSession.getCoverageRequirementMap().put(requirementName, value + 1);
                } 
                udItems = udArea.listUserDefinedAreaItems();
                for (int k = 0; k < udItems.size(); k++) {
                    udItem = udItems.get(k);
                    deviceName = udItem.getDeviceProfile().getLocalizationKey() == null ? "Other" : udItem.getDeviceProfile().getLocalizationKey();
                    udAreaCount = udItem.getNumberOfDevices();
                    // Device totals add the number of devices, not items, e.g. two items of one
                    // profile with 3 and 5 devices give 8.
                    if (!projectSession.getUserAreaDeviceTotalByType().containsKey(deviceName)) {
                    	projectSession.getUserAreaDeviceTotalByType().put(deviceName, udAreaCount);
                    } else {
                        value = projectSession.getUserAreaDeviceTotalByType().get(deviceName);
                        projectSession.getUserAreaDeviceTotalByType().put(deviceName, value + udAreaCount);
                    }
                }
            }
        }
    }

    private static void recordSidekickFirmware(SiteSurveyDomain domain, ProjectSession projectSession) {
        // The cache keys are re-typed through a raw Set so they can be read as
        // ScanDeviceInformation.
        Set<ScanDeviceInformation> entries = (Set<ScanDeviceInformation>) (Set) domain.getScanDeviceInformationIdCache().getCache().keySet();
        for (Iterator<ScanDeviceInformation> it = entries.iterator(); it.hasNext();) {
            ScanDeviceInformation sdi = it.next();
            // Each sidekick found overwrites the version, so with several the one iterated last is
            // kept; with none the version is left unchanged.
            if (sdi.isSidekickDevice()) {
            	projectSession.setProjectSidekickVersion(sdi.getFirmware());
            }
        }
    }

    /**
     * The project version is stored as its string form; the collectors then run in this order and
     * the same session object is returned.
     */
    public static ProjectSession fillProjectSession(SiteSurveyDomain domain, ProjectSession projectSession) {
    	projectSession.setCloudProjectVersion(domain.getProjectInformation().getActiveProjectInformation().getProjectVersion() + "");
    	collectScanDurations(domain, projectSession);
    	recordSidekickFirmware(domain, projectSession);
    	assignProjectType(domain, projectSession);
    	countWallTypes(domain, projectSession);
    	countCustomNotes(domain, projectSession);
    	countAccessPoints(domain, projectSession);
    	countCoverageAreas(domain, projectSession);
    	return projectSession;
    }
    
    public static ProjectSession fillErrorSession(SiteSurveyDomain domain, String stackTrace, ProjectSession projectSession) {
    	fillProjectSession(domain, projectSession);	
    	// Set after filling, so the error details sit beside a full project snapshot.
    	projectSession.setErrorDetails(stackTrace);
    	return projectSession;
    }

    public static ProjectAction createSurveyAction(String surveyName, RecordingBuilder recBuilder) {

    	// The survey name is stored as the action.
    	ProjectAction surveyAction = new ProjectAction(AnalyticsToolUsage.SURVEY.getTypeAsString());
    	surveyAction.setAction(surveyName);
    	
    	double distance;
        List<RoutePoint> route = recBuilder.routePointList();
        RoutePoint prev = null;
        
        // The duration spans the first to the last route point's timestamp; an empty route leaves
        // it unset.
        if (!route.isEmpty()) {
        	Long durationSec = parseDurationSeconds(
        			TimeInterval.closed(    					
    				route.get(0).getTimestamp(), 
    				route.get(route.size() - 1).getTimestamp()
                    ).length());
        	surveyAction.setDurationSec(durationSec + "");	
        }

        distance = 0.0;
        // Sums straight-line distances between consecutive points, e.g. legs of 3 m and 4 m give
        // 7.0.
        for (RoutePoint current: route) {
            if (prev != null) {
                distance += current.getPosition().distanceTo(prev.getPosition()).getValue();
            }
            prev = current;
        }

        // A total of 0.0, as with no route or a single point, is stored as null rather than "0.0".
        surveyAction.setDistanceMeters(distance == 0.0 ? null : distance + "");
        // The device is the scanning unit name of the first track, or null when there are no
        // tracks.
        surveyAction.setDevice(recBuilder.tracks().hasNext() ? recBuilder.tracks().next().getScanningUnit().getDeviceName() : null);

        return surveyAction;
    }
    
    public static ProjectAction createProjectAction(String target, String action, String filePath, String reportType, List<String> reportOptions, 
    		Long duration, Map<String, Integer> deviceTypes) {

    	ProjectAction projectAction = new ProjectAction(target);
    	projectAction.setAction(action);
    	// Arguments are stored under other field names: filePath as type and reportType as
    	// location.
    	projectAction.setType(filePath);
    	projectAction.setLocation(reportType);
    	// Null lists and maps are passed over; given values are appended to the action's own
    	// collections.
    	if (reportOptions != null) {
    		projectAction.getReportOptions().addAll(reportOptions);
    	}
    	if (duration != null) {
        	// Integer division from milliseconds, e.g. 2500 becomes "2".
        	projectAction.setDurationSec(duration/millisPerSecond + "");
    	}
    	if (deviceTypes != null) {
    		projectAction.getTotalByType().putAll(deviceTypes);
    	}

        return projectAction;
    }
    
    private static long parseDurationSeconds(Duration duration) {
        long durationSecs = 0;
        // Splits the text form on commas and reads the number before the first space of each part;
        // a string such as "1 hour, 2 minutes, 3 seconds, 400 milliseconds" gives 3600 + 120 + 3 =
        // 3723.
        String[] split = StringUtils.split(duration.toString(), ",");
        String value;
        for (int i = 0; i < split.length; i++) {
        	value = split[i]; 
        	value = value.trim();
        	// Checked first because "milliseconds" also contains "seconds" and would otherwise be
        	// added as whole seconds.
        	if (value.contains(millisecondsLabel)) {
        		continue;
        	}
        	// Parts naming any other unit add 0, and a non-numeric leading token throws
        	// NumberFormatException.
        	durationSecs += value.contains(hoursLabel) ? new Long(StringUtils.substringBefore(value, " ")) * 3600 : 0;
        	durationSecs += value.contains(minutesLabel) ? new Long(StringUtils.substringBefore(value, " ")) * 60 : 0;
        	durationSecs += value.contains(secondsLabel) ? new Long(StringUtils.substringBefore(value, " ")) : 0;
        }  	
    	return durationSecs;
    }
    
    public static String resolveProjectCategory(SiteSurveyDomain domain) {
    	String projectType = "";
        // A project without maps is a template whatever its surveys or access points.
        if (domain.getMapRepository().isEmpty()) {
            projectType = ProjectCategory.TEMPLATE.getCategory();
        } else {
            // Each later line can override the one before: surveys plus simulated radios give
            // HYBRID, no surveys and no simulated radios give EMPTY, otherwise SIMULATED without
            // surveys or SURVEYED with them.
            projectType = domain.getSurveyRepository().isEmpty() ? ProjectCategory.SIMULATED.getCategory() : ProjectCategory.SURVEYED.getCategory(); 
            projectType = !domain.getSurveyRepository().isEmpty() && domain.getAccessPointRepository().simulatedRadios().count() !=0 ? ProjectCategory.HYBRID.getCategory() : projectType;
            projectType = domain.getSurveyRepository().isEmpty() && domain.getAccessPointRepository().simulatedRadios().count() == 0 ? ProjectCategory.EMPTY.getCategory() : projectType;
        }
        return projectType;
    	
    }
   
}
