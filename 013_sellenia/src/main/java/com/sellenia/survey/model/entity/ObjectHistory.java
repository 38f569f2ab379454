/*
 * Holds the four creation and modification values, each one optional. Every setter reports a
 * change to the event context, as do the bulk methods setAllFrom and unsetAll. The context starts
 * as the null context, so a history can be filled in before any owner is attached.
 */
package com.sellenia.survey.model.entity;

import com.domainlanguage.time.TimePoint;

import java.util.Objects;
import java.util.Optional;

/**
 * When and by whom an object (project, survey, note) was created and last modified. Each change
 * is reported to the event context, so the owning entity can report itself changed.
 */
public class ObjectHistory {

    /**
     * This default lets setters run before setEventContext without a null check.
     */
    private EventContext eventContext = NullEventContext.INSTANCE;
    private TimePoint createdAt;
    private TimePoint modifiedAt;
    private String createdBy;
    private String modifiedBy;

    public void setEventContext(EventContext eventContext) {
        // Null is replaced with the null context, so the calls to partUpdated never need a check.
        this.eventContext = eventContext == null ? NullEventContext.INSTANCE : eventContext;
    }

    public Optional<TimePoint> getCreatedAt() {
        return Optional.ofNullable(createdAt);
    }

    public void setCreatedAt(TimePoint createdAt) {
        this.createdAt = createdAt;
        // The change is reported even when the new value equals the old one.
        eventContext.partUpdated();
    }

    public Optional<TimePoint> getModifiedAt() {
        return Optional.ofNullable(modifiedAt);
    }

    public void setModifiedAt(TimePoint modifiedAt) {
        this.modifiedAt = modifiedAt;
        eventContext.partUpdated();
    }

    public Optional<String> getCreatedBy() {
        return Optional.ofNullable(createdBy);
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        eventContext.partUpdated();
    }

    public Optional<String> getModifiedBy() {
        return Optional.ofNullable(modifiedBy);
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
        eventContext.partUpdated();
    }

    /**
     * Takes all four values of the other history (unset ones become unset here).
     */
    public void setAllFrom(ObjectHistory other) {
        this.createdAt = other.createdAt;
        this.modifiedAt = other.modifiedAt;
        this.createdBy = other.createdBy;
        this.modifiedBy = other.modifiedBy;
        // All four fields change but only one report is made, unlike four separate setter calls.
        eventContext.partUpdated();
    }

    public void unsetAll() {
        this.createdAt = null;
        this.modifiedAt = null;
        this.createdBy = null;
        this.modifiedBy = null;
        // Here too there is one report for the four cleared fields.
        eventContext.partUpdated();
    }

    @Override
    public int hashCode() {
        return Objects.hash(createdAt, modifiedAt, createdBy, modifiedBy);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass test makes a subclass instance never equal to an ObjectHistory.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ObjectHistory other = (ObjectHistory) obj;
        // The event context takes no part in equality, so two histories with different owners but
        // the same four values are equal.
        return Objects.equals(createdAt, other.createdAt) && Objects.equals(modifiedAt, other.modifiedAt)
                && Objects.equals(createdBy, other.createdBy) && Objects.equals(modifiedBy, other.modifiedBy);
    }

    @Override
    public String toString() {
        return "ObjectHistory [createdAt=" + createdAt + ", createdBy=" + createdBy + ", modifiedAt=" + modifiedAt
                + ", modifiedBy=" + modifiedBy + "]";
    }
}
