package com.sellenia.sitesurvey.project.reader.v1dot2;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;

/**
 * The access points with at least one measured radio.
 */
public class AccessPointWithMeasuredRadiosSpecification implements Specification<AccessPoint> {

    @Override
    public boolean matches(AccessPoint accessPoint) {
        return accessPoint.measuredRadios().findAny().isPresent();
    }
}
