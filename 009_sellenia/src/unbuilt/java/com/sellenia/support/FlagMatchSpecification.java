/*
 * Selects radios whose flag, as evaluated by the parser's context, equals the stored value; with
 * flagValue false it selects the radios for which evaluateFlag returns false.
 */
package com.sellenia.support;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

public class FlagMatchSpecification implements Specification<Radio> {

    private final boolean value;
    final RadioSearchParser context;

    public FlagMatchSpecification(RadioSearchParser context, boolean flagValue) {
        this.context = context;
        this.value = flagValue;
    }

    @Override
    public boolean matches(Radio radio) {
        return matchesFlag((Radio) radio);
    }

    public boolean matchesFlag(Radio radio) {
        // The flag is evaluated anew for each radio tested.
        return context.context.evaluateFlag(radio) == value;
    }

}
