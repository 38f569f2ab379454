/*
 * Holds one timestamped position result: the floor index, the map point, and the rails and zone
 * connections as arrays copied from the given lists.
 */
package com.sellenia.tracking;

import java.util.List;

public class RailSnapshot implements LinkPointResult {
    long timestamp;

    int floorIndex;

    TypedMapPoint location;

    RailPosition[] rails;

    ZoneConnection[] zones;

    public RailSnapshot(long timestamp, int floorIndex,
            TypedMapPoint location, List rails2, List zones2) {
        this.timestamp = timestamp;
        this.floorIndex = floorIndex;
        this.location = location;
        // Each list may hold only elements of the array's type; anything else makes toArray throw
        // ArrayStoreException.
        this.rails = (RailPosition[]) rails2.toArray(new RailPosition[rails2
                .size()]);
        this.zones = (ZoneConnection[]) zones2.toArray(new ZoneConnection[zones2
                .size()]);
    }

    @Override
    public int getFloorIndex() {
        return this.floorIndex;
    }
}
