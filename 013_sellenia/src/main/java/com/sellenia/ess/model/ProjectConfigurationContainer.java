package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): ProjectConfigurationContainer.
 */
public class ProjectConfigurationContainer {
    private ProjectConfiguration projectConfiguration;

    public ProjectConfiguration getProjectConfiguration() {
        return projectConfiguration;
    }

    public void setProjectConfiguration(ProjectConfiguration projectConfiguration) {
        this.projectConfiguration = projectConfiguration;
    }
}
