package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): SimulatedRadioContainer.
 */
public class SimulatedRadioContainer {
    private List<SimulatedRadio> simulatedRadios = new ArrayList<>();

    public List<SimulatedRadio> getSimulatedRadios() {
        return simulatedRadios;
    }

    public void setSimulatedRadios(List<SimulatedRadio> simulatedRadios) {
        this.simulatedRadios = simulatedRadios;
    }
}
