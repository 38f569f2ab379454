/*
 * Records one event in a project's history: when it happened, which kind of operation it was, and
 * which project and parent ids it concerns. It also keeps the project name, schema version,
 * product name, product version, platform and project version at that time. The operation code
 * maps to and from OperationEnum through getValue and fromValue. It extends Base, and all fields
 * start null and are not checked.
 */
package com.sellenia.ess.model;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): ProjectHistory.
 */
public class ProjectHistory extends Base {
    /**
     * OffsetDateTime keeps the offset it was given, so two entries for the same instant can hold
     * different offsets.
     */
    private OffsetDateTime timestamp;
    private OperationEnum operation;
    private UUID projectId;
    /**
     * Stored and returned by reference, not copied, and null until set.
     */
    private List<UUID> parentIds;
    private String projectName;
    private String schemaVersion;
    private String productName;
    private String productVersion;
    private String platform;
    private Integer projectVersion;

    public OffsetDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(OffsetDateTime timestamp) {
        this.timestamp = timestamp;
    }

    public OperationEnum getOperation() {
        return operation;
    }

    public void setOperation(OperationEnum operation) {
        this.operation = operation;
    }

    public UUID getProjectId() {
        return projectId;
    }

    public void setProjectId(UUID projectId) {
        this.projectId = projectId;
    }

    public List<UUID> getParentIds() {
        return parentIds;
    }

    public void setParentIds(List<UUID> parentIds) {
        this.parentIds = parentIds;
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

    /**
     * Each constant's code is the same text as its name, so getValue() and name() give equal
     * strings for these four constants.
     */
    public static enum OperationEnum {
        LOCAL_SAVE("LOCAL_SAVE"),
        SIDEKICK_SAVE("SIDEKICK_SAVE"),
        MERGE("MERGE"),
        XML_CONVERSION("XML_CONVERSION");

        private final String value;

        OperationEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static OperationEnum fromValue(String value) {
            for (OperationEnum each : values()) {
                // Uses a case-sensitive exact match, and the first constant in declaration order
                // wins. For example, fromValue("MERGE") gives MERGE.
                if (each.value.equals(value)) {
                    return each;
                }
            }
            // Returned for any other code, including null or "merge", so callers must handle a
            // null operation.
            return null;
        }
    }
}
