/*
 * Immutable value that ties a map's UUID and numeric map id to a floor id, with equality and
 * hashing over all three fields so instances can serve as keys.
 */
package com.sellenia.positioning.model.projection;

import java.util.UUID;

public class MapFloorID {

    private final UUID mapUuid;
    private final long mapId;
    private final long floorId;

    public MapFloorID(final UUID mapUuid, final long mapId, final long floorId) {
        this.mapUuid = mapUuid;
        this.mapId = mapId;
        this.floorId = floorId;
    }

    public UUID getMapUuid() {
        return mapUuid;
    }

    public long getMapId() {
        return mapId;
    }

    public long getFloorId() {
        return floorId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds each long into an int by xoring its high and low halves.
        result = prime * result + (int)(floorId ^ (floorId >>> 32));
        result = prime * result + (int)(mapId ^ (mapId >>> 32));
        // A null UUID adds 0, which matches equals treating two null UUIDs as equal.
        result = prime * result + ((mapUuid == null) ? 0 : mapUuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain MapFloorID,
        // even with the same fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MapFloorID other = (MapFloorID)obj;
        if (floorId != other.floorId) {
            return false;
        }
        if (mapId != other.mapId) {
            return false;
        }
        if (mapUuid == null) {
            if (other.mapUuid != null) {
                return false;
            }
        } else if (!mapUuid.equals(other.mapUuid)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "MapFloorID [mapUuid=" + mapUuid + ", mapId=" + mapId + ", floorId=" + floorId + "]";
    }

}
