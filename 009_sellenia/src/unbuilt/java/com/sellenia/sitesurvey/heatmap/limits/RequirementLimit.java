/*
 * Represents one requirement threshold, a value and comparison type, shared by one or more areas,
 * each mapped to a display name. Equality and hashing use only type and value, which lets asUnique
 * merge limits differing only in their areas by pooling area maps into the first instance seen.
 * The other helpers group area ids by display name to build display rows.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class RequirementLimit {
    private final double limit;
    private final RangeLimits.RequirementLimitType type;
    /**
     * Holds at least the constructor's entry; merging adds further ids, a repeated id taking the
     * newer name.
     */
    private final Map<UUID, String> areaIdToDisplayName = new HashMap<>();
    private static final Comparator<RequirementLimit> comparator = new RequirementLimitComparator();

    public static void sort(List<RequirementLimit> all) {
        Collections.sort(all, comparator);
    }

    /**
     * Mutates the first instance of each equal group and returns survivors in HashMap order, not
     * input order; two LESS_THAN -70 limits for areas A and B become one limit covering both.
     */
    public static List<RequirementLimit> asUnique(List<RequirementLimit> all) {
        Map<RequirementLimit, RequirementLimit> result = new HashMap<>();
        for (RequirementLimit requirementLimit : all) {
            RequirementLimit previous = result.get(requirementLimit);
            if (previous == null) {
                result.put(requirementLimit, requirementLimit);
            } else {
                previous.addAllAreaIds(requirementLimit.getIdToName());
            }
        }
        return new ArrayList<>(result.values());
    }

    public Map<UUID, String> getIdToName() {
        return areaIdToDisplayName;
    }

    public RequirementLimit(UUID requirementLimitAreaId, RangeLimits.RequirementLimitType type, double limit, String displayName) {
        this.areaIdToDisplayName.put(requirementLimitAreaId, displayName);
        this.type = type;
        this.limit = limit;
    }

    public RangeLimits.RequirementLimitType getRequirementLimitType() {
        return type;
    }

    public double getLimit() {
        return limit;
    }

    public String getDisplayName(UUID areaId) {
        // Unknown ids yield the fixed fallback text instead of null.
        return areaIdToDisplayName.getOrDefault(areaId, "text was not found!");
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RequirementLimit)) {
            return false;
        }
        RequirementLimit that = (RequirementLimit) obj;
        // Uses < and >, so two NaN values of the same type count as equal, matching the hash,
        // since doubleToLongBits maps every NaN to the same bits.
        if (type.equals(that.type)) {
            if (limit > that.limit) {
                return false;
            } else if (limit < that.limit) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(limit);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(type.ordinal());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        String result = "";
        int index = 0;
        for (UUID id : areaIdToDisplayName.keySet()) {
            if (index > 0) {
                result += " ";
            }
            result += id;
            index++;
        }
        return result + " " + type + " " + limit;
    }

    /**
     * Copies the ids into a new list in HashMap iteration order.
     */
    public List<UUID> getAreaIds() {
        List<UUID> result = new ArrayList<>();
        for (UUID id : areaIdToDisplayName.keySet()) {
            result.add(id);
        }
        return result;
    }

    /**
     * Exact match on display name; a null argument throws NullPointerException.
     */
    public List<UUID> getAreaIdsBy(String displayName) {
        List<UUID> result = new ArrayList<>();
        for (UUID id : areaIdToDisplayName.keySet()) {
            if (displayName.equals(areaIdToDisplayName.get(id))) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * This method returns list like this :
     *
     * { { -18 dbm, ap1, ap3 } } { { -28 dbm, ap2 } } { { -27 dbm, ap3 } }
     *
     * @param idToName area id to area name
     * @return per display name a row of the display name followed by its non-empty area names
     */
    public List<List<String>> getRequirementAndAreaNames(Map<UUID, String> idToName) {
        // One row per distinct display name: the name, then the idToName names of its areas,
        // skipping null and empty ones. Ids A and B named "-70", C named "-60", idToName A to ap1,
        // B to empty, C to ap3, give rows [-70, ap1] and [-60, ap3] in unspecified order.
        return getDisplayNames().stream().map(displayName -> {
            List<String> row = new ArrayList<>();
            row.add(displayName);
            row.addAll(getAreaIdsBy(displayName).stream()
                    .map(id -> idToName.get(id))
                    .filter(name -> name != null && !name.isEmpty())
                    .collect(Collectors.toList()));

            return row;
        }).collect(Collectors.toList());
    }

    /**
     * Deduplicates through a set, so order is unspecified, and drops null names.
     */
    private List<String> getDisplayNames() {
        return getAreaIds().stream()
                .map(id -> getDisplayName(id))
                .collect(Collectors.toSet()).stream()
                .filter(name -> name != null)
                .collect(Collectors.toList());
    }

    private void addAllAreaIds(Map<UUID, String> idToName) {
        this.areaIdToDisplayName.putAll(idToName);
    }
}
