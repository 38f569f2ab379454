/*
 * Creates a handle source for one kind of capacity-related area and keeps its handles in step with
 * the repository. The area type picks the handle policy once, at construction. A repository
 * listener, adapted to a plain callback, fires a handles-updated notification on each repository
 * change.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.RepositoryListenerToUpdateListenerAdapter;

public class CapacityRelatedAreaHandleSource extends BaseHandleSource {

    /**
     * Chooses which policy createHandlePolicy builds.
     */
    public enum AreaType {
        EXCLUSION_AREA, USER_DEFINED_AREA;
    }

    public CapacityRelatedAreaHandleSource(CapacityRelatedAreaRepository capacityRelatedAreaRepository,
            CapacityRelatedAreaService capacityRelatedAreaService, AreaType areaType) {
        
        // createHandlePolicy is static because it has to run before the superclass constructor,
        // when no instance state is available yet.
        super(createHandlePolicy(capacityRelatedAreaRepository, capacityRelatedAreaService, areaType));
        capacityRelatedAreaRepository.addListener((RepositoryListener) new RepositoryListenerToUpdateListenerAdapter(() -> fireHandlesUpdated()));
    }

    private static AbstractCapacityRelatedAreaHandlePolicy createHandlePolicy(
            CapacityRelatedAreaRepository capacityRelatedAreaRepository,
            CapacityRelatedAreaService capacityRelatedAreaService, AreaType areaType) {
        
        // Any type other than EXCLUSION_AREA takes the default branch, so USER_DEFINED_AREA gets
        // the user-defined policy; a null areaType throws a NullPointerException at the switch.
        switch (areaType) {
            case EXCLUSION_AREA:
                return new ExclusionAreaHandlePolicy(capacityRelatedAreaRepository, capacityRelatedAreaService);
            default:
                return new UserDefinedAreaHandlePolicy(capacityRelatedAreaRepository, capacityRelatedAreaService);
        }
    }   
    
}
