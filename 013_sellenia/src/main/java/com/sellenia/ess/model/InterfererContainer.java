package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): InterfererContainer.
 */
public class InterfererContainer {
    private List<Interferer> interferers = new ArrayList<>();

    public List<Interferer> getInterferers() {
        return interferers;
    }

    public void setInterferers(List<Interferer> interferers) {
        this.interferers = interferers;
    }
}
