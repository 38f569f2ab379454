package com.sellenia.sitesurvey.cloud.event;

/**
 * The kind of project reported with the analytics events: no maps yet (template), simulated access
 * points only, surveys only, both, or neither. getCategory gives the label that is sent.
 */
public enum ProjectCategory {
    TEMPLATE("Template"),
    SIMULATED("Simulated"),
    SURVEYED("Surveyed"),
    HYBRID("Hybrid"),
    EMPTY("Empty");

    private final String category;

    ProjectCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
