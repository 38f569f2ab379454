/*
 * Keeps the analysis mode selection, whose one option list holds only the site-survey mode.
 * Switching modes stores the outgoing mode's configuration, selects and configures the incoming
 * mode, then points the shared heatmap type selection at the new mode's own type selection. All of
 * this runs inside one atomic operation.
 */
package com.sellenia.survey.application.analysis;

import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;

import java.util.Arrays;

public class AnalysisModeSelection extends BaseObjectSelection<AnalysisMode> {

    private final SiteSurveyAnalysisMode siteSurveyAnalysisMode;
    private HeatmapTypeSelection heatmapTypeSelection;

    public AnalysisModeSelection(SiteSurveyAnalysisMode siteSurveyAnalysisMode,
            AnalysisMode initialAnalysisMode) {
        super(Arrays.asList(siteSurveyAnalysisMode), initialAnalysisMode);
        this.siteSurveyAnalysisMode = siteSurveyAnalysisMode;
        // Built once from the initial mode. Later switches only swap its delegate, so anyone
        // holding the object from getHeatmapTypeSelection keeps a live reference.
        heatmapTypeSelection =
                new HeatmapTypeSelection(initialAnalysisMode.getHeatmapTypeSelection());

    }

    public HeatmapTypeSelection getHeatmapTypeSelection() {
        return heatmapTypeSelection;
    }

    @Override
    public void select(AnalysisMode object) {
        // Returns before anything else when the helper reports the object as already selected, so
        // no save and configure cycle runs.
        if (isSelectedWithNullChecks(object)) {
            return;
        }
        // The finally block completes the operation even if saving, selecting or configuring
        // throws.
        AtomicOperation operation = AtomicOperation.start();
        try {
            // Must run before super.select, because afterwards getSelectedObject returns the
            // incoming mode. The null check covers the case where nothing is selected yet.
            if (getSelectedObject() != null) {
                getSelectedObject().saveConfiguration();
            }
            super.select(object);
            object.performConfiguration();


            if (heatmapTypeSelection != null) {
                heatmapTypeSelection.setDelegate(object.getHeatmapTypeSelection());
            }
        } finally {
            operation.complete();
        }

    }

    public SiteSurveyAnalysisMode getSiteSurveyAnalysisMode() {
        return siteSurveyAnalysisMode;
    }


}
