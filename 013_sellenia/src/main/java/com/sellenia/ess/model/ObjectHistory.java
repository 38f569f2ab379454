/*
 * Records who created and last modified an object and when. It uses two String names and two
 * OffsetDateTime values that keep their UTC offset.
 */
package com.sellenia.ess.model;

import java.time.OffsetDateTime;

/**
 * Project file model (JSON component of an .esx project): ObjectHistory.
 */
public class ObjectHistory {
    private OffsetDateTime createdAt;
    private String createdBy;
    private OffsetDateTime modifiedAt;
    private String modifiedBy;

    public OffsetDateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(OffsetDateTime createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Nothing ties modifiedAt to createdAt, so either may be null and their order is not checked.
     */
    public OffsetDateTime getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(OffsetDateTime modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
}
