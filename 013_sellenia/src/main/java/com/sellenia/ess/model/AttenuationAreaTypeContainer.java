/*
 * Wraps the list of AttenuationAreaType entries, starting as an empty ArrayList; the setter stores
 * the caller's list reference, so later edits to that list show through the getter.
 */
package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): AttenuationAreaTypeContainer.
 */
public class AttenuationAreaTypeContainer {
    private List<AttenuationAreaType> attenuationAreaTypes = new ArrayList<>();

    public List<AttenuationAreaType> getAttenuationAreaTypes() {
        return attenuationAreaTypes;
    }

    public void setAttenuationAreaTypes(List<AttenuationAreaType> attenuationAreaTypes) {
        this.attenuationAreaTypes = attenuationAreaTypes;
    }
}
