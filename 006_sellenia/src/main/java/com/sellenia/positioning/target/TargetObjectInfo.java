package com.sellenia.positioning.target;

/**
 * What the positioning system is told about a target object when its state is created.
 */
public interface TargetObjectInfo {

    TargetObjectID getTargetObjectID();

    /**
     * @return the name of the movement profile to track the target with, or null for the default.
     */
    String getMovementProfile();
}
