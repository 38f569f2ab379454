/*
 * Enumerates action kinds, each with a display label returned by getTypeAsString, e.g.
 * CROPANDROTATE gives "Crop And Rotate".
 */
package com.sellenia.sitesurvey.cloud.event;

public enum ActionType {
    ADD("Add"),
    SWAP("Swap"),
    REMOVE("Remove"),
    CROPANDROTATE("Crop And Rotate"),
    DUPLICATE("Duplicate"),
    MOBILE("Mobile"),
    MEASURED("Measured");

    private final String type;
    ActionType(String type) {
        this.type = type;
    }

    public String getTypeAsString() {
        return type;
    }

}
