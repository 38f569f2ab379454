/*
 * Filters radios by access point kind. An empty selection matches every radio. Otherwise a
 * SimulatedRadio matches only if SIMULATED is selected, and any other radio matches only if
 * MEASURED is selected.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.accesspoint.AccessPointKind;

import java.util.List;

public class AccessPointTypeSpecification implements Specification<Radio> {

    /**
     * The caller's list is kept as given, so later changes to it change the results of matches.
     */
    private final List<AccessPointKind> selectedTypes;

    public AccessPointTypeSpecification(List<AccessPointKind> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    @Override
    public boolean matches(Radio radio) {
        // For example, selecting only MEASURED rejects every SimulatedRadio.
        if (selectedTypes.size() == 0) {
            return true;
        }
        else if (radio instanceof SimulatedRadio) {
            return selectedTypes.contains(AccessPointKind.SIMULATED);
        }
        else {
            return selectedTypes.contains(AccessPointKind.MEASURED);
        }
    }

}
