package com.sellenia.positioning.target;

/**
 * Identifies a tracked target object (a tag or device being positioned).
 */
public interface TargetObjectID {
}
