package com.sellenia.visualization.capacity.imp;

import com.sellenia.visualization.capacity.context.RequirementContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The share of the requirement per id (area, map ...), in the order the ids were set.
 */
public abstract class AbstractRequirementContextImp implements RequirementContext {

    protected final Map<UUID, Double> requirementDivisionMap = new LinkedHashMap<>();

    public void set(UUID id, double share) {
        requirementDivisionMap.put(id, share);
    }

    /**
     * @return the share set for the id, 0 for an id not set
     */
    public double getRequirementShare(UUID id) {
        return requirementDivisionMap.getOrDefault(id, 0d);
    }

    public List<UUID> getIds() {
        return new ArrayList<>(requirementDivisionMap.keySet());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + requirementDivisionMap;
    }
}
