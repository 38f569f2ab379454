/*
 * The two comparison directions, at least and at most. Each builds a specification through
 * whatever ComparableSpecificationFactory is passed in, so callers get the right kind of spec
 * without branching on the constant. The friendly name is localized and is also what toString
 * returns.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.ComparableSpecificationFactory;

public enum FunctionType {
    AT_LEAST(Messages.getString("FunctionType.atLeast")) {
        //CHECKSTYLE OFF: DesignForExtension
        @Override
        public <SPEC_TYPE, VALUE_TYPE>
        SPEC_TYPE createSpec(ComparableSpecificationFactory<SPEC_TYPE, VALUE_TYPE> factory, VALUE_TYPE value) {
            return factory.createAtLeast(value);
        }
        //CHECKSTYLE ON
    },
    AT_MOST(Messages.getString("FunctionType.atMost")) {
        //CHECKSTYLE OFF: DesignForExtension
        @Override
        public <SPEC_TYPE, VALUE_TYPE>
        SPEC_TYPE createSpec(ComparableSpecificationFactory<SPEC_TYPE, VALUE_TYPE> factory, VALUE_TYPE value) {
            return factory.createAtMost(value);
        }
        //CHECKSTYLE ON
    };

    private final String friendlyName;

    FunctionType(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Implemented by each constant: AT_LEAST calls createAtLeast and AT_MOST calls createAtMost on
     * the factory, passing the value through unchanged.
     */
    public abstract <SPEC_TYPE, VALUE_TYPE> SPEC_TYPE createSpec(
            ComparableSpecificationFactory<SPEC_TYPE, VALUE_TYPE> factory, VALUE_TYPE value);

    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
