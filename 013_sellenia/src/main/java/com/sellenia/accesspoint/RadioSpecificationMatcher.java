/*
 * Turns a radio specification into an access point specification: an access point matches when
 * hasRadio reports that it has a radio satisfying the wrapped specification.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;

class RadioSpecificationMatcher implements Specification<AccessPoint> {

    final Specification radioSpecification;

    final AccessPointService owner;

    RadioSpecificationMatcher(AccessPointService owner, Specification specification) {
        super();
        this.owner = owner;
        this.radioSpecification = specification;
    }

    public boolean hasMatchingRadio(AccessPoint accessPoint) {
        // The whole test is handed to AccessPoint.hasRadio, together with the stored
        // specification.
        return accessPoint.hasRadio(radioSpecification);
    }

    @Override
    public boolean matches(AccessPoint value) {
        return hasMatchingRadio(value);
    }
}
