package com.sellenia.sitesurvey.cloud.event.param;

import com.sellenia.sitesurvey.cloud.event.EventLocation;

import java.util.List;
import java.util.Map;

/**
 * Parameters shared by all task events. The list and map fields are never null when built through
 * the builder, which defaults them to empty and ignores null.
 */
public class TaskParams {

    private final String type;
    private final EventLocation location;
    private final List<String> reportOptions;
    private final List<Object> metadatas;
    private final Long duration;
    private final Map<String, Integer> totalByType;

    /**
     * Protected so subclasses such as SidekickTaskParams can build from an extended builder.
     */
    protected TaskParams(TaskParams$Builder builder) {
        this.type = builder.type;
        this.location = builder.location;
        this.reportOptions = builder.reportOptions;
        this.metadatas = builder.metadatas;
        this.duration = builder.duration;
        this.totalByType = builder.totalByType;
    }

    public String getType() { return type; }

    public EventLocation getLocation() { return location; }

    public List<String> getReportOptions() { return reportOptions; }

    public List<Object> getMetadatas() { return metadatas; }

    public Long getDuration() { return duration; }

    public Map<String, Integer> getTotalByType() { return totalByType; }

    @Override
    public String toString() {
        return "TaskParams{" +
                "type='" + type + '\'' +
                ", location='" + location + '\'' +
                ", reportOptions=" + reportOptions +
                ", metadatas=" + metadatas +
                ", duration=" + duration +
                '}';
    }
}
