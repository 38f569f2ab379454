/*
 * Names the two comparison directions a threshold criterion can take. Each constant routes
 * createSpec to the matching method of a ComparableSpecificationFactory, which lets each level
 * specification build itself from a chosen direction without a switch. The display name is read
 * from localized messages.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecificationFactory;
import com.sellenia.locale.Messages;

public enum FunctionType {
    AT_LEAST(Messages.getString("FunctionType.atLeast")) {
        @Override
        public <SPEC_TYPE, VALUE_TYPE> SPEC_TYPE createSpec(ComparableSpecificationFactory<SPEC_TYPE, VALUE_TYPE> factory, VALUE_TYPE value) {
            return factory.createAtLeast(value);
        }
    },
    AT_MOST(Messages.getString("FunctionType.atMost")) {
        @Override
        public <SPEC_TYPE, VALUE_TYPE> SPEC_TYPE createSpec(ComparableSpecificationFactory<SPEC_TYPE, VALUE_TYPE> factory, VALUE_TYPE value) {
            return factory.createAtMost(value);
        }
    };

    private final String friendlyName;

    FunctionType(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Each constant implements this, so AT_LEAST calls createAtLeast and AT_MOST calls
     * createAtMost.
     */
    public abstract <SPEC_TYPE, VALUE_TYPE> SPEC_TYPE createSpec(ComparableSpecificationFactory<SPEC_TYPE, VALUE_TYPE> factory, VALUE_TYPE value);

    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Returns the localized name instead of the constant name.
     */
    @Override
    public String toString() {
        return friendlyName;
    }

}
