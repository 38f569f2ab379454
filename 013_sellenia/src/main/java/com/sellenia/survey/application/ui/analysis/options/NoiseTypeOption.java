/*
 * Places the combo box of its own NoiseTypeModel under the noise source label as a labelled
 * option, setting only its preferred width, and exposes the model and the box through getters.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;

import javafx.scene.control.ComboBox;

public class NoiseTypeOption extends VisualizationOption {

    /**
     * Public so that NoiseTypeSelectionOption labels its combo box with the same text; it is
     * looked up through Messages once, when the class loads.
     */
    public static final String NOISE_SOURCE_SELECTION_LABEL =
            Messages.getString("SiteSurveyAnalysisOptionsView.NoiseSourceSelectionLabel");

    private final ComboBox<NoiseType> noiseTypeComboBox;
    private final NoiseTypeModel noiseTypeModel = new NoiseTypeModel();

    public NoiseTypeOption() {

        // The model is created by its field initializer before this line runs, so the box is
        // available here.
        noiseTypeComboBox = noiseTypeModel.getComboBox();
        setupComboBox();
        optionWithLabel(noiseTypeComboBox, NOISE_SOURCE_SELECTION_LABEL);
    }

    private void setupComboBox() {
        noiseTypeComboBox.setPrefWidth(315);
    }

    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    public ComboBox<NoiseType> getNoiseTypeComboBox() {
        return noiseTypeComboBox;
    }

}
