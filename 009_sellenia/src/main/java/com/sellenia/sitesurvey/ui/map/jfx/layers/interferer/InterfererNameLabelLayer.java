/*
 * Gives the interferer name labels per-floor storage and revalidation under label-specific names,
 * with each call passed to the matching AbstractLabelLayer method. The interferer repository
 * listener fills and clears these floors.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public class InterfererNameLabelLayer extends AbstractLabelLayer {

    public InterfererNameLabelLayer(MapModel mapModel, Optional<Runnable> onUpdate, Optional<Double> heatScaleFactor) {
        super(mapModel, onUpdate, heatScaleFactor);
    }
    
    public Map<ID, LabelData> getOrCreateLabelsByFloorId(ID mapId) {
        return super.getOrCreateFloorPlanDataByFloorId(mapId);
    }
    
    /**
     * The listener calls this once a floor's label map becomes empty, so the floor entry does not
     * linger.
     */
    public void removeLabelsByFloorId(ID mapId) {
        super.removeFloorPlanDataByFloorId(mapId);
    }

    protected void revalidateAllLabelsForCurrentMap() {
        super.revalidateAllObjectsForCurrentMap();
    }

    protected void revalidateLabelsForCurrentMap(Collection<LabelData> updatedLabels,
            Collection<LabelData> removedLabels) {
        super.revalidateObjects(updatedLabels, removedLabels);
    }

    @Override
    public void layerDataInitialized() {
        super.layerDataInitialized();
    }
}
