package com.sellenia.sitesurvey.model;

import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.model.entity.context.ContextAwareEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The tags of one entity, at most one value per key. Changes are reported as changes of the entity.
 */
public class TagContainer<E extends ContextAwareEntity<? super E>> {

    private final E owner;
    private final java.util.Map<String, EntityTag<E>> tagsByKey = new LinkedHashMap<>();

    public TagContainer(E owner) {
        this.owner = owner;
    }

    /** Trims the text a user typed as a tag key or value. */
    public static String sanitize(String input) {
        return input.trim();
    }

    public List<EntityTag<E>> getTags() {
        return new ArrayList<>(tagsByKey.values());
    }

    public Set<String> getKeySet() {
        return new LinkedHashSet<>(tagsByKey.keySet());
    }

    /** Sets the value of the key, replacing an earlier one. */
    public void setValue(TagKey key, String value) {
        tagsByKey.put(key.getKey(), new EntityTag<>(key, value));
        owner.getContext().propertyChanged(owner);
    }

    public void removeKey(String key) {
        if (tagsByKey.remove(key) != null) {
            owner.getContext().propertyChanged(owner);
        }
    }

    public void clearTags() {
        if (!tagsByKey.isEmpty()) {
            tagsByKey.clear();
            owner.getContext().propertyChanged(owner);
        }
    }

    /** "key:value", or only the key when the value is empty; null when the key is not set. */
    public String getKeyValueString(String key) {
        EntityTag<E> tag = tagsByKey.get(key);
        if (tag == null) {
            return null;
        }
        return tag.getValue() == null || tag.getValue().isEmpty() ? tag.getKeyString() : tag.getKeyString() + ":" + tag.getValue();
    }

    public List<String> getKeyValueStrings() {
        List<String> result = new ArrayList<>();
        for (String key : tagsByKey.keySet()) {
            result.add(getKeyValueString(key));
        }
        return result;
    }
}
