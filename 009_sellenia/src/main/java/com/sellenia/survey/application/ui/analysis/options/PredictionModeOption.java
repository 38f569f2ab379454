/*
 * Builds a two-row grid for picking a signal prediction mode. The first row holds the option label
 * and five icon-only radio buttons. The second row holds a spacer and a localized caption under
 * each button. The buttons share one toggle group, so only one can be selected, and Off starts
 * selected. This class adds no selection listeners of its own. Callers reach the buttons through
 * the getters to read or react to the chosen mode.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

/**
 * UI component for predictive signal visualization option selection. 
 */
public class PredictionModeOption extends VisualizationOption {
    /**
     * Adding all five buttons to this one group makes selection exclusive: selecting a button
     * deselects whichever was selected before.
     */
    private ToggleGroup predictionButtons = new ToggleGroup();

    private RadioButton offButton;
    private RadioButton currentMapButton;
    private RadioButton oneFloorButton;
    private RadioButton twoFloorsButton;
    private RadioButton allFloorsButton;

    private Label offButtonLabel;
    private Label currentMapButtonLabel;
    private Label oneFloorButtonLabel;
    private Label twoFloorsButtonLabel;
    private Label allFloorsButtonLabel;

    public PredictionModeOption() {
        // Must run first, because the addRow calls below read the button and caption fields, which
        // are null until this call fills them.
        createButtonsAndButtonLabels();

        Region subLabelRegion = new Region();
        // Fills the first cell of the caption row so that each caption lands in the same column as
        // its button.
        subLabelRegion.setPrefWidth(170);

        Label label = createOptionLabel(
                Messages.getString("SiteSurveyAnalysisOptionsView.signalPrediction"));

        GridPane gridPane = new GridPane();
        gridPane.setAlignment(Pos.CENTER_LEFT);
        gridPane.setHgap(5);
        gridPane.setVgap(5);

        // One 60-pixel, centred constraint object is reused for all five button columns, so each
        // button and the caption under it are centred in the same width.
        ColumnConstraints buttonColumnConstraints = new ColumnConstraints(60);
        buttonColumnConstraints.setHalignment(HPos.CENTER);

        ColumnConstraints subLabelColumnConstraints = new ColumnConstraints(185);

        // Constraint order matches the column order used by addRow: index 0 holds the label and
        // spacer, and indexes 1 to 5 hold the buttons in the order Off, current map, one floor,
        // two floors, all floors.
        gridPane.getColumnConstraints().addAll(new ColumnConstraints[]{subLabelColumnConstraints,
                buttonColumnConstraints, buttonColumnConstraints, buttonColumnConstraints,
                buttonColumnConstraints, buttonColumnConstraints});

        gridPane.addRow(0, new Node[]{label, offButton, currentMapButton, oneFloorButton, twoFloorsButton,
                allFloorsButton});
        // Caption order must mirror row 0 so that each caption sits directly under its own button.
        gridPane.addRow(1, new Node[]{subLabelRegion, offButtonLabel, currentMapButtonLabel, oneFloorButtonLabel,
                twoFloorsButtonLabel, allFloorsButtonLabel});

        // The option label is already placed inside the grid, so the grid goes to the superclass
        // helper without a separate label.
        optionWithoutLabel(gridPane);
    }

    private void createButtonsAndButtonLabels() {
        // The text is empty, so each button shows only its icons; each button is given two theme
        // icon variants.
        offButton = createGraphicRadioButton("",  ThemeIcon.SIGNAL_PREDICTION_OFF, ThemeIcon.SIGNAL_PREDICTION_OFF_WHITE);
        currentMapButton = createGraphicRadioButton("", ThemeIcon.SIGNAL_PREDICTION_1, ThemeIcon.SIGNAL_PREDICTION_1_WHITE);
        oneFloorButton = createGraphicRadioButton("", ThemeIcon.SIGNAL_PREDICTION_3, ThemeIcon.SIGNAL_PREDICTION_3_WHITE);
        twoFloorsButton = createGraphicRadioButton("", ThemeIcon.SIGNAL_PREDICTION_5, ThemeIcon.SIGNAL_PREDICTION_5_WHITE);
        allFloorsButton = createGraphicRadioButton("", ThemeIcon.SIGNAL_PREDICTION_ALL, ThemeIcon.SIGNAL_PREDICTION_ALL_WHITE);

        predictionButtons.getToggles().addAll(new Toggle[]{offButton, currentMapButton, oneFloorButton,
                twoFloorsButton, allFloorsButton});

        // Set after the buttons join the group, so the group records Off as its selected toggle.
        offButton.setSelected(true);

        offButtonLabel = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionOff"));
        currentMapButtonLabel = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionCurrentFloor"));
        oneFloorButtonLabel = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionOneFloor"));
        twoFloorsButtonLabel = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionTwoFloors"));
        allFloorsButtonLabel = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionAllFloors"));
    }

    public RadioButton getOffButton() {
        return offButton;
    }

    public RadioButton getCurrentMapButton() {
        return currentMapButton;
    }

    public RadioButton getOneFloorButton() {
        return oneFloorButton;
    }

    public RadioButton getTwoFloorsButton() {
        return twoFloorsButton;
    }

    public RadioButton getAllFloorsButton() {
        return allFloorsButton;
    }
}
