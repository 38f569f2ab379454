package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ExclusionAreaContainer.
 */
public class ExclusionAreaContainer {
    private List<ExclusionArea> exclusionAreas = new ArrayList<>();

    public List<ExclusionArea> getExclusionAreas() {
        return exclusionAreas;
    }

    public void setExclusionAreas(List<ExclusionArea> exclusionAreas) {
        this.exclusionAreas = exclusionAreas;
    }
}
