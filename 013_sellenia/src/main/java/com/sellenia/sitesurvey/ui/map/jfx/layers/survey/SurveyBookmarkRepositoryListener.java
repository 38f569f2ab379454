/*
 * Connects the custom-note repository to SurveyBookmarkLayer. The base listener class calls
 * createDatas for each entity and stores the results per floor plan through
 * getOrCreateFloorPlanData. It then hands old and new data sets to the layer, which updates its
 * nodes. Floor data is written straight into the layer's package-private map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SurveyBookmarkRepositoryListener extends AbstractLayerMultiObjectRepositoryListener<CustomNote, SurveyBookmarkData> {

    final SurveyBookmarkLayer layer;

    public SurveyBookmarkRepositoryListener(SurveyBookmarkLayer layer, EntityRepository repo) {
        super(layer.getMapModel());
        this.layer = layer;
        init( repo );
    }

    @Override
    protected Collection<SurveyBookmarkData> createDatas(CustomNote entity) {
        // Yields one data item only for a SurveyBookmark with a known position; other notes and
        // unplaced bookmarks yield an empty set, so they get no node.
        if( entity instanceof SurveyBookmark ) {
            SurveyBookmark assignment = (SurveyBookmark) entity;
            if( !assignment.getPosition().isUnknown() ) {
                return Collections.singleton( new SurveyBookmarkData(assignment) );
            }
        }
        return Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<SurveyBookmarkData> oldDatas, Set<SurveyBookmarkData> newDatas) {
        layer.revalidateObjects( oldDatas, newDatas );
    }

    @Override
    public Map<ID, SurveyBookmarkData> getOrCreateFloorPlanData(ID floorPlanId) {
        return layer.floorPlanDataByMapId.computeIfAbsent( floorPlanId, mapId -> new HashMap<>() );
    }

    @Override
    public void repoInitialized() {
        // Passes the end of repository initialization on to the layer.
        layer.layerDataInitialized();
    }

}
