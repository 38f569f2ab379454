/*
 * Represents one requirement threshold: a limit value and a gray-out side, shared by one or more
 * areas that each have a display name. equals and hashCode use only the side and the value. That
 * lets asUnique fold limits from different areas with the same threshold into a single object
 * holding all their area ids. The area map is mutable and exposed through getIdToName, and merging
 * changes the first matching object in place.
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

    private final double                        limit;

    private final RangeLimits.RequirementLimitType type;
    private final Map<UUID, String>                                areaIdToDisplayName                                   = new HashMap<UUID, String>();
    /**
     * Orders by limit with Double.compare, so NaN sorts after every number.
     */
    private static final Comparator<RequirementLimit> comparator = new Comparator<RequirementLimit>() {
        @Override
        public int compare(RequirementLimit first, RequirementLimit second) {
            return Double.compare(first.getLimit(), second.getLimit());
        }
    };

    /**
     * Sorts in place, so the list must allow setting elements.
     */
    public static void sort(List<RequirementLimit> requirementLimits) {
        Collections.sort(requirementLimits, comparator);
    }

    /**
     * Limits with the same side and value merge into the first one met, which gains the others'
     * area names. A later name for the same area overwrites an earlier one. For example, LESS_THAN
     * -70 for area A and for area B become one limit covering both. The result follows hash order,
     * not input order.
     */
    public static List<RequirementLimit> asUnique(List<RequirementLimit> requirementLimits) {
        Map<RequirementLimit, RequirementLimit> termToAreas = new HashMap<RequirementLimit, RequirementLimit>();
        for (RequirementLimit requirementLimit : requirementLimits) {
            RequirementLimit existingLimit = termToAreas.get(requirementLimit);
            if (existingLimit == null) {
                termToAreas.put(requirementLimit, requirementLimit);
            } else {
                existingLimit.addAllAreaIds(requirementLimit.getIdToName());
            }
        }
        return new ArrayList<>(termToAreas.values());
    }

    public Map<UUID, String> getIdToName() {
        return areaIdToDisplayName;
    }

    public RequirementLimit(UUID areaId, RangeLimits.RequirementLimitType type, double limit, String areaDisplayName) {
        this.areaIdToDisplayName.put(areaId, areaDisplayName);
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
        return areaIdToDisplayName.getOrDefault(areaId, "text was not found!");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RequirementLimit) {
            RequirementLimit other = (RequirementLimit) obj;
            // Limits are equal when their sides match and neither value is greater than the other;
            // area ids and display names are left out on purpose.
            boolean result = this.type.equals(other.type);
            if (result) {
                if (this.limit > other.limit) {
                    return false;
                } else if (this.limit < other.limit) {
                    return false;
                }
                // Ignore
                // areaId & areaDisplayName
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
        // Mixes the limit bits and the side's ordinal, the same two fields equals compares.
        temp = Double.doubleToLongBits(type.ordinal());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        String ids = "";
        int i = 0;
        // Ids are space-separated in hash order, e.g. "id1 id2 LESS_THAN -70.0".
        for (UUID id : this.areaIdToDisplayName.keySet()) {
            if (i > 0)
                ids += " ";
            ids += id;
            i++;
        }
        return ids + " " + this.type + " " + String.valueOf(limit);
    }

    public List<UUID> getAreaIds() {
        // Returns a new list on each call, so changing it does not touch the map.
        List<UUID> areas = new ArrayList<UUID>();
        for (UUID id : this.areaIdToDisplayName.keySet()) {
            areas.add(id);
        }
        return areas;
    }

    public List<UUID> getAreaIdsBy(String name) {
        List<UUID> areas = new ArrayList<UUID>();
        for (UUID id : this.areaIdToDisplayName.keySet()) {
            // The name must be non-null; a stored null display name never matches.
            if (name.equals(areaIdToDisplayName.get(id))) {
                areas.add(id);
            }
        }
        return areas;
    }

    /**
     * For each distinct display name, yields a list that starts with that name and follows it with
     * the names looked up in areaIdToName for the areas using it. Lookups that are missing or
     * empty are dropped.
     */
    public List<List<String>> getRequirementAndAreaNames(Map<UUID, String> areaIdToName) {
        return getDisplayNames().stream().map(name -> {
            List<String> nameList = new ArrayList<>();
            nameList.add(name);
            nameList.addAll(getAreaIdsBy(name).stream().map(id -> areaIdToName.get(id)).filter(
                    convertedName -> convertedName != null && !convertedName.isEmpty()).collect(Collectors.toList()));
            return nameList;
        }).collect(Collectors.toList());
    }

    private List<String> getDisplayNames() {
        // Going through a set removes repeated names, so the order of the result is not defined;
        // null names stored for an area are filtered out.
        return getAreaIds().stream().map(id -> getDisplayName(id)).collect(Collectors.toSet()).stream()
                .filter(name -> name != null).collect(Collectors.toList());
    }

    private void addAllAreaIds(Map<UUID, String> idToAreaName) {
        // Existing ids take the incoming names.
        this.areaIdToDisplayName.putAll(idToAreaName);
    }
}
