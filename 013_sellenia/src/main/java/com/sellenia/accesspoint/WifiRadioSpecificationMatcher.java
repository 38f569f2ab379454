/*
 * Narrows an untyped specification to WifiRadio: a radio matches exactly when the wrapped
 * specification matches it, so the answer is the wrapped specification's own, with nothing added
 * or filtered.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;

class WifiRadioSpecificationMatcher implements Specification<WifiRadio> {

    final Specification specification;

    final AccessPointService owner;

    WifiRadioSpecificationMatcher(AccessPointService owner, Specification specification) {
        super();
        this.owner = owner;
        this.specification = specification;
    }

    public boolean matchesRadio(WifiRadio radio) {
        return specification.matches(radio);
    }

    @Override
    public boolean matches(WifiRadio value) {
        return matchesRadio(value);
    }
}
