/*
 * Immutable pair of a message key that describes a problem and its severity; ActiveSurveyErrorNode
 * shows both kinds alike, while the model's hasAnyError counts only ERROR.
 */
package com.sellenia.sitesurvey.ui.device.activesurvey;

public class ActiveSurveyConfigurationError {

    public enum ASCErrorType { ERROR, WARNING };

    private final String description;
    private final ASCErrorType type;

    public ActiveSurveyConfigurationError(String description, ASCErrorType type) {
        this.description = description;
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public ASCErrorType getType() {
        return type;
    }

}
