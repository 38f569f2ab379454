/*
 * Records the statistics of one project event: its type, its location, project settings, counts
 * keyed by kind, and a UTC creation time. Gson writes the annotated fields under their JSON keys.
 * The constructor fixes the event type, the location and the creation time, and formats that time
 * once into the timeStamp string. The count maps, the scan-duration map and the action set are
 * created empty by their getters on first use, and callers fill them in place. combineSessions
 * folds one session into another, addSurveyStats replaces the scan durations, and equality depends
 * on only four fields.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.wifi.FrequencyBand;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProjectSession implements Serializable {

    private static final long serialVersionUID = 3932022254670716166L;
    
    private EventType eventType = null;
    
    private EventLocation location = null;
    
    private String projectType = null;
    
    private String accuracySetting = null;
    
    /**
     * Transient, so Java serialization and Gson's default settings skip it; the instant reaches
     * the output only through timeStamp.
     */
    private transient ZonedDateTime zonedTimeStamp = ZonedDateTime.now(ZoneId.of("UTC"));
    
    /**
     * Creation instant as ISO_DATE_TIME text in UTC, with the offset Z followed by the bracketed
     * zone id; nothing reassigns it after the constructor.
     */
    @SerializedName("timestamp")
    private String timeStamp = null;
    
    private String analyticsId = null;
    
    /**
     * Maps a device name to its total scan seconds as decimal text; addSurveyStats fills it, and
     * Gson writes it under surveyDeviceDurationSec.
     */
    @SerializedName("surveyDeviceDurationSec")
    private Map<String, String> scanDeviceDurationMap = null;
    
    private Long projectLoadTimeSec = null;
    
    @SerializedName("projectSidekickVersion")
    private String projectSidekickVersion = null;
    
    @SerializedName("cloudProjectVersion")
    private String cloudProjectVersion = null;
    
    @SerializedName("wall-types")
    private Map<String, Integer> wallTotalByType = null;
    
    @SerializedName("note-types")
    private Map<String, Integer> noteTotalByType = null;
    
    @SerializedName("simulated-ap-types")
    private Map<String, Integer> simulatedApTotalByType = null;
    
    @SerializedName("measured-ap-types")
    private Map<String, Integer> measuredApTotalByType = null;
    
    /**
     * Nested counts keyed by vendor, then by band; the getter creates only the outer map, so
     * callers must create each inner map themselves.
     */
    @SerializedName("my-measured-ap-vendors-bands")
    private Map<String, Map<FrequencyBand, Integer>> myMeasuredApTotalByVendorByBand = null;
    
    @SerializedName("coverage-requirement")
    private Map<String, Integer> coverageRequirementMap = null;
    
    @SerializedName("userarea-device-types")
    private Map<String, Integer> userareaDeviceTotalByType = null;
    
    /**
     * Duplicate actions collapse according to ProjectAction's own equals and hashCode.
     */
    private Set<ProjectAction> actions = null;
    
    @SerializedName("projectSchemaVersion")
    private String projectSchemaVersion = null;
    
    @SerializedName("errorDetails")
    private String errorDetails;
    
    /**
     * Every other field stays null until it is set; timeStamp is derived here, so it always
     * matches the instant captured at construction.
     */
    public ProjectSession(EventType eventType, EventLocation location) {
        this.eventType = eventType;
        this.location = location;
        timeStamp = zonedTimeStamp.format(DateTimeFormatter.ISO_DATE_TIME);
    }

    public Long getProjectLoadTimeSec() {
        return projectLoadTimeSec;
    }

    public void setProjectLoadTimeSec(Long projectLoadTimeSec) {
        this.projectLoadTimeSec = projectLoadTimeSec;
    }
    
    /**
     * Creates an empty map on first call and returns the live instance, so a caller that raises a
     * key's count from 2 to 3 changes what the session serializes. The other map and set getters
     * follow the same pattern. Once a getter has run, its field is non-null, and combineSessions
     * will no longer adopt the other session's map for that field.
     */
    public Map<String, Integer> getWallTotalByType() {
        if (wallTotalByType == null) {
            wallTotalByType = new HashMap<>();
        }
        return wallTotalByType;
    }
    
    public Map<String, Integer> getNoteTotalByType() {
        if (noteTotalByType == null) {
            noteTotalByType = new HashMap<>();
        }
        return noteTotalByType;
    }
    
    public Map<String, Integer> getSimulatedApTotalByType() {
        if (simulatedApTotalByType == null) {
            simulatedApTotalByType = new HashMap<>();
        }
        return simulatedApTotalByType;
    }
    
    public Map<String, Integer> getMeasuredApTotalByType() {
        if (measuredApTotalByType == null) {
            measuredApTotalByType = new HashMap<>();
        }
        return measuredApTotalByType;
    }

    public Map<String, Map<FrequencyBand, Integer>> getMyMeasuredApTotalByVendorByBand() {
        if (myMeasuredApTotalByVendorByBand == null) {
            myMeasuredApTotalByVendorByBand = new HashMap<>();
        }
        return myMeasuredApTotalByVendorByBand;
    }
    
    public Map<String, Integer> getCoverageRequirementMap() {
        if (coverageRequirementMap == null) {
            coverageRequirementMap = new HashMap<>();
        }
        return coverageRequirementMap;
    }

    public Map<String, Integer> getUserAreaDeviceTotalByType() {
        if (userareaDeviceTotalByType == null) {
            userareaDeviceTotalByType = new HashMap<>();
        }
        return userareaDeviceTotalByType;
    }

    /**
     * Returns the instant captured at construction; it does not parse timeStamp.
     */
    public ZonedDateTime getTimeStamp() {
        return zonedTimeStamp;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public EventLocation getLocation() {
        return location;
    }

    public void setLocation(EventLocation location) {
        this.location = location;
    }

    public String getAnalyticsId() {
        return analyticsId;
    }

    public void setAnalyticsId(String analyticsId) {
        this.analyticsId = analyticsId;
    }

    public String getProjectSchemaVersion() {
        return projectSchemaVersion;
    }

    public void setProjectSchemaVersion(String projectSchemaVersion) {
        this.projectSchemaVersion = projectSchemaVersion;
    }

    /**
     * Stores the reference as given; later changes made through the caller's map show up here.
     */
    public void setScanDeviceDurationMap(Map<String, String> scanDeviceDurationMap) {
        this.scanDeviceDurationMap = scanDeviceDurationMap;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getAccuracySetting() {
        return accuracySetting;
    }

    public void setAccuracySetting(String accuracySetting) {
        this.accuracySetting = accuracySetting;
    }

    public String getProjectSidekickVersion() {
        return projectSidekickVersion;
    }

    public void setProjectSidekickVersion(String projectSidekickVersion) {
        this.projectSidekickVersion = projectSidekickVersion;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public String getCloudProjectVersion() {
        return cloudProjectVersion;
    }

    public void setCloudProjectVersion(String cloudProjectVersion) {
        this.cloudProjectVersion = cloudProjectVersion;
    }
    
    /**
     * Created lazily in the same way as the count maps; addSurveyStats goes through this getter,
     * so the map exists after that call.
     */
    public Map<String, String> getScanDeviceDurationMap() {
        if (scanDeviceDurationMap == null) {
            scanDeviceDurationMap = new HashMap<>();
        }
        return scanDeviceDurationMap;
    }
    
    public Set<ProjectAction> getProjectActions() {
        if (actions == null) {
            actions = new HashSet<>();
        }
        return actions;
    }
    
    // Merges newSession into existing; values already set on existing are kept.
    public static void combineSessions(ProjectSession existing, ProjectSession newSession) {
        // The only change made is UPDATE to OPEN. An existing OPEN stays OPEN whatever the new
        // type, and an existing UPDATE stays as it is when the new type is anything other than
        // OPEN.
        if (EventType.OPEN.equals(newSession.eventType) && EventType.UPDATE.equals(existing.eventType)) {
            existing.setEventType(EventType.OPEN);
        }
        // CLOUD in the new session overrides the existing location; any other new location,
        // including null, leaves it unchanged.
        if (EventLocation.CLOUD.equals(newSession.location)) {
            existing.setLocation(EventLocation.CLOUD);
        }
        // Takes the union of the two action sets; calling getProjectActions on newSession also
        // gives it an empty set if it had none.
        existing.getProjectActions().addAll(newSession.getProjectActions());
        // For the remaining fields the existing non-null value wins. Maps are adopted by
        // reference, so both sessions end up sharing one map object, and a later change through
        // either session shows in both. projectLoadTimeSec, analyticsId, projectSchemaVersion and
        // the timestamps are never merged.
        if (existing.cloudProjectVersion == null) {
            existing.cloudProjectVersion = newSession.cloudProjectVersion;
        }
        if (existing.scanDeviceDurationMap == null) {
            existing.scanDeviceDurationMap = newSession.scanDeviceDurationMap;
        }
        if (existing.projectSidekickVersion == null) {
            existing.projectSidekickVersion = newSession.projectSidekickVersion;
        }
        if (existing.projectType == null) {
            existing.projectType = newSession.projectType;
        }
        if (existing.accuracySetting == null) {
            existing.accuracySetting = newSession.accuracySetting;
        }
        if (existing.wallTotalByType == null) {
            existing.wallTotalByType = newSession.wallTotalByType;
        }
        if (existing.noteTotalByType == null) {
            existing.noteTotalByType = newSession.noteTotalByType;
        }
        if (existing.simulatedApTotalByType == null) {
            existing.simulatedApTotalByType = newSession.simulatedApTotalByType;
        }
        if (existing.measuredApTotalByType == null) {
            existing.measuredApTotalByType = newSession.measuredApTotalByType;
        }
        if (existing.myMeasuredApTotalByVendorByBand == null) {
            existing.myMeasuredApTotalByVendorByBand = newSession.myMeasuredApTotalByVendorByBand;
        }
        if (existing.coverageRequirementMap == null) {
            existing.coverageRequirementMap = newSession.coverageRequirementMap;
        }
        if (existing.userareaDeviceTotalByType == null) {
            existing.userareaDeviceTotalByType = newSession.userareaDeviceTotalByType;
        }
        if (existing.errorDetails == null) {
            existing.errorDetails = newSession.errorDetails;
        }
    }
    
    /**
     * Uses the same four fields that equals compares, and a null field contributes 0. Counts,
     * actions and timestamps play no part. combineSessions may change eventType and location,
     * which changes the hash of a session already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((analyticsId == null) ? 0 : analyticsId.hashCode());
        result = prime * result + ((cloudProjectVersion == null) ? 0 : cloudProjectVersion.hashCode());
        result = prime * result + ((eventType == null) ? 0 : eventType.hashCode());
        result = prime * result + ((location == null) ? 0 : location.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Two sessions with different counts, actions or timestamps are still equal if these four
        // fields match.
        ProjectSession other = (ProjectSession) obj;
        if (analyticsId == null) {
            if (other.analyticsId != null)
                return false;
        }
        else if (!analyticsId.equals(other.analyticsId))
            return false;
        if (cloudProjectVersion == null) {
            if (other.cloudProjectVersion != null)
                return false;
        }
        else if (!cloudProjectVersion.equals(other.cloudProjectVersion))
            return false;
        if (eventType != other.eventType)
            return false;
        if (location != other.location)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The summary leaves out the count maps, the actions, the scan durations, the schema
        // version and the error details.
        return "ProjectSession [eventType=" + eventType + ", location=" + location + ", projectType=" + projectType
                + ", accuracySetting=" + accuracySetting + ", timeStamp=" + timeStamp + ", analyticsId=" + analyticsId
                + ", projectLoadTimeSec=" + projectLoadTimeSec + ", projectSidekickVersion=" + projectSidekickVersion
                + ", cloudProjectVersion=" + cloudProjectVersion + "]";
    }

    /**
     * Replaces the scan durations rather than adding to them: the map is cleared first, then each
     * device's Duration is stored as whole seconds in decimal text. For example, a Duration of
     * 90.7 seconds becomes "90". After combineSessions this map may be shared with another
     * session, so the clear and the new entries affect that session as well.
     */
    public void addSurveyStats(Map<String, Duration> durationTotalByDeviceMap) {
        Map<String, String> deviceDurationMap = getScanDeviceDurationMap();
        deviceDurationMap.clear();
        durationTotalByDeviceMap
                .keySet()
                .forEach(device -> {
                    deviceDurationMap.put(device, "" + durationTotalByDeviceMap.get(device).getSeconds());
                });
    }
}
