/*
 * Identifies an application session by a random UUID made in the constructor and records a UTC
 * start time, a duration string and an attached version string. The start time text is filled in
 * only when getZonedTimestamp runs, and equality depends on the UUID alone.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class Session implements Serializable {
    
    private static final long serialVersionUID = 8150763724507515837L;
    
    @SerializedName("id")
    private UUID sessionId = null;
    /**
     * Captured at construction and transient, so serialization carries only the timeStamp text.
     */
    private transient ZonedDateTime zonedTimeStamp = ZonedDateTime.now(ZoneId.of("UTC"));
    @SerializedName("startTime")
    private String timeStamp = null;
    @SerializedName("durationSec")
    private String duration = null;
    private String attachedSidekickVersion = null;
    
    public Session() {
        this.sessionId = UUID.randomUUID();
    }

    public UUID getSessionId() {
        return sessionId;
    }
    
    /**
     * Formats the start time into timeStamp as a side effect, so getTimestamp and toString show
     * null until this method has run once.
     */
    public ZonedDateTime getZonedTimestamp() {
        this.timeStamp = zonedTimeStamp.format(DateTimeFormatter.ISO_DATE_TIME);
        return zonedTimeStamp;
    }
    
    public String getTimestamp() {
        return timeStamp;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAttachedSidekickVersion() {
        return attachedSidekickVersion;
    }

    public void setAttachedSidekickVersion(String attachedSidekickVersion) {
        this.attachedSidekickVersion = attachedSidekickVersion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
        return result;
    }

    /**
     * Two sessions are equal only when their UUIDs match, whatever their times, durations or
     * versions.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Session other = (Session) obj;
        if (sessionId == null) {
            if (other.sessionId != null)
                return false;
        } else if (!sessionId.equals(other.sessionId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Session [sessionId=" + sessionId + ", timeStamp=" + timeStamp + ", duration=" + duration + "]";
    }

}
