/*
 * Floor display modes: the first three carry a fixed floor count of 0, 1 or 2, while BUILDING and
 * FULL report an empty Optional.
 */
package com.sellenia.support;

import java.util.Optional;

public enum FloorMode {

    NONE(0), ONE_FLOOR(1), TWO_FLOORS(2), BUILDING, FULL;

    private final Optional<Integer> floorCount;

    FloorMode() {
        this.floorCount = Optional.empty();
    }

    FloorMode(int floorCount) {
        this.floorCount = Optional.of(floorCount);
    }

    public Optional<Integer> getFloorCount() {
        return floorCount;
    }

}
