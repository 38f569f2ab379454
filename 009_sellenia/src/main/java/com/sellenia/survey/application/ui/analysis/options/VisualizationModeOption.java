/*
 * Lays out three icon radio buttons for choosing how the heatmap is drawn (smooth, detailed or
 * point) in a four-column grid. The grid has a label column followed by one fixed-width, centered
 * column per mode, with caption text above each button. The buttons share one ToggleGroup, so only
 * one can be selected, and smooth starts selected. Callers read the buttons through the getters to
 * react to clicks, push a mode back in through selectVisualizationMode, and can grey out the point
 * mode.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.visualization.VisualizationModeEnum;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;

@SuppressWarnings({
        "squid:MaximumInheritanceDepth"
})
public class VisualizationModeOption extends VisualizationOption {

    // Holds the three grid buttons; selecting one through setSelected deselects the others in the
    // group.
    private final ToggleGroup modeButtons = new ToggleGroup();
    private RadioButton smoothButton;
    private RadioButton detailedButton;
    private RadioButton pointButton;
    // Zone mode gets no button in this grid (none is shown); the options controller still wires one.
    private final RadioButton zoneButton = new RadioButton();
    private Label pointButtonLabel;
    private Label smoothButtonLabel;
    private Label detailedButtonLabel;

    public VisualizationModeOption() {

        createButtonsAndButtonLabels();

        Region spacer = new Region();
        spacer.setPrefWidth(POPUP_LABEL_WIDTH);
        Label mainLabel = createOptionLabel(Messages.getString("AnalysisOptionsView.visualizationMode"));

        GridPane modeButtonsGrid = new GridPane();
        modeButtonsGrid.setAlignment(Pos.CENTER_LEFT);
        modeButtonsGrid.setHgap(GRID_HGAP);
        modeButtonsGrid.setVgap(GRID_VGAP);

        // One constraint object is reused for all three button columns, so each is
        // TOGGLE_BUTTON_WIDTH (60) wide with centered content.
        ColumnConstraints columnWidthConstraints = new ColumnConstraints(TOGGLE_BUTTON_WIDTH);
        columnWidthConstraints.setHalignment(HPos.CENTER);

        modeButtonsGrid.getColumnConstraints().addAll(
                new ColumnConstraints(185), columnWidthConstraints, columnWidthConstraints, columnWidthConstraints);
        // Row 0 puts each caption directly over its button in row 1; the empty spacer keeps the
        // captions out of the label column.
        modeButtonsGrid.addRow(0, spacer, smoothButtonLabel, detailedButtonLabel, pointButtonLabel);
        modeButtonsGrid.addRow(1, mainLabel, smoothButton, detailedButton, pointButton);
        modeButtonsGrid.setPadding(new Insets(0, 0, 15, 0));

        optionWithoutLabel(modeButtonsGrid);
    }

    private void createButtonsAndButtonLabels() {
        // Tooltips come from a fresh VisualizationModes instance; each button gets a normal icon
        // and a selected icon.
        VisualizationModes visualizationModes = new VisualizationModes();

        smoothButton = createGraphicRadioButton(visualizationModes.getSmoothVisualizationMode().getTooltipText(), ThemeIcon.VISUALIZATION_MODE_SMOOTH,
                ThemeIcon.VISUALIZATION_MODE_SMOOTH_WHITE);
        detailedButton = createGraphicRadioButton(visualizationModes.getDetailedVisualizationMode().getTooltipText(), ThemeIcon.VISUALIZATION_MODE_DETAILED,
                ThemeIcon.VISUALIZATION_MODE_DETAILED_WHITE);
        pointButton = createGraphicRadioButton(visualizationModes.getPointVisualizationMode().getTooltipText(), ThemeIcon.VISUALIZATION_MODE_INSPECTOR,
                ThemeIcon.VISUALIZATION_MODE_INSPECTOR_WHITE);

        modeButtons.getToggles().addAll(smoothButton, detailedButton, pointButton);

        // Set after the buttons are built, so the selection listener added in
        // createGraphicRadioButton swaps smooth to its selected icon from the start.
        smoothButton.setSelected(true);

        smoothButtonLabel = createModeButtonText(Messages.getString("AnalysisOptionsView.modeSmooth"));
        detailedButtonLabel = createModeButtonText(Messages.getString("AnalysisOptionsView.modeDetailed"));
        pointButtonLabel = createModeButtonText(Messages.getString("AnalysisOptionsView.modePoint"));
    }

    // Disables both the button and its caption so the caption greys out with it; the argument must
    // not be null because it is unboxed.
    public void disablePointMode(Boolean isDisablePointMode) {
        pointButton.setDisable(isDisablePointMode);
        pointButtonLabel.setDisable(isDisablePointMode);
    }

    // Maps the mode's enum to a button; any enum other than SMOOTH, DETAILED or POINT leaves the
    // current selection unchanged. newValue must not be null.
    public void selectVisualizationMode(VisualizationMode newValue) {
        if (VisualizationModeEnum.SMOOTH.equals(newValue.getModeEnum())) {
            smoothButton.setSelected(true);
        }
        else if (VisualizationModeEnum.DETAILED.equals(newValue.getModeEnum())) {
            detailedButton.setSelected(true);
        }
        else if (VisualizationModeEnum.POINT.equals(newValue.getModeEnum())) {
            pointButton.setSelected(true);
        }
    }

    public RadioButton getSmoothButton() {
        return smoothButton;
    }

    public RadioButton getDetailedButton() {
        return detailedButton;
    }

    public RadioButton getPointButton() {
        return pointButton;
    }

    public RadioButton getZoneButton() {
        return zoneButton;
    }
}
