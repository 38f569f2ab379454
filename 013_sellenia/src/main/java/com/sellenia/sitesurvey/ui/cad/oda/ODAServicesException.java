package com.sellenia.sitesurvey.ui.cad.oda;

/**
 * A CAD drawing could not be opened or converted by the ODA services.
 */
public class ODAServicesException extends Exception {

    private static final long serialVersionUID = 1L;

    public ODAServicesException(String message) {
        super(message);
    }
}
