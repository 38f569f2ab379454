/*
 * Label layer for attenuation areas. It forwards each call to AbstractLabelLayer under
 * label-specific names, so callers work with labels grouped by floor id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.model.entity.ID;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public class AttenuationAreaLabelLayer extends AbstractLabelLayer {


    public AttenuationAreaLabelLayer( MapModel mapModel, Optional<Runnable> revalidateCallback, Optional<Double> userScaleLimit) {
        super( mapModel, revalidateCallback, userScaleLimit );
    }

    /**
     * Returns whatever the superclass floor-plan lookup returns for floorId, including any map it
     * creates.
     */
    public Map<ID, LabelData> getOrCreateLabelsByFloorId( ID floorId ) {
        return super.getOrCreateFloorPlanDataByFloorId( floorId );
    }

    /**
     * Forwards the floor id to the superclass removal routine.
     */
    public void removeLabelsByFloorId( ID floorId ) {
        super.removeFloorPlanDataByFloorId( floorId );
    }

    protected void revalidateAllLabelsForCurrentMap() {
        super.revalidateAllObjectsForCurrentMap();
    }

    @Override
    public void layerDataInitialized() {
        super.layerDataInitialized();
    }

    /**
     * Passes both collections on unchanged, in the same order, to revalidateObjects.
     */
    protected void revalidateLabelsForCurrentMap( Collection<LabelData> objectsForCurrentMap, Collection<LabelData> sortedObjectsForCurrentMap ) {
        super.revalidateObjects( objectsForCurrentMap, sortedObjectsForCurrentMap );
    }

}
