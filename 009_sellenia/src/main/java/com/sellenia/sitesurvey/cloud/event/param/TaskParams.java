/*
 * Holds the parameters common to task events and is built through a nested fluent builder that
 * subclasses extend. The builder starts the three collections as empty immutable collections, and
 * their setters ignore null. Values passed only through the setters therefore leave them empty
 * rather than null. Scalar fields such as type, location and duration stay null when unset.
 */
package com.sellenia.sitesurvey.cloud.event.param;

import com.sellenia.sitesurvey.cloud.event.EventLocation;

import java.util.List;
import java.util.Map;

public class TaskParams {

    private final String type;
    private final EventLocation location;
    private final List<String> reportOptions;
    private final List<Object> metadatas;
    private final Long duration;
    private final Map<String, Integer> totalByType;

    /**
     * Protected, so instances come only from a builder or a subclass constructor. The collections
     * are stored by reference, not copied, so later changes to a mutable list or map passed in
     * show through the getters.
     */
    protected TaskParams(TaskParams.Builder builder) {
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
        // With builder defaults and type "scan", this gives TaskParams{type='scan',
        // location='null', reportOptions=[], metadatas=[], duration=null}, since a null location
        // is concatenated inside the quotes.
        return "TaskParams{" +
                "type='" + type + '\'' +
                ", location='" + location + '\'' +
                ", reportOptions=" + reportOptions +
                ", metadatas=" + metadatas +
                ", duration=" + duration +
                '}';
    }

    public static class Builder {

        String type;
        EventLocation location;
        /**
         * List.of() is immutable, so code that adds to the default list from getReportOptions()
         * gets UnsupportedOperationException.
         */
        List<String> reportOptions = List.of();
        List<Object> metadatas = List.of();
        Long duration;
        Map<String, Integer> totalByType = Map.of();

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder location(EventLocation location) {
            this.location = location;
            return this;
        }

        public Builder reportOptions(List<String> reportOptions) {
            // Ignoring null keeps the previous value, so passing null after a non-null list does
            // not reset it to empty.
            if (reportOptions != null) this.reportOptions = reportOptions;
            return this;
        }

        public Builder metadatas(List<Object> metadatas) {
            if (metadatas != null) this.metadatas = metadatas;
            return this;
        }

        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder totalByType(Map<String, Integer> totalByType) {
            if (totalByType != null) this.totalByType = totalByType;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new instance, and all of them share the
         * same collection references.
         */
        public TaskParams build() { return new TaskParams(this); }

    }
}
