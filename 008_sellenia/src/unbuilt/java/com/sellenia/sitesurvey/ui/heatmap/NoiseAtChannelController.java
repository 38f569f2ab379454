/*
 * Enables the noise-at-channel combo box only while the effective noise type is MEASURED and the
 * selected-channel noise option is chosen. The rule is rechecked on each selectionChanged call
 * from SelectionListDataListener, after which the view re-validates its optional components.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.sitesurvey.heatmap.options.noise.NoiseOptionsModel;
import com.sellenia.sitesurvey.heatmap.options.noise.SelectionListDataListener;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.survey.application.ui.analysis.SiteSurveyAnalysisOptionsView;

import javax.swing.JComboBox;

public class NoiseAtChannelController extends SelectionListDataListener {

    private final JComboBox noiseAtChannelCombobox;
    private final NoiseOptionsModel noiseOptionModel;
    private final SiteSurveyAnalysisOptionsView view;
    private final EffectiveNoiseType noiseTypeSelection;
    
    public NoiseAtChannelController(final JComboBox noiseAtChannelCombobox, 
                                    final NoiseOptionsModel noiseOptionModel,
                                    final EffectiveNoiseType noiseTypeSelection,
                                    SiteSurveyAnalysisOptionsView view) {
        this.noiseAtChannelCombobox = noiseAtChannelCombobox;
        this.noiseOptionModel = noiseOptionModel;
        this.noiseTypeSelection = noiseTypeSelection;
        this.view = view;
    }
    
    /**
     * Both conditions are needed; for example, measured noise with the client-perceived option
     * leaves the combo box disabled.
     */
    @Override
    public void selectionChanged() {
        noiseAtChannelCombobox.setEnabled(
            noiseTypeSelection.getNoiseType().equals(NoiseType.MEASURED)
            && noiseOptionModel.isSelectedChannelNoiseOptionSelected());
        // Lets the view lay out its optional components again after the enabled state may have
        // changed.
        view.validateOptionalComponents();
    }            
}
