/*
 * Limits the base handle policy to user-defined areas; point and segment candidates come from the
 * base class, and this class does not override polygon candidate selection.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.support.CapacityRelatedAreaService;

import java.util.List;
import java.util.stream.Collectors;

public class UserDefinedAreaHandlePolicy extends AbstractCapacityRelatedAreaHandlePolicy {

    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;

    public UserDefinedAreaHandlePolicy(CapacityRelatedAreaRepository capacityRelatedAreaRepository, CapacityRelatedAreaService capacityRelatedAreaService) {
        super(capacityRelatedAreaService); 
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
    }

    @Override
    protected List<CapacityRelatedArea> listAreas() {
        // Reads the repository anew on each call, so candidates follow areas as they are added or
        // removed.
        return capacityRelatedAreaRepository.allUserDefinedAreas().collect(Collectors.toList());

    }

}
