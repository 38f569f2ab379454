/*
 * Builds the visualization-mode chooser. Icon-only radio buttons sit in a grid: the first row
 * holds a caption above each button, and the second row holds the option label followed by the
 * buttons. Tooltips come from a VisualizationModes instance. Selection starts on smooth and can
 * later be set from a VisualizationMode through selectVisualizationMode. Callers attach behaviour
 * by fetching the buttons through the getters, and can grey out point mode with disablePointMode.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationMode;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.visualization.VisualizationModeEnum;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

public class VisualizationModeOption extends VisualizationOption {

  /**
   * These names are resolved by the base class through IconManager at a size of 38.
   */
  private static final String SMOOTH_ICON_NAME = "visualization-mode-smooth.png";
  private static final String DETAILED_ICON_NAME = "visualization-mode-detailed.png";
  private static final String INSPECTOR_ICON_NAME = "visualization-mode-inspector.png";
  private static final String ZONE_ICON_NAME = "visualization_mode_zone.png";

  /**
   * Smooth, detailed and point are added to this group, so selecting one of them clears the
   * others.
   */
  private ToggleGroup modeButtons = new ToggleGroup();

  private RadioButton smoothButton;
  private RadioButton detailedButton;
  private RadioButton pointButton;
  private RadioButton zoneButton;

  private Text pointButtonText;
  private Text smoothButtonText;
  private Text detailedButtonText;

  public VisualizationModeOption() {
    createButtonsAndButtonLabels();

    // This empty region fills the first cell of the caption row, so each caption lands directly
    // above its button in the row below.
    Region intertspecAlignmentRegion = new Region();
    intertspecAlignmentRegion.setPrefWidth(POPUP_LABEL_WIDTH);

    Text modeText = createOptionLabelText(Messages.getString("AnalysisOptionsView.visualizationMode"));

    GridPane modeButtonLayout = new GridPane();
    modeButtonLayout.setAlignment(Pos.CENTER_LEFT);
    modeButtonLayout.setHgap(GRID_HGAP);
    modeButtonLayout.setVgap(GRID_VGAP);

    // The same constraints object is reused for three columns, which gives each button column a
    // width of 60 with centred content.
    ColumnConstraints equalWidthColumn = new ColumnConstraints(TOGGLE_BUTTON_WIDTH);
    equalWidthColumn.setHalignment(HPos.CENTER);

    // The first column is fixed at 85 and holds the option label, which wraps at 70.
    modeButtonLayout.getColumnConstraints().addAll(
        new ColumnConstraints(85),
        equalWidthColumn,
        equalWidthColumn,
        equalWidthColumn
        );

    modeButtonLayout.addRow(0, intertspecAlignmentRegion, smoothButtonText, detailedButtonText, pointButtonText);
    modeButtonLayout.addRow(1, modeText, smoothButton, detailedButton, pointButton);
    modeButtonLayout.setPadding(new Insets(0,0,15,0));

    // The label is already inside the grid, so the unlabelled wrapper is used. That wrapper spans
    // the full popup width of 430.
    super.optionWithoutLabel(modeButtonLayout);
  }

  private void createButtonsAndButtonLabels() {
    VisualizationModes visualizationModes = new VisualizationModes();

    // The two-argument overload passes an empty selected-graphic name, so each icon stays the same
    // when its button is selected.
    smoothButton = createGraphicRadioButton(visualizationModes.getSmoothVisualizationMode().getTooltipText(), SMOOTH_ICON_NAME);
    detailedButton = createGraphicRadioButton(visualizationModes.getDetailedVisualizationMode().getTooltipText(), DETAILED_ICON_NAME);
    pointButton = createGraphicRadioButton(visualizationModes.getPointVisualizationMode().getTooltipText(), INSPECTOR_ICON_NAME);
    zoneButton = createGraphicRadioButton(visualizationModes.getZoneVisualizationMode().getTooltipText(), ZONE_ICON_NAME);

    modeButtons.getToggles().addAll(
        smoothButton,
        detailedButton,
        pointButton
        );
    // This is the default selection until selectVisualizationMode is called.
    smoothButton.setSelected(true);

    smoothButtonText = createModeButtonText(Messages.getString("AnalysisOptionsView.modeSmooth"));
    detailedButtonText = createModeButtonText(Messages.getString("AnalysisOptionsView.modeDetailed"));
    pointButtonText = createModeButtonText(Messages.getString("AnalysisOptionsView.modePoint"));
  }

  /**
   * Disables both the button and its caption so they grey out together. A null argument throws
   * NullPointerException when it is unboxed.
   */
  public void disablePointMode(Boolean disable) {
    pointButton.setDisable(disable);
    pointButtonText.setDisable(disable);
  }

  /**
   * Compares the mode's enum against each case in turn. A mode that matches none of the four
   * leaves the selection unchanged, and a null mode throws at getModeEnum.
   */
  public void selectVisualizationMode(VisualizationMode visualizationMode) {
    if (VisualizationModeEnum.SMOOTH.equals(visualizationMode.getModeEnum())) {
      smoothButton.setSelected(true);
    }
    else if (VisualizationModeEnum.DETAILED.equals(visualizationMode.getModeEnum())) {
      detailedButton.setSelected(true);
    }
    else if (VisualizationModeEnum.POINT.equals(visualizationMode.getModeEnum())) {
      pointButton.setSelected(true);
    }
    else if (VisualizationModeEnum.ZONE.equals(visualizationMode.getModeEnum())) {
      zoneButton.setSelected(true);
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
