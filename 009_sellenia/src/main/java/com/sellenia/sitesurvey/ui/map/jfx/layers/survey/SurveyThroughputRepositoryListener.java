/*
 * Feeds survey repository changes into SurveyThroughputLayer. Each survey becomes at most one data
 * entry, stored in the layer's per-map map, and the added and removed sets go to the layer for
 * node revalidation. When the repository's initial load finishes, the layer is marked initialized.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SurveyThroughputRepositoryListener
    extends AbstractLayerMultiObjectRepositoryListener<Survey, AllSurveyThroughputsData> {

    final SurveyThroughputLayer layer;

    public SurveyThroughputRepositoryListener(SurveyThroughputLayer layer, EntityRepository surveyRepository) {
        this.layer = layer;
        super(layer.getMapModel());
        init(surveyRepository);
    }

    @Override
    protected Collection<AllSurveyThroughputsData> createDatas(Survey survey) {
        // Only surveys whose recording has at least one throughput session produce an entry.
        // Others yield an empty set and get no node.
        if (survey.getRecording().throughputSessionIterator().hasNext()) {
            return Collections.singleton(new AllSurveyThroughputsData(survey));
        }

        return Collections.emptySet();
    }

    @Override
    public void revalidateObjects(Set<AllSurveyThroughputsData> added, Set<AllSurveyThroughputsData> removed) {
        // Delegates so the layer creates, updates or drops nodes for these entries.
        layer.revalidateObjects(added, removed);
    }

    @Override
    public Map<ID, AllSurveyThroughputsData> getOrCreateFloorPlanData(ID mapId) {
        // Creates the inner map lazily, so the layer's lookup returns non-null for any map that
        // has received data.
        return layer.surveyThroughputDatasByMapId.computeIfAbsent(mapId, id -> new HashMap<>());
    }

    @Override
    public void repoInitialized() {
        layer.layerDataInitialized();
    }
}
