package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): AttenuationAreaContainer.
 */
public class AttenuationAreaContainer {
    private List<AttenuationArea> attenuationAreas = new ArrayList<>();

    public List<AttenuationArea> getAttenuationAreas() {
        return attenuationAreas;
    }

    public void setAttenuationAreas(List<AttenuationArea> attenuationAreas) {
        this.attenuationAreas = attenuationAreas;
    }
}
