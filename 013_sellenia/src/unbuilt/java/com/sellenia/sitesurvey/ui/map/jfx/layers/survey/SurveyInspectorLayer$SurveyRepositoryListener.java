package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerObjectRepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Fills the layer's surveyInspectorDatasByMapId, which is shared by reference through the
 * superclass, with one SurveyInspectorData per survey.
 */
class SurveyInspectorLayer$SurveyRepositoryListener extends AbstractLayerObjectRepositoryListener<Survey, SurveyInspectorData> {
    private final SurveyInspectorLayer layer;

    public SurveyInspectorLayer$SurveyRepositoryListener(SurveyInspectorLayer layer, UndoableBaseEntityRepository repository) {
        super(repository, layer.surveyInspectorDatasByMapId, layer.getMapModel());
        this.layer = layer;
    }

    public void startListening(SurveyRepository surveyRepository) {
        // Existing surveys are collected and added inside the AWT task. The listener itself is
        // registered directly on the calling thread.
        SwingUtilitiesSellenia.runInAwtThread(() -> elementsAdded(surveyRepository.stream().collect(Collectors.toList())));
        surveyRepository.addListener(this);
    }

    public void stopListening(SurveyRepository surveyRepository) {
        SwingUtilitiesSellenia.runInAwtThread(() -> surveyRepository.removeListener(this));
    }

    @Override
    protected SurveyInspectorData createData(Survey newValue) {
        // An empty active set with withUnselected true keeps every track, all marked unselected.
        return new SurveyInspectorData(newValue, Collections.emptySet(), true, layer.showPrimary, layer.showSecondary);
    }

    @Override
    public void revalidateObjects(Set<SurveyInspectorData> set, Set<SurveyInspectorData> changedSet) {
        layer.revalidateObjects(set, changedSet);
    }

    @Override
    public void repoInited() {
        layer.layerDataInitialized();
    }

}
