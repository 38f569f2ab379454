package com.sellenia.survey.model.entity;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Where an entity stands against the stored project: not yet known, unchanged, new, changed or
 * deleted.
 */
public enum EntityStatus {
    UNDEFINED, NO_CHANGES, CREATED, UPDATED, DELETED;

    public static final Set<EntityStatus> KNOWN_STATES =
            Collections.unmodifiableSet(EnumSet.of(NO_CHANGES, CREATED, UPDATED, DELETED));

    public static final Set<EntityStatus> KNOWN_LIVE_STATES =
            Collections.unmodifiableSet(EnumSet.of(NO_CHANGES, CREATED, UPDATED));

    public static final Set<EntityStatus> CHANGED_STATES =
            Collections.unmodifiableSet(EnumSet.of(CREATED, UPDATED, DELETED));
}
