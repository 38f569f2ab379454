package com.sellenia.modelservice;

/**
 * A reference point of a map projection.
 */
public class ReferencePoint {

    private final long id;

    public ReferencePoint(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
