/*
 * Collects the data of one project session event: an event type and location from the constructor,
 * a UTC creation time, version strings, load time, error details, several maps of counts by type
 * and a set of ProjectAction entries. The SerializedName annotations fix the JSON keys that Gson
 * writes, such as timestamp or wall-types; other fields use their field names. Each map and the
 * action set stays null until its getter first runs, then is created empty and returned live for
 * callers to fill. Equality depends only on the analytics id, cloud project version, event type
 * and location.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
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
    /**
     * Transient, so Java serialization does not carry it, and neither does Gson, which skips
     * transient fields by default; the timestamp string is the serialized time.
     */
    private transient ZonedDateTime zonedTimeStamp = ZonedDateTime.now(ZoneId.of("UTC"));
    @SerializedName("timestamp")
    private String timeStamp = null;
    private String analyticsId = null;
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
    private Map<String, Integer> simulatedAPTotalByType = null;
    @SerializedName("measured-ap-types")
    private Map<String, Integer> measuredAPTotalByType = null;
    @SerializedName("coverage-requirement")
    private Map<String, Integer> coverageRequirementMap = null;
    @SerializedName("userarea-device-types")
    private Map<String, Integer> userareaDeviceTotalByType = null;
    /**
     * With no annotation, the JSON key is the field name actions. ProjectAction equality merges
     * entries from the same tool whose timestamp text is identical.
     */
    private Set<ProjectAction> actions = null;
    @SerializedName("projectSchemaVersion")
    private String projectSchemaVersion = null;
    @SerializedName("errorDetails")
    private String errorDetails;
    
    public ProjectSession(EventType eventType, EventLocation location) {
        this.eventType = eventType;
        this.location = location;
        // Fixed once at construction; with the UTC region the text ends in Z[UTC].
        this.timeStamp = zonedTimeStamp.format(DateTimeFormatter.ISO_DATE_TIME);
    }
    
    public Long getProjectLoadTimeSec() {
        return projectLoadTimeSec;
    }

    public void setProjectLoadTimeSec(Long projectLoadTimeSec) {
        this.projectLoadTimeSec = projectLoadTimeSec;
    }

    /**
     * Each lazy getter assigns a new HashMap on first call. A session that never calls a getter
     * keeps that field null, and Gson leaves null fields out of its output by default.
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

    public Map<String, Integer> getSimulatedAPTotalByType() {
        if (simulatedAPTotalByType == null) {
            simulatedAPTotalByType = new HashMap<>();
        }
        return simulatedAPTotalByType;
    }

    public Map<String, Integer> getMeasuredAPTotalByType() {
        if (measuredAPTotalByType == null) {
            measuredAPTotalByType = new HashMap<>();
        }
        return measuredAPTotalByType;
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
     * Returns null after Java deserialization, since the field is transient.
     */
    public ZonedDateTime getTimeStamp() {
        return zonedTimeStamp;
    }

    public EventType getEventType() {
        return this.eventType;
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
     * Stores the given map itself, so later changes by the caller show in this session; after a
     * null argument, the getter creates a new empty map.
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

    public Map<String, String> getScanDeviceDurationMap() {
        if (scanDeviceDurationMap == null) {
            scanDeviceDurationMap = new HashMap<>();
        }
        return scanDeviceDurationMap;
    }

    /**
     * The backing set is a HashSet, so adding a ProjectAction equal to one already present leaves
     * the set unchanged.
     */
    public Set<ProjectAction> getProjectActions() {
        if (actions == null) {
            actions = new HashSet<>();
        }
        return actions;
    }

    /**
     * Uses the same four fields as equals. Timestamp, counts and actions are ignored, so two
     * sessions that differ only in their maps are equal.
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
        ProjectSession other = (ProjectSession) obj;
        if (analyticsId == null) {
            if (other.analyticsId != null)
                return false;
        } else if (!analyticsId.equals(other.analyticsId))
            return false;
        if (cloudProjectVersion == null) {
            if (other.cloudProjectVersion != null)
                return false;
        } else if (!cloudProjectVersion.equals(other.cloudProjectVersion))
            return false;
        // eventType and location are compared by reference, not with equals.
        if (eventType != other.eventType)
            return false;
        if (location != other.location)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "ProjectSession [eventType=" + eventType + ", location=" + location + ", projectType=" + projectType + ", timeStamp=" + timeStamp + ", analyticsId=" + analyticsId + ", projectLoadTimeSec=" + projectLoadTimeSec + ", projectSidekickVersion="
            + projectSidekickVersion + ", cloudProjectVersion=" + cloudProjectVersion + "]";
    }
    
}
