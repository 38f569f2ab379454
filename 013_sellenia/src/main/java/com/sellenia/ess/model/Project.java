/*
 * Holds a project's descriptive strings, its schema and project version, a sample flag, and
 * references to other records by UUID: a configuration, a list of ancestors and a list of notes.
 * It also nests Geolocation, ObjectHistory, Thumbnail and Statistics objects directly. It extends
 * Base, and every field stays null until its setter runs. No method checks one value or derives it
 * from another.
 */
package com.sellenia.ess.model;

import java.util.List;
import java.util.UUID;

/**
 * Project file model (JSON component of an .esx project): Project.
 */
public class Project extends Base {
    private String name;
    private String title;
    private String customer;
    private String location;
    private String responsiblePerson;
    /**
     * Kept as a String, so versions compare as text, not as numbers.
     */
    private String schemaVersion;
    /**
     * A boxed Integer, so it can be null, and unboxing a null value into int throws
     * NullPointerException.
     */
    private Integer projectVersion;
    private Boolean sampleProject;
    /**
     * Refers to the configuration by UUID only. Finding the matching ProjectConfiguration is left
     * to the caller.
     */
    private UUID projectConfigurationId;
    /**
     * The ancestor and note id lists are stored and returned by reference, so changes made through
     * a getter's result show up in this object.
     */
    private List<UUID> projectAncestors;
    private Geolocation geolocation;
    private ObjectHistory history;
    private List<UUID> noteIds;
    private Thumbnail thumbnail;
    private Statistics statistics;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getResponsiblePerson() {
        return responsiblePerson;
    }

    public void setResponsiblePerson(String responsiblePerson) {
        this.responsiblePerson = responsiblePerson;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public Integer getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(Integer projectVersion) {
        this.projectVersion = projectVersion;
    }

    /**
     * Returns a Boolean, where null means the flag was never set. Unboxing that null throws
     * NullPointerException.
     */
    public Boolean isSampleProject() {
        return sampleProject;
    }

    public void setSampleProject(Boolean sampleProject) {
        this.sampleProject = sampleProject;
    }

    public UUID getProjectConfigurationId() {
        return projectConfigurationId;
    }

    public void setProjectConfigurationId(UUID projectConfigurationId) {
        this.projectConfigurationId = projectConfigurationId;
    }

    public List<UUID> getProjectAncestors() {
        return projectAncestors;
    }

    public void setProjectAncestors(List<UUID> projectAncestors) {
        this.projectAncestors = projectAncestors;
    }

    public Geolocation getGeolocation() {
        return geolocation;
    }

    public void setGeolocation(Geolocation geolocation) {
        this.geolocation = geolocation;
    }

    public ObjectHistory getHistory() {
        return history;
    }

    public void setHistory(ObjectHistory history) {
        this.history = history;
    }

    public List<UUID> getNoteIds() {
        return noteIds;
    }

    public void setNoteIds(List<UUID> noteIds) {
        this.noteIds = noteIds;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }
}
