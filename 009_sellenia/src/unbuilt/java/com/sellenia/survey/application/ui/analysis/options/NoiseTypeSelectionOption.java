/*
 * Stacks a noise-type combo box above exactly one of two sub-options, the noise floor option or
 * the measured noise option, inside a VBox. A boolean property decides which sub-option shows, and
 * each change to it calls refreshDisplayedNoiseOption. The property is set directly by
 * setSimulatedTypeSelected. While the model reports automatic selection, it also follows an
 * external NoiseType property linked through setupCurrentNoiseOptionBinding, where
 * CO_CHANNEL_INTERFERENCE selects the noise floor option.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.heatmap.options.noise.NoiseTypeModel;
import com.sellenia.sitesurvey.model.requirements.NoiseType;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;

/**
 * Container element for wrapping selection of the noise type.
 */
public class NoiseTypeSelectionOption extends VisualizationOption {

    private final NoiseTypeModel noiseTypeModel;
    private final ComboBox<NoiseType> noiseTypeComboBox;
    /**
     * Kept so that refresh can swap the sub-options without holding a reference to the VBox
     * itself.
     */
    private final ObservableList<Node> optionsBoxChildren;

    private final NoiseFloorOption simulatedNoiseOption;
    private final MeasuredNoiseOption measuredNoiseOption;

    /**
     * Starts false, so the measured noise option is the one shown after construction.
     */
    private final SimpleBooleanProperty isSimulatedNoiseTypeOptionDisplayed = new SimpleBooleanProperty();

    public NoiseTypeSelectionOption(NoiseFloorOption simulatedNoiseOption,
            MeasuredNoiseOption measuredNoiseOption) {

        this.simulatedNoiseOption = simulatedNoiseOption;
        this.measuredNoiseOption = measuredNoiseOption;

        VBox optionsBox = new VBox(15);
        optionsBoxChildren = optionsBox.getChildren();

        noiseTypeModel = new NoiseTypeModel();
        noiseTypeComboBox = noiseTypeModel.getComboBox();

        // Adds the combo row first, at index 0, so the sub-option appended by the refresh always
        // sits below it.
        setupControls(simulatedNoiseOption, measuredNoiseOption);

        refreshDisplayedNoiseOption();

        optionWithoutLabel(optionsBox);
    }

    private void setupControls(NoiseFloorOption simulatedNoiseOption,
            MeasuredNoiseOption measuredNoiseOption) {
        noiseTypeComboBox.setPrefWidth(325);

        isSimulatedNoiseTypeOptionDisplayed.addListener((observable, oldValue, newValue) -> {
            if (oldValue != newValue) {
                refreshDisplayedNoiseOption();
            }
        });

        optionsBoxChildren.add(getOptionWithLabel(noiseTypeComboBox,
                NoiseTypeOption.NOISE_SOURCE_SELECTION_LABEL, false));
    }

    public void refreshDisplayedNoiseOption() {
        // Removing both sub-options before adding one keeps exactly one in the box. Removing a
        // node that is absent does nothing, so repeated calls never add duplicates.
        optionsBoxChildren.remove(measuredNoiseOption);
        optionsBoxChildren.remove(simulatedNoiseOption);

        if (isSimulatedNoiseTypeOptionDisplayed.get()) {
            optionsBoxChildren.add(simulatedNoiseOption);
        }
        else {
            optionsBoxChildren.add(measuredNoiseOption);
        }
    }

    public void setupCurrentNoiseOptionBinding(SimpleObjectProperty<NoiseType> currentNoiseOption) {
        // The first sync happens only under automatic selection; otherwise the flag keeps its
        // current value. A null current value throws NullPointerException here.
        if (noiseTypeModel.isAutomaticNoiseTypeSelected()) {
            isSimulatedNoiseTypeOptionDisplayed
                    .set(currentNoiseOption.get().equals(NoiseType.CO_CHANNEL_INTERFERENCE));
        }

        // The automatic check runs on each change, so switching the model to manual stops the
        // display from following without removing the listener. Each call to this method adds one
        // more listener.
        currentNoiseOption.addListener((observable, oldValue, newValue) -> {
            if (noiseTypeModel.isAutomaticNoiseTypeSelected()) {
                isSimulatedNoiseTypeOptionDisplayed
                        .set(newValue.equals(NoiseType.CO_CHANNEL_INTERFERENCE));
            }
        });
    }

    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    public void setSimulatedTypeSelected(boolean isSimulatedTypeSelected) {
        isSimulatedNoiseTypeOptionDisplayed.set(isSimulatedTypeSelected);
    }

    public ComboBox<NoiseType> getNoiseTypeComboBox() {
        return noiseTypeComboBox;
    }

}
