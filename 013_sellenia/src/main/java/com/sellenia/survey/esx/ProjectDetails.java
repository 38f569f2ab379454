package com.sellenia.survey.esx;

import java.util.UUID;

/**
 * What a project file tells of itself before it is read: its ID, name and schema version (each
 * null when the file does not give it).
 */
public class ProjectDetails {

    private final UUID projectId;
    private final String projectName;
    private final String schemaVersion;

    public ProjectDetails(UUID projectId, String projectName, String schemaVersion) {
        this.projectId = projectId;
        this.projectName = projectName;
        this.schemaVersion = schemaVersion;
    }

    public UUID getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getSchemaVersion() {
        return schemaVersion;
    }
}
