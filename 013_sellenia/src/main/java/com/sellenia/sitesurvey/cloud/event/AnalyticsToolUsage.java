/*
 * Enumerates application features whose use is tracked for analytics, each carrying a
 * human-readable label.
 */
package com.sellenia.sitesurvey.cloud.event;

public enum AnalyticsToolUsage {
    FLOORPLAN("Floorplan"),
    SURVEY("Survey"),
    EDIT("Edit"),
    COVERAGE_REQUIREMENTS("Coverage Requirements"),
    VISUALIZATION_STATISTICS("Visualization Statistics"),
    AUTO_PLANNER("Auto Planner"),
    CHANNEL_PLANNER("Channel Planner"),
    IMAGE_EXPORT("Image Export"),
    AP_SEARCH("AP Search"),
    CAD_IMPORT("Cad Import Map Only"),
    CAD_IMPORT_WOW("Cad Import WOW"),
    MANUAL_GROUPING("Manual Grouping"),
    AI_WALL_DETECTION("AI Wall Detection"),
    CISCO_PRIME_IMPORT("Cisco Prime Import"),
    CISCO_PRIME_EXPORT("Cisco Prime Export"),
    SAVE("Save"),
    OPEN_RTFM("Open RTFM"),
    COPY_TEMPLATE_REPORT_TAG("Copy Template Report Tag"),
    COPY_FULL_TEMPLATE_REPORT_TAG("Copy Full Template Report Tag"),
    GENERATE_ONE_CLICK_REPORT("Generate One-Click Report"),
    GENERATE_TEMPLATE_REPORT("Generate Template Report"),
    MERGE("Merge"),
    DEVICE_PROFILE("Device Profile"),
    USAGE_PROFILE("Usage Profile"),
    NETWORK_CONFIGURATION("Network Configuration"),
    MEASURE("Measure"),
    HEATMAP("HeatMap"),
    AP_TAG("AP Tag"),
    VIEW_AS_MOBILE("View As Mobile");
    
    private final String tool;
           
    AnalyticsToolUsage(String tool) {
        this.tool = tool;
    }

    /**
     * Returns the label from the constant's declaration, which can differ from name() in spacing
     * and wording, e.g. AP_SEARCH gives "AP Search" and CAD_IMPORT gives "Cad Import Map Only".
     */
    public String getTypeAsString() {
        return tool;
    }
}
