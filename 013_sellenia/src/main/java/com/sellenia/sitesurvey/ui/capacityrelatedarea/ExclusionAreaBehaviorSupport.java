/*
 * Supplies exclusion-area specifics to the generic capacity-related area behavior. A drawn shape
 * becomes an exclusion area with an empty name that is not yet completed. Completing it sets the
 * completed flag, gives it the next exclusion-area name computed from all exclusion areas in the
 * repository, and reports the update to the repository. Validation is empty, so exclusion areas
 * are never rejected by this check.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;

public class ExclusionAreaBehaviorSupport extends CapacityRelatedAreaBehaviorSupport<ExclusionArea> {

    public ExclusionAreaBehaviorSupport(CapacityRelatedAreaService capacityRelatedAreaService,
                                        MapPresentationModel mapPresentationModel,
                                        AreaSelection areaSelection,
                                        HandleSystem handleSystem) {
        super(capacityRelatedAreaService, mapPresentationModel, areaSelection, handleSystem);
    }

    @Override
    public ExclusionArea createWith(Area area) {
        return new ExclusionArea(area, "", false);
    }

    @Override
    public ExclusionArea complete(ExclusionArea area) {
        // The repository is notified only after both the completed flag and the name are set, so
        // the single update carries both changes.
        area.setCompleted(true);
        String name = CapacityRelatedAreaService.nextExclusionAreaName(
                service.getCapacityRelatedAreaRepository().getAllExclusionAreas()
        );
        area.setName(name);
        service.getCapacityRelatedAreaRepository().entityUpdated(area);
        return area;
    }

    @Override
    protected void validate(CapacityRelatedArea area) {
        //no-op
    }
}
