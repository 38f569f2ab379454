package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): ProjectContainer.
 */
public class ProjectContainer {
    private Project project;

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
