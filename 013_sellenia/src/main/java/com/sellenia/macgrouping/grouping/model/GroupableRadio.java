package com.sellenia.macgrouping.grouping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio as the grouping returns it: the id of an existing radio, or null for a new one.
 */
public class GroupableRadio {

    private final String uuid;
    private final List<GroupableAccessPointMeasurement> accessPointMeasurements = new ArrayList<>();

    public GroupableRadio(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public List<GroupableAccessPointMeasurement> getAccessPointMeasurements() {
        return accessPointMeasurements;
    }
}
