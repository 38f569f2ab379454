package com.sellenia.sitesurvey.model.tag;

import java.util.Comparator;

/**
 * A tag on an entity: a key and its value.
 */
public class EntityTag<E> {

    /** Orders tags by key, ignoring case. */
    public static final Comparator<EntityTag<?>> COMPARATOR = Comparator.comparing(EntityTag::getKeyString, String.CASE_INSENSITIVE_ORDER);

    private final TagKey key;
    private final String value;

    public EntityTag(TagKey key, String value) {
        this.key = key;
        this.value = value;
    }

    public TagKey getKey() {
        return key;
    }

    public String getKeyString() {
        return key.getKey();
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getKeyString() + ":" + value;
    }
}
