package com.sellenia.survey.model.entity;

import java.util.UUID;

/**
 * The all-zero UUID that stands for "no id".
 */
public final class NullUuid {

    private static final UUID INSTANCE = new UUID(0L, 0L);

    private NullUuid() {
    }

    public static UUID getInstance() {
        return INSTANCE;
    }

    public static boolean isNull(UUID uuid) {
        return uuid == null || INSTANCE.equals(uuid);
    }
}
