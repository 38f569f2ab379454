/*
 * Filters rail-point-to-open-space links down to those whose rail point equals the one fixed at
 * construction.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;

public class LinkByRailPointSpecification implements Specification<RailPointOpenSpaceLink> {
    private final RailPoint railPoint;

    /**
     * Create a LinkByRailPointSpecification
     *
     * @param railPoint the railPoint. Must not be <code>null</code>.
     */
    public LinkByRailPointSpecification(RailPoint railPoint) {
        if (railPoint == null) {
            throw new IllegalArgumentException("railPoint: null");
        }
        this.railPoint = railPoint;
    }

    /**
     * The match is decided by equals on the link's rail point. A null link, or a link whose rail
     * point is null, throws a NullPointerException rather than returning false.
     */
    public boolean matches(RailPointOpenSpaceLink link) {
        if (link.getRailPoint().equals(this.railPoint)) {
            return true;
        }
        return false;
    }
}
