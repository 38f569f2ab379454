package com.sellenia.sitesurvey.model.tag;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;

import java.util.Optional;

/**
 * The key of a user tag ("Zone", "Owner" ...) that access points, buildings and maps can carry with a value.
 * Keys of a vendor's own tags (the site name and coordinates of a building for a Cisco controller) name the
 * vendor.
 */
public class TagKey extends ContextAwareBaseEntity<TagKey> {

    public static final String CISCO_VENDOR_KEY = "cisco";

    private final String key;
    private final String description;
    private final String vendor;

    public TagKey(String key, String description) {
        this(new ID(), key, description, null);
    }

    public TagKey(String key, String description, String vendor) {
        this(new ID(), key, description, vendor);
    }

    public TagKey(ID id, String key, String description, String vendor) {
        super(id);
        this.key = key;
        this.description = description;
        this.vendor = vendor;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Optional<String> getVendor() {
        return Optional.ofNullable(vendor);
    }

    @Override
    public String toString() {
        return key;
    }
}
