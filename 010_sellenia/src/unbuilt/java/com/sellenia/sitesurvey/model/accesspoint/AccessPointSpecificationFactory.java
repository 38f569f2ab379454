/*
 * Builds reusable specifications for radios and composite access points. The radio filters test
 * the runtime class: SimulatedRadio for simulated radios and DefaultRadio for measured ones. The
 * map filters combine membership in the domain's own access point group with a position check on
 * the map.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.InstanceOfSpecification;
import com.sellenia.commons.specification.NotSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.model.map.Map;

public class AccessPointSpecificationFactory {

    public static Specification<Radio> simulatedAccessPoints() {
        return new InstanceOfSpecification<>(SimulatedRadio.class);
    }

    public static Specification<Radio> measuredAccessPoints() {
        return new InstanceOfSpecification<>(DefaultRadio.class);
    }

    public static Specification<CompositeAccessPoint> myAccessPointsOnMap(
            Map map, SiteSurveyDomain domain) {
        return new AndSpecification<>(domain.getMyAccessPointsGroup()
                .createSpecification(),
                new CompositeAccessPointOnMapSpecification(map));
    }

    /**
     * Differs from myAccessPointsOnMap only by negating the group check, so on a given map the two
     * split composite access points into own and other.
     */
    public static Specification<CompositeAccessPoint> otherAccessPointsOnMap(
            Map map, SiteSurveyDomain domain) {
        return new AndSpecification<>(
                new NotSpecification<>(domain.getMyAccessPointsGroup()
                        .createSpecification()),
                new CompositeAccessPointOnMapSpecification(map));
    }
}
