/*
 * Stacks, in one VBox with 15 px gaps, a noise type combo box from its own NoiseTypeModel and one
 * of two given panes. The NoiseFloorOption is shown while isSimulatedNoiseTypeOptionDisplayed is
 * true, and the MeasuredNoiseOption otherwise. The flag is changed by setSimulatedTypeSelected, or
 * by a bound noise type property while the model reports automatic selection. A listener on the
 * flag calls refreshDisplayedNoiseOption to swap the pane.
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
 * Allows selecting noise simulation modes. The simulation modes have different properties. Thus this wrapper contains
 * the noise option selector and the two noise mode option panes. Only one of them is displayed at a time.
 */
public class NoiseTypeSelectionOption extends VisualizationOption {

    private final NoiseTypeModel noiseTypeModel;
    private final ComboBox<NoiseType> noiseTypeComboBox;
    /**
     * Children of the VBox handed to optionWithoutLabel; every pane swap edits this list directly.
     */
    private final ObservableList<Node> optionsBoxChildren;

    private final NoiseFloorOption simulatedNoiseOption;
    private final MeasuredNoiseOption measuredNoiseOption;

    /**
     * Starts false, so a new instance shows the measured pane until something sets the flag to
     * true.
     */
    private final SimpleBooleanProperty isSimulatedNoiseTypeOptionDisplayed = new SimpleBooleanProperty();

    public NoiseTypeSelectionOption(
            NoiseFloorOption simulatedNoiseOption,
            MeasuredNoiseOption measuredNoiseOption) {

        this.simulatedNoiseOption = simulatedNoiseOption;
        this.measuredNoiseOption = measuredNoiseOption;
        final VBox box = new VBox(15.0);
        this.optionsBoxChildren = box.getChildren();

        this.noiseTypeModel = new NoiseTypeModel();
        this.noiseTypeComboBox = noiseTypeModel.getComboBox();
        // setupControls adds the combo box row first, so the pane that refreshDisplayedNoiseOption
        // appends sits below it, and the flag listener is in place before any later change.
        setupControls(simulatedNoiseOption, measuredNoiseOption);
        refreshDisplayedNoiseOption();
        optionWithoutLabel(box);
    }

    private void setupControls(
            NoiseFloorOption simulatedNoiseOption,
            MeasuredNoiseOption measuredNoiseOption) {

        noiseTypeComboBox.setPrefWidth(315);

        isSimulatedNoiseTypeOptionDisplayed.addListener((observable, oldValue, newValue) -> {
            // Only a change of value swaps the pane.
            if (oldValue != newValue) {
                refreshDisplayedNoiseOption();
            }
        });

        optionsBoxChildren.add(getOptionWithLabel(noiseTypeComboBox, NoiseTypeOption.NOISE_SOURCE_SELECTION_LABEL, false));
    }

    /**
     * Removes both panes before adding one, so any number of calls leaves the combo box row plus
     * exactly one pane; for example, with the flag true the children are the combo row and then
     * simulatedNoiseOption.
     */
    public void refreshDisplayedNoiseOption() {
        optionsBoxChildren.remove(measuredNoiseOption);
        optionsBoxChildren.remove(simulatedNoiseOption);
        if (isSimulatedNoiseTypeOptionDisplayed.get()) {
            optionsBoxChildren.add(simulatedNoiseOption);
        } else {
            optionsBoxChildren.add(measuredNoiseOption);
        }
    }

    /**
     * Applies the property's current value once and then follows its changes, but only while
     * noiseTypeModel reports automatic selection; otherwise the flag keeps its last value. The
     * property's values must be non-null, since equals is called on them. CO_CHANNEL_INTERFERENCE
     * selects the simulated pane, and any other type selects the measured pane.
     */
    public void setupCurrentNoiseOptionBinding(SimpleObjectProperty<NoiseType> observableCurrentNoiseType) {
        if (noiseTypeModel.isAutomaticNoiseTypeSelected()) {
            isSimulatedNoiseTypeOptionDisplayed.set(observableCurrentNoiseType.get().equals(NoiseType.CO_CHANNEL_INTERFERENCE));
        }
        observableCurrentNoiseType.addListener((observable, oldValue, newValue) -> {
            if(noiseTypeModel.isAutomaticNoiseTypeSelected()) {
                isSimulatedNoiseTypeOptionDisplayed.set(newValue.equals(NoiseType.CO_CHANNEL_INTERFERENCE));
            }
        });
    }

    public NoiseTypeModel getNoiseTypeModel() {
        return noiseTypeModel;
    }

    /**
     * Sets the flag whatever the automatic selection state; a later change of the bound property
     * made while automatic selection is on can overwrite it.
     */
    public void setSimulatedTypeSelected(boolean isSimulated) {
        isSimulatedNoiseTypeOptionDisplayed.set(isSimulated);
    }

    public ComboBox<NoiseType> getNoiseTypeComboBox() {
        return noiseTypeComboBox;
    }
}
