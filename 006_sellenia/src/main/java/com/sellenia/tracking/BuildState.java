package com.sellenia.tracking;

import java.util.TreeSet;

/**
 * The state that CoordinateSystemBuilder.selectNextMap hands to the build loop: the coordinate
 * system being built, the map selected next (-1 if none) and the reference point ids that map
 * shares with the system.
 */
class BuildState {

    private final CoordinateSystemBuilder builder;
    private CoordinateSystem currentSystem;
    private long selectedMap = -1;
    private TreeSet referenceIds = new TreeSet();

    BuildState(CoordinateSystemBuilder builder) {
        this.builder = builder;
    }

    CoordinateSystem getCurrentSystem() {
        return currentSystem;
    }

    void setCurrentSystem(CoordinateSystem system) {
        this.currentSystem = system;
    }

    /**
     * Tells the build loop to start a new coordinate system with the selected map.
     */
    void clearCurrentSystem() {
        this.currentSystem = null;
        this.referenceIds = new TreeSet();
    }

    long getSelectedMap() {
        return selectedMap;
    }

    void selectMap(long mapId) {
        this.selectedMap = mapId;
    }

    TreeSet getReferenceIds() {
        return referenceIds;
    }

    void setReferenceIds(TreeSet ids) {
        this.referenceIds = new TreeSet(ids);
    }
}
