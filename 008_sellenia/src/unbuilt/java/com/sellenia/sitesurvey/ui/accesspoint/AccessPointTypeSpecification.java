/*
 * Matches radios by kind: an empty type list matches every radio, a SimulatedRadio matches only
 * when SIMULATED is listed, and any other radio matches only when MEASURED is listed.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;

import java.util.List;

public class AccessPointTypeSpecification implements Specification<Radio> {

    /**
     * The list is stored by reference, so later changes to it change what matches.
     */
    private final List<AccessPointService.AccessPointTypeCode> selectedTypes;

    public AccessPointTypeSpecification(List<AccessPointService.AccessPointTypeCode> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    public boolean matches(Radio radio) {
        if (selectedTypes.size() == 0)
            return true;
        if (radio instanceof SimulatedRadio) {
            return selectedTypes.contains(AccessPointService.AccessPointTypeCode.SIMULATED);
        } else {
            return selectedTypes.contains(AccessPointService.AccessPointTypeCode.MEASURED);
        }
    }
}
