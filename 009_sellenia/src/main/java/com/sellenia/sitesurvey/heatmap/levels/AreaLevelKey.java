/*
 * Composite cache key made of an area id and a level index. Its equality is by value, so two keys
 * built separately for the same pair find the same map entry.
 */
package com.sellenia.sitesurvey.heatmap.levels;

import java.util.UUID;

class AreaLevelKey {
    private UUID areaId;
    private long levelIndex;

    AreaLevelKey(UUID areaId, long levelIndex) {
        this.areaId = areaId;
        this.levelIndex = levelIndex;
    }

    UUID getAreaId() {
        return areaId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null area id hashes as 0, and in equals it matches only another null id.
        result = prime * result + ((areaId == null) ? 0 : areaId.hashCode());
        // Folds the upper and lower 32 bits of the long index together, the same mixing that
        // Long.hashCode uses.
        result = prime * result + (int) (levelIndex ^ (levelIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AreaLevelKey other = (AreaLevelKey)obj;
        if (areaId == null) {
            if (other.areaId != null)
                return false;
        } else if (!areaId.equals(other.areaId))
            return false;
        if (levelIndex != other.levelIndex)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return areaId + " " + levelIndex;
    }

}
