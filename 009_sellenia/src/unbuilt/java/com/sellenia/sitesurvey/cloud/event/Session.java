/*
 * Identifies one app session by a random UUID and records its start instant, a duration set by the
 * caller, the attached sidekick version and a timezone offset, which Gson writes under the
 * annotated keys. Identity depends on the UUID alone. The start-time text exists only after
 * getZonedTimestamp has run, so call it before getTimestamp or serialization whenever startTime
 * must be present.
 */
package com.sellenia.sitesurvey.cloud.event;

import com.sellenia.sitesurvey.time.TimeUtil;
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
     * Transient, so Java serialization and Gson's default settings skip it; the instant is carried
     * only by timeStamp once that has been formatted.
     */
    private transient ZonedDateTime zonedTimeStamp = ZonedDateTime.now(ZoneId.of("UTC"));
    
    @SerializedName("startTime")
    private String timeStamp = null;
    
    @SerializedName("durationSec")
    private String duration = null;
    
    private String attachedSidekickVersion = null;
    
    private String timezoneOffset = null;
    
    public Session() {
        sessionId = UUID.randomUUID();
        // Stores the value from TimeUtil as decimal text, computed once at construction;
        // setTimezoneOffset can replace it.
        timezoneOffset = String.valueOf(TimeUtil.getDstTimezoneOffsetInMinutes());
    }

    public UUID getSessionId() {
        return sessionId;
    }

    // Also fills the serialized start time string from the zoned timestamp.
    public ZonedDateTime getZonedTimestamp() {
        // The same instant formats to the same text each time, so repeated calls leave timeStamp
        // unchanged after the first.
        timeStamp = zonedTimeStamp.format(DateTimeFormatter.ISO_DATE_TIME);
        return zonedTimeStamp;
    }
    
    /**
     * Returns null until getZonedTimestamp has run at least once.
     */
    public String getTimestamp() {
        return timeStamp;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Stored as given, with no check on its content; Gson writes it under durationSec.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAttachedSidekickVersion() {
        return attachedSidekickVersion;
    }

    public void setAttachedSidekickVersion(String attachedSidekickVersion) {
        this.attachedSidekickVersion = attachedSidekickVersion;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only sessionId counts, so two sessions with the same UUID are equal and hash alike
        // whatever their times, duration or offset.
        result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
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
        Session other = (Session) obj;
        if (sessionId == null) {
            if (other.sessionId != null)
                return false;
        }
        else if (!sessionId.equals(other.sessionId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Session [sessionId=" + sessionId + ", timeStamp=" + timeStamp + ", duration=" + duration + "]";
    }
}
