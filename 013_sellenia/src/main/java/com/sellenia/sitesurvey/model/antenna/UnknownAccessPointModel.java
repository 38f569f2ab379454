package com.sellenia.sitesurvey.model.antenna;

/**
 * The model of an access point whose model is not known; its name is empty.
 */
public final class UnknownAccessPointModel extends AccessPointModel {

    public static final UnknownAccessPointModel INSTANCE = new UnknownAccessPointModel();

    private UnknownAccessPointModel() {
        super("");
    }

    public static UnknownAccessPointModel getInstance() {
        return INSTANCE;
    }
}
