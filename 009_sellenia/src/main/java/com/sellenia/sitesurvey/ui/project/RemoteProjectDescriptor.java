/*
 * Plain mutable bean: every field has a getter and setter and none validates input. A field stays
 * at its default until set, which is null for the objects, 0 for size and fileType, and an empty
 * Optional for the hash. The storage fields and the project fields are set through separate
 * setters, so a descriptor can hold either group alone.
 */
package com.sellenia.sitesurvey.ui.project;

import java.time.OffsetDateTime;
import java.util.Optional;
import java.util.UUID;

/**
 * A file or project kept in a remote project storage (the Sidekick's storage): its storage entry (name, size, type,
 * hash, path on the device) and, once read, the project's name, author and last change.
 */
public class RemoteProjectDescriptor {

    private String fileName;
    private long size;
    /**
     * Kept as the raw byte it was given; nothing here checks or maps it.
     */
    private byte fileType;
    /**
     * Starts as an empty Optional rather than null, so getHash returns null only after
     * setHash(null) has been called.
     */
    private Optional<String> hash = Optional.empty();
    private String sidekickFilePath;
    private String projectName;
    private String createdBy;
    /**
     * An OffsetDateTime keeps the offset it was given, so two equal instants with different
     * offsets stay distinguishable here.
     */
    private OffsetDateTime modifiedAt;
    /**
     * Stays null until setId is called; nothing derives it from the other fields.
     */
    private UUID id;
    private String modifiedBy;
    private String schemaVersion;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public byte getFileType() {
        return fileType;
    }

    public void setFileType(byte fileType) {
        this.fileType = fileType;
    }

    public Optional<String> getHash() {
        return hash;
    }

    /**
     * Stores the Optional as given, with no null check.
     */
    public void setHash(Optional<String> hash) {
        this.hash = hash;
    }

    public String getSidekickFilePath() {
        return sidekickFilePath;
    }

    public void setSidekickFilePath(String sidekickFilePath) {
        this.sidekickFilePath = sidekickFilePath;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public OffsetDateTime getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(OffsetDateTime modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }
}
