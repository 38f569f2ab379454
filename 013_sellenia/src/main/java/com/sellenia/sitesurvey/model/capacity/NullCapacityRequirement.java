package com.sellenia.sitesurvey.model.capacity;

/**
 * The capacity requirement selected when none is chosen: it holds no device configurations.
 */
public final class NullCapacityRequirement extends CapacityRequirement {

    public static final NullCapacityRequirement INSTANCE = new NullCapacityRequirement();

    private NullCapacityRequirement() {
        super();
    }
}
