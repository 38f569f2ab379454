/*
 * Lays out a signal prediction chooser as a two-row grid. Row 0 holds a localized label and five
 * graphic radio buttons, and row 1 holds a spacer and a localized caption under each button. The
 * buttons share one ToggleGroup, so at most one is selected, and the off button starts selected.
 * The constructor fills the button and caption fields before it builds the grid that reads them.
 * Callers reach the buttons only through the getters, to read or watch the selection.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

public class PredictionModeOption extends VisualizationOption {

    /**
     * Icon names passed to createGraphicRadioButton, one per mode, in the same order as the
     * buttons and their captions.
     */
    private static final String OFF_ICON_NAME = "prediction_floors_none.PNG";
    private static final String CURRENT_ICON_NAME = "prediction_floors_current.PNG";
    private static final String ONE_ICON_NAME = "prediction_floors_one.PNG";
    private static final String TWO_ICON_NAME = "prediction_floors_two.PNG";
    private static final String ALL_ICON_NAME = "prediction_floors_all.PNG";

    private RadioButton offButton, currentMapButton, oneFloorButton, twoFloorsButton, allFloorsButton;
    private Text offButtonText, currentMapButtonText, oneFloorButtonText, twoFloorsButtonText, allFloorsButtonText;
    /**
     * Holds all five buttons, so selecting one clears whichever was selected before.
     */
    private ToggleGroup predictionButtons = new ToggleGroup();

    public PredictionModeOption() {

        // Must run first, because the addRow calls below read the button and caption fields, which
        // stay null until this call.
        createButtonsAndButtonLabels();
        // The 70 px Region fills column 0 of row 1 so that each caption sits in the column of its
        // button.
        final Region region = new Region();
        region.setPrefWidth(70);
        final Text text = createOptionLabelText(Messages.getString("SiteSurveyAnalysisOptionsView.signalPrediction"));
        final GridPane pane = new GridPane();
        pane.setAlignment(Pos.CENTER_LEFT);
        pane.setHgap(5);
        pane.setVgap(5);
        // One 60 px centred constraint is reused for the five button columns after an 85 px label
        // column, giving six constraints for the six cells of each row.
        final ColumnConstraints columnConstraint = new ColumnConstraints(60);
        columnConstraint.setHalignment(HPos.CENTER);
        pane.getColumnConstraints()
                .addAll(new ColumnConstraints(85),
                        columnConstraint, columnConstraint, columnConstraint, columnConstraint, columnConstraint);
        // Column k of row 0 lines up with column k of row 1; for example, currentMapButton is at
        // column 2 here and currentMapButtonText at column 2 below.
        pane.addRow(
                0,
                text,
                offButton,
                currentMapButton,
                oneFloorButton,
                twoFloorsButton,
                allFloorsButton);
        pane.addRow(
                1,
                region,
                offButtonText,
                currentMapButtonText,
                oneFloorButtonText,
                twoFloorsButtonText,
                allFloorsButtonText);
        optionWithoutLabel(pane);

    }

    private void createButtonsAndButtonLabels() {
        offButton = createGraphicRadioButton(OFF_ICON_NAME);
        currentMapButton = createGraphicRadioButton(CURRENT_ICON_NAME);
        oneFloorButton = createGraphicRadioButton(ONE_ICON_NAME);
        twoFloorsButton = createGraphicRadioButton(TWO_ICON_NAME);
        allFloorsButton = createGraphicRadioButton(ALL_ICON_NAME);

        // The off button is selected after it joins the group, so choosing any other button later
        // deselects it.
        predictionButtons.getToggles()
                .addAll(offButton, currentMapButton, oneFloorButton, twoFloorsButton, allFloorsButton);
        offButton.setSelected(true);

        offButtonText = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionOff"));
        currentMapButtonText = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionCurrentFloor"));
        oneFloorButtonText = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionOneFloor"));
        twoFloorsButtonText = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionTwoFloors"));
        allFloorsButtonText = createModeButtonText(Messages.getString("SiteSurveyAnalysisOptionsView.predictionAllFloors"));

    }

    /**
     * Only the buttons are exposed; the captions and the ToggleGroup stay internal to this option.
     */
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
