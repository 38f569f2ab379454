/*
 * Supplies the repository's user-defined areas as the areas that the inherited candidate queries
 * are built from.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;

import java.util.List;
import java.util.stream.Collectors;

public class UserDefinedAreaHandlePolicy extends AbstractCapacityRelatedAreaHandlePolicy {

    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;

    public UserDefinedAreaHandlePolicy(CapacityRelatedAreaRepository capacityRelatedAreaRepository,
                                   CapacityRelatedAreaService capacityRelatedAreaService) {
        super(capacityRelatedAreaService);
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
    }

    /**
     * Collects the stream again on each call, so every candidate query sees the repository as it
     * is at that moment. An empty stream gives no candidates at all.
     */
    @Override
    protected List<CapacityRelatedArea> listAreas() {
        return capacityRelatedAreaRepository.allUserDefinedAreas().collect(Collectors.toList());
    }

}
