/*
 * Wraps the combo box owned by a NoiseTypeModel in a labelled option row and widens it to 325
 * pixels. Callers reach both the model and the box through getters.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;

import javafx.scene.control.ComboBox;

public class NoiseTypeOption extends VisualizationOption {

    /**
     * Public so that NoiseTypeSelectionOption reuses the same localized label for its own combo
     * row.
     */
    public static final String NOISE_SOURCE_SELECTION_LABEL = Messages.getString("SiteSurveyAnalysisOptionsView.NoiseSourceSelectionLabel");

    private final ComboBox<NoiseType> noiseTypeComboBox;

    private final NoiseTypeModel noiseTypeModel = new NoiseTypeModel();

    public NoiseTypeOption() {
        // The box is taken from the model before setupComboBox runs, because that method
        // dereferences it.
        noiseTypeComboBox = noiseTypeModel.getComboBox();
        setupComboBox();

        optionWithLabel(noiseTypeComboBox, NOISE_SOURCE_SELECTION_LABEL);
    }

    private void setupComboBox() {
        noiseTypeComboBox.setPrefWidth(325);
    }

    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    public ComboBox<NoiseType> getNoiseTypeComboBox() {
        return noiseTypeComboBox;
    }

}
