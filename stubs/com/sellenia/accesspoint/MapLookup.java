/*
 * Stand-in for the visualization engine's propagation/obstacle model (com.sellenia.accesspoint.MapLookup, in no
 * part; the engine's obfuscated classes are its internals). Finds a model service map by its model id, with the
 * domain map's UUID.
 */
package com.sellenia.accesspoint;

import java.util.UUID;

public interface MapLookup {

    MapEntry getMap(long mapId);

    class MapEntry {

        private final long id;
        private final UUID uuid;

        public MapEntry(long id, UUID uuid) {
            this.id = id;
            this.uuid = uuid;
        }

        public long getId() {
            return id;
        }

        public UUID getUUID() {
            return uuid;
        }
    }
}
