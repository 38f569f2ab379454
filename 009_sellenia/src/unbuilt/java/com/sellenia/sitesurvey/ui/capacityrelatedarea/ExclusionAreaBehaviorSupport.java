/*
 * Supplies exclusion-area behaviour to the shared capacity-area support. createWith wraps a drawn
 * shape as an unnamed, incomplete ExclusionArea, and complete marks it finished. The name is given
 * only at completion, derived from all exclusion areas already in the repository, and
 * entityUpdated then reports the change. No checks beyond the base class are applied.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Area;
import com.sellenia.support.CapacityRelatedAreaService;

public class ExclusionAreaBehaviorSupport extends CapacityRelatedAreaBehaviorSupport<ExclusionArea> {

    public ExclusionAreaBehaviorSupport(CapacityRelatedAreaService service,
                                        MapPresentationModel mapPM,
                                        UserDefinedAreaSelectionService selectionService,
                                        HandleSystem handleSystem) {
        super(service, mapPM, selectionService, handleSystem);
    }

    @Override
    public ExclusionArea createWith(Area area) {
        return new ExclusionArea(area,
                "",
                false
        );
    }

    @Override
    public ExclusionArea complete(ExclusionArea area) {
        area.setCompleted(true);
        // The name is set before entityUpdated, so the update carries an area that is both
        // completed and named.
        area.setName(CapacityRelatedAreaService.generateExclusionAreaName(service.getCapacityRelatedAreaRepository().getAllExclusionAreas()));
        service.getCapacityRelatedAreaRepository().entityUpdated(area);
        return area;
    }

    @Override
    protected void validate(CapacityRelatedArea area) {
        //no additional validation needed
    }
}
