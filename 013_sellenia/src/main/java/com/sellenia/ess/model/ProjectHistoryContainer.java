package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ProjectHistoryContainer.
 */
public class ProjectHistoryContainer {
    private List<ProjectHistory> projectHistorys = new ArrayList<>();

    public List<ProjectHistory> getProjectHistorys() {
        return projectHistorys;
    }

    public void setProjectHistorys(List<ProjectHistory> projectHistorys) {
        this.projectHistorys = projectHistorys;
    }
}
