/*
 * Builds a labelled opacity option around a slider that runs from 30 to 100 in steps of 1 and
 * starts at the shared default opacity. The slider sits in a fixed-width border pane that the base
 * class wraps with a label. Callers reach the slider through getSlider to read or observe the
 * chosen value.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.OpacitySlider;
import com.sellenia.sitesurvey.ui.Opacity;
import com.sellenia.ui.util.ToolTipUtil;

import javafx.scene.layout.BorderPane;

public class VisualizationOpacityOption extends VisualizationOption {

  private static final double OPACITY_MIN = 30;
  private static final double OPACITY_MAX = 100;
  private static final double OPACITY_DEFAULT_VALUE = Opacity.DEFAULT_OPACITY_VALUE;
  private static final double OPACITY_INCREMENT = 1.0;

  private final OpacitySlider slider;

  public VisualizationOpacityOption() {
    BorderPane opacityBorderPane = new BorderPane();
    opacityBorderPane.setPrefWidth(334);

    // The slider must be assigned before setupSlider runs, because setupSlider styles this final
    // field.
    slider = new OpacitySlider(OPACITY_MIN, OPACITY_MAX, OPACITY_DEFAULT_VALUE, OPACITY_INCREMENT);
    setupSlider();

    opacityBorderPane.setLeft(slider);

    // Passing true gives the label a 25-pixel top margin. The returned pane is not kept, because
    // optionWithLabel has already installed it as this node's child.
    super.optionWithLabel(opacityBorderPane, Messages.getString("SiteSurveyAnalysisOptionsView.ForegroundAlphaSliderLabel"), true);
  }

  private void setupSlider() {
    // This is 340 - 12 = 328, slightly narrower than the 334-wide border pane that holds the
    // slider.
    slider.setPrefWidth(SLIDER_CONTROL_WIDTH);
    slider.setStyle("-fx-padding: 0;");
    slider.setTooltip(ToolTipUtil.createHtmlTooltipJfx(
        Messages.getString("SiteSurveyAnalysisOptionsView.ForegroundAlphaSliderTooltip"),
        ToolTipUtil.TOOLTIP_WIDTH_300));
  }

  public OpacitySlider getSlider() {
    return slider;
  }
}
