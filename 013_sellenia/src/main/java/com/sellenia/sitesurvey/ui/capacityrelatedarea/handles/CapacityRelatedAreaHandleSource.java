/*
 * Supplies handles for one kind of capacity related area. It picks the matching policy once, at
 * construction, and fires an update whenever the area repository reports a change.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class CapacityRelatedAreaHandleSource extends BaseHandleSource {

    public CapacityRelatedAreaHandleSource(
            CapacityRelatedAreaRepository capacityRelatedAreaRepository,
            CapacityRelatedAreaService capacityRelatedAreaService,
            AreaType areaType) {
        super(createHandlePolicy(capacityRelatedAreaRepository, capacityRelatedAreaService, areaType));
        // Every repository event triggers fireHandlesUpdated, so consumers can query the
        // candidates again after the areas change.
        capacityRelatedAreaRepository.addListener(new RepositoryListenerToUpdateListenerAdapter(() -> fireHandlesUpdated()));
    }

    private static AbstractCapacityRelatedAreaHandlePolicy createHandlePolicy(
            CapacityRelatedAreaRepository capacityRelatedAreaRepository,
            CapacityRelatedAreaService capacityRelatedAreaService,
            AreaType areaType) {
        // EXCLUSION_AREA gets the exclusion policy, and every other value, including
        // USER_DEFINED_AREA, gets the user-defined policy. A null areaType throws
        // NullPointerException in the switch.
        switch (areaType) {
            case EXCLUSION_AREA:
                return new ExclusionAreaHandlePolicy(capacityRelatedAreaRepository, capacityRelatedAreaService);
            default:
                return new UserDefinedAreaHandlePolicy(capacityRelatedAreaRepository, capacityRelatedAreaService);
        }
    }

    public enum AreaType {
        EXCLUSION_AREA, USER_DEFINED_AREA;
    }
}
