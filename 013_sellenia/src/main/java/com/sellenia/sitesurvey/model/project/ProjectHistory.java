/*
 * Holds one history record as plain mutable fields that are set one at a time through setters,
 * none of which notifies the entity context. The ID constructor leaves every field unset. The
 * other constructor creates a fresh ID and fills in the platform, product and schema fields,
 * leaving the timestamp, operation, project ID, name and version to later setter calls. The parent
 * list is copied on the way in and on the way out, so only setParentIds and addParentId change it.
 */
package com.sellenia.sitesurvey.model.project;

import com.sellenia.ess.model.ProjectHistory.OperationEnum;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One entry of a project's history: which program on which platform did what (save, merge, conversion) to which
 * version of the project, and when. Parent IDs link an entry to the entries it follows.
 */
public class ProjectHistory extends ContextAwareBaseEntity<ProjectHistory> {

    private OffsetDateTime timestamp;
    private OperationEnum operationType;
    private UUID projectId;
    /**
     * Starts empty and stays non-null, because setParentIds turns a null argument into an empty
     * list.
     */
    private List<UUID> parentIds = new ArrayList<>();
    private String projectName;
    private String schemaVersion;
    private String productName;
    private String productVersion;
    private String platform;
    private Integer projectVersion;

    public ProjectHistory(ID id) {
        super(id);
    }

    public ProjectHistory(String platform, String productName, String productVersion, String schemaVersion) {
        super(new ID());
        this.platform = platform;
        this.productName = productName;
        this.productVersion = productVersion;
        this.schemaVersion = schemaVersion;
    }

    /** Now in UTC, to the millisecond the project file stores. */
    public void setNowTimestamp() {
        // Truncation drops the digits below the millisecond, e.g. a time of .123456789 seconds is
        // stored as .123.
        setTimestamp(OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS));
    }

    public OffsetDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(OffsetDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public OperationEnum getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationEnum operationType) {
        this.operationType = operationType;
    }

    public UUID getProjectId() {
        return projectId;
    }

    public void setProjectId(UUID projectId) {
        this.projectId = projectId;
    }

    public List<UUID> getParentIds() {
        // Returns a copy, so adding to or removing from the returned list leaves the entry
        // unchanged.
        return new ArrayList<>(parentIds);
    }

    public void setParentIds(List<UUID> parentIds) {
        // Copies the argument, so later changes to the caller's list do not reach the entry.
        this.parentIds = parentIds == null ? new ArrayList<>() : new ArrayList<>(parentIds);
    }

    public void addParentId(UUID parentId) {
        // Appends in place, even when the same ID is already in the list.
        parentIds.add(parentId);
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Integer getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(Integer projectVersion) {
        this.projectVersion = projectVersion;
    }

    @Override
    public String toString() {
        // Fields that were never set print as "null".
        return operationType + " " + timestamp + " " + projectName;
    }
}
