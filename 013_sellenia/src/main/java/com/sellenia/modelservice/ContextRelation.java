/*
 * Records that one context nests inside another, by model ids: the super context contains the sub
 * context, and both ids are fixed once constructed.
 */
package com.sellenia.modelservice;

/**
 * One context lies within another.
 */
public class ContextRelation {

    private final long superContextId;
    private final long subContextId;

    public ContextRelation(long superContextId, long subContextId) {
        this.superContextId = superContextId;
        this.subContextId = subContextId;
    }

    public long getSuperContextId() {
        return superContextId;
    }

    public long getSubContextId() {
        return subContextId;
    }
}
