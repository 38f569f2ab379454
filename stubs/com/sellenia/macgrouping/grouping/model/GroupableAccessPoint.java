/*
 * Stand-in for the MAC grouping library (com.sellenia.macgrouping, which no part holds; 013's GroupingServicesCache,
 * KotlinGroupingOperation and SInspectorUtils call it). Written from those callers; its grouping rule (same primary
 * channel, addresses that differ only in the lowest four bits) is this stand-in's own.
 */
package com.sellenia.macgrouping.grouping.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An access point as the grouping returns it: the id of an existing access point, or null for a
 * new one, and its radios. The name is null where the grouping gives none.
 */
public class GroupableAccessPoint {

    private final String uuid;
    private final String apName;
    private final List<GroupableRadio> radios = new ArrayList<>();

    public GroupableAccessPoint(String uuid, String apName) {
        this.uuid = uuid;
        this.apName = apName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getApName() {
        return apName;
    }

    public List<GroupableRadio> getRadios() {
        return radios;
    }
}
