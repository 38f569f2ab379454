/*
 * Label layer for GPS reference points. It makes two of AbstractLabelLayer's per-map operations
 * reachable from this package: fetching the editable label map for a map id, and refreshing the
 * labels of the current map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.gps;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;

import java.util.Map;
import java.util.Optional;

public class GpsReferencePointLabelLayer extends AbstractLabelLayer {

    public GpsReferencePointLabelLayer(MapModel mapModel) {
        super(mapModel, Optional.empty());
    }

    public Map<ID, LabelData> getOrCreateLabelsByFloorId(ID floorPlanId) {
        return super.getOrCreateFloorPlanDataByFloorId(floorPlanId);
    }

    protected void revalidateAllLabelsForCurrentMap() {
        super.revalidateAllObjectsForCurrentMap();
    }

}
