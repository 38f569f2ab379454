/*
 * Builds specifications that select radios by class: one matches SimulatedRadio instances, the
 * other MeasuredRadio instances, through raw casts of InstanceOfSpecification.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.InstanceOfSpecification;
import com.sellenia.commons.specification.Specification;

public class AccessPointSpecificationFactory {

    public static Specification<Radio> simulatedAccessPoints() {
        return (Specification) new InstanceOfSpecification(SimulatedRadio.class);
    }

    public static Specification<Radio> measuredAccessPoints() {
        return (Specification) new InstanceOfSpecification(MeasuredRadio.class);
    }

}
