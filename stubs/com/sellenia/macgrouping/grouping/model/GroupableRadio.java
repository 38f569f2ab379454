/*
 * Stand-in for the MAC grouping library (com.sellenia.macgrouping, which no part holds; 013's GroupingServicesCache,
 * KotlinGroupingOperation and SInspectorUtils call it). Written from those callers; its grouping rule (same primary
 * channel, addresses that differ only in the lowest four bits) is this stand-in's own.
 */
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
