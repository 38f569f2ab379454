/*
 * Holds one recorded tool action: the tool name, a UTC creation time fixed in the constructor,
 * optional detail strings set afterwards, and two collections created on demand. The time is kept
 * both as a transient ZonedDateTime and as its ISO_DATE_TIME text. equals and hashCode use only
 * that text and the tool.
 */
package com.sellenia.sitesurvey.cloud.event;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectAction implements Serializable {
    
    private static final long serialVersionUID = 2199203061700433192L;

    private String tool = null;
    /**
     * Transient, so Java serialization leaves it null in a restored copy; only the formatted
     * timeStamp string survives.
     */
    private transient ZonedDateTime zonedTimeStamp = ZonedDateTime.now(ZoneId.of("UTC"));
    private String timeStamp = null;
    private String action = null;
    private String type = null;
    private String durationSec = null;
    private String device = null;
    private String distanceMeters = null;
    private String networks = null;
    private String band = null;
    private String totalCapacity = null;
    private String location = null;
    private Map<String, Integer> totalByType = null;
    private List<String> reportOptions = null;

    public ProjectAction(String tool) {
        this.tool = tool;
        // Formatted once; because the zone is the UTC region, the text ends in Z[UTC].
        this.timeStamp = zonedTimeStamp.format(DateTimeFormatter.ISO_DATE_TIME);
    }

    public String getTool() {
        return tool;
    }

    /**
     * Returns null on an instance restored by Java deserialization, since the field is transient.
     */
    public ZonedDateTime getTimeStamp() {
        return zonedTimeStamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(String durationSec) {
        this.durationSec = durationSec;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(String distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(String totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Created empty on the first call and returned live, so callers fill the map directly; there
     * is no setter.
     */
    public Map<String, Integer> getTotalByType() {
        if (totalByType == null) {
            totalByType = new HashMap<>();
        }
        return totalByType;
    }

    /**
     * Same lazy creation as the map: the first call assigns an empty list, and later calls return
     * that same list.
     */
    public List<String> getReportOptions() {
        if (reportOptions == null) {
            reportOptions = new ArrayList<>();
        }
        return reportOptions;
    }

    /**
     * Only timeStamp and tool feed the hash, so the setters for the other fields can run while the
     * action sits in a HashSet without moving it.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((timeStamp == null) ? 0 : timeStamp.hashCode());
        result = prime * result + ((tool == null) ? 0 : tool.hashCode());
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
        ProjectAction other = (ProjectAction) obj;
        if (timeStamp == null) {
            if (other.timeStamp != null)
                return false;
        } else if (!timeStamp.equals(other.timeStamp))
            return false;
        if (tool == null) {
            if (other.tool != null)
                return false;
        } else if (!tool.equals(other.tool))
            return false;
        return true;
    }

}
