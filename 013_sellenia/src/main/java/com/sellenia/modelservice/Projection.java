/*
 * Base for the ways a reference point is placed, holding the model id of that reference point.
 */
package com.sellenia.modelservice;

/**
 * How a reference point projects.
 */
public abstract class Projection {

    private final long referencePointId;

    protected Projection(long referencePointId) {
        this.referencePointId = referencePointId;
    }

    public long getReferencePointId() {
        return referencePointId;
    }
}
