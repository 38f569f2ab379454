package com.sellenia.sitesurvey.cloud.event.param;

import com.sellenia.sitesurvey.cloud.event.EventLocation;

import java.util.List;
import java.util.Map;

public class TaskParams$Builder {

    String type;
    EventLocation location;
    /**
     * Defaults come from List.of() and Map.of(), which are immutable, so adding to them throws.
     */
    List<String> reportOptions = List.of();
    List<Object> metadatas = List.of();
    Long duration;
    Map<String, Integer> totalByType = Map.of();

    public TaskParams$Builder type(String type) {
        this.type = type;
        return this;
    }

    public TaskParams$Builder location(EventLocation location) {
        this.location = location;
        return this;
    }

    public TaskParams$Builder reportOptions(List<String> reportOptions) {
        // Null is ignored and the earlier value is kept. The given list is stored as is, not
        // copied.
        if (reportOptions != null) this.reportOptions = reportOptions;
        return this;
    }

    public TaskParams$Builder metadatas(List<Object> metadatas) {
        if (metadatas != null) this.metadatas = metadatas;
        return this;
    }

    public TaskParams$Builder duration(Long duration) {
        this.duration = duration;
        return this;
    }

    public TaskParams$Builder totalByType(Map<String, Integer> totalByType) {
        if (totalByType != null) this.totalByType = totalByType;
        return this;
    }

    /**
     * Subclasses override this to return their own params type.
     */
    public TaskParams build() { return new TaskParams(this); }

}
