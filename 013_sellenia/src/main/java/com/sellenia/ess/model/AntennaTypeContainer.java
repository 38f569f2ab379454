package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): AntennaTypeContainer.
 */
public class AntennaTypeContainer {
    private List<AntennaType> antennaTypes = new ArrayList<>();

    public List<AntennaType> getAntennaTypes() {
        return antennaTypes;
    }

    public void setAntennaTypes(List<AntennaType> antennaTypes) {
        this.antennaTypes = antennaTypes;
    }
}
