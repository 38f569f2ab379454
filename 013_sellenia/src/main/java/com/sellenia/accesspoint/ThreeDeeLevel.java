/*
 * Lists the 3D display levels. NONE, ONE_FLOOR and TWO_FLOORS carry floor counts of 0, 1 and 2;
 * BUILDING and FULL carry an empty Optional.
 */
package com.sellenia.accesspoint;

import java.util.Optional;

public enum ThreeDeeLevel {
    NONE(0),
    ONE_FLOOR(1),
    TWO_FLOORS(2),
    BUILDING,
    FULL;

    private final Optional<Integer> floorCount;

    private ThreeDeeLevel() {
        this.floorCount = Optional.empty();
    }

    private ThreeDeeLevel(final int floorCount) {
        this.floorCount = Optional.of(floorCount);
    }

    public Optional<Integer> getFloorCount() {
        return this.floorCount;
    }
}
